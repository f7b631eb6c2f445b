/* Stand-in for the billing library (not available here): the details of one purchase. */
package b.b.a.a.a;

public class g {
	/** The order id. */
	public final String b;
	/** The purchase data and its signature. */
	public final f e;

	public g(String orderId, f purchaseInfo) {
		b = orderId;
		e = purchaseInfo;
	}
}
