/* Stand-in for the licence library (a licence server, not available here): the check's callback. */
package b.e.a.b.a;

public interface f {
	/** Not licensed. */
	void a(int reason);

	/** Licensed. */
	void b(int reason);

	/** The check failed. */
	void c(int errorCode);
}
