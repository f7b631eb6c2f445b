/*
 * Stand-in for the billing library (an app-store billing service, not available here): the
 * purchase processor. Nothing is ever paid here: a purchase ends in the handler's error path, and
 * nothing is owned unless a test records a purchase itself with recordPurchase.
 */
package b.b.a.a.a;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.calvitec.twonav.BillingManager;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class d {
	/** The code the handler gets for a purchase that was not paid. */
	public static final int NOT_PAID = 1;

	final BillingManager handler;
	final Map<String, g> purchases = new LinkedHashMap<String, g>();

	/** Initialises later on the main thread, as the store's service connection does. */
	public d(Context context, String licenseKey, BillingManager billingHandler) {
		handler = billingHandler;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				handler.onBillingInitialized();
			}
		});
	}

	/** Records a purchase: only a test's own call does this. */
	public void recordPurchase(String productId, String orderId, String purchaseData, String signature) {
		purchases.put(productId, new g(orderId, new f(purchaseData, signature)));
	}

	/** Starts a purchase: it is answered unpaid. */
	public boolean a(Activity activity, String productId) {
		handler.onBillingError(NOT_PAID);
		return false;
	}

	/** No store activity runs here, so no result is this processor's. */
	public boolean a(int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** Consumes an owned product; false when it is not owned. */
	public boolean a(String productId) {
		return purchases.remove(productId) != null;
	}

	/** The recorded purchase of that product, or null. */
	public g b(String productId) {
		return purchases.get(productId);
	}

	/** Releases the processor. */
	public void c() {
		purchases.clear();
	}

	public boolean c(String productId) {
		return purchases.containsKey(productId);
	}

	/** Owned products. */
	public List<String> e() {
		return new ArrayList<String>(purchases.keySet());
	}

	/** Owned subscriptions: none are sold here. */
	public List<String> f() {
		return new ArrayList<String>();
	}

	/** Reloads the owned purchases; they are all kept here already. */
	public boolean g() {
		return true;
	}
}
