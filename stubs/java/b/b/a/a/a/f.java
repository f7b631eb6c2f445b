/* Stand-in for the billing library (not available here): the signed data of one purchase. */
package b.b.a.a.a;

public class f {
	/** The purchase data. */
	public final String a;
	/** Its signature. */
	public final String b;

	public f(String purchaseData, String signature) {
		a = purchaseData;
		b = signature;
	}
}
