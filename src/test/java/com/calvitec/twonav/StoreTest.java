/*
 * Checks the in-app store through the engine's billing callbacks. Billing starts once, a purchase
 * of something not owned ends unpaid, an owned product is answered from its recorded purchase, and
 * a consumable can be bought again until it is consumed. Owned purchases are recorded straight
 * into the billing helper.
 */
package com.calvitec.twonav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calvitec.twonav.app.Launched;
import com.calvitec.twonav.app.TwoNavActivity;
import com.calvitec.twonav.app.TwoNavJNI;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StoreTest {
	@After
	public void end() {
		Launched.stop();
	}

	@Test
	public void theStoreStartsOnceAndPurchasesEndUnpaid() throws Exception {
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		// Billing reports false until JNI_InitBilling runs. Once it has, the engine gets
		// compeEngine_endInAppStore.
		assertFalse(jni.JNI_BillingOK());
		assertTrue(jni.JNI_InitBilling(""));
		Launched.idle();
		BillingManager store = activity.billingHandler;
		assertTrue(jni.JNI_BillingOK());
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 compeEngine_endInAppStore "));
		// A second init must keep the same BillingManager rather than build a new one.
		jni.JNI_InitBilling("");
		Launched.idle();
		assertSame(store, activity.billingHandler);

		jni.JNI_Compra("com.calvitec.maps.pro");
		Launched.idle();
		// With nothing owned, the purchase is answered with |1|-1|| and no compeEngine_compra is
		// sent.
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 compeEngine_responseCompra |1|-1||"));
		assertFalse(Launched.engineGot("PostMessageString 1029 compeEngine_compra "));
	}

	@Test
	public void ownedProductsAreAnsweredFromTheirPurchaseAndConsumablesAreBoughtAgain() throws Exception {
		TwoNavActivity activity = Launched.start();
		TwoNavJNI jni = Launched.jni(activity);
		jni.JNI_InitBilling("");
		Launched.idle();
		BillingManager store = activity.billingHandler;
		// The four arguments come back in the compeEngine_compra line in the same order, with 0
		// after the product.
		store.billingHelper.recordPurchase("com.calvitec.maps.pro", "GPA.1234", "{\"productId\":\"pro\"}", "c2ln");
		store.billingHelper.recordPurchase("com.calvitec.tile.es.25", "GPA.5678", "{}", "c2ln");

		jni.JNI_Compra("com.calvitec.maps.pro");
		Launched.idle();
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 compeEngine_compra com.calvitec.maps.pro|0|GPA.1234|{\"productId\":\"pro\"}|c2ln"));

		// A tile is consumable: owning it does not stop a new purchase, which ends unpaid here.
		jni.JNI_Compra("com.calvitec.tile.es.25");
		Launched.idle();
		assertTrue(Launched.engineMessages().contains("PostMessageString 1029 compeEngine_responseCompra |1|-1||"));
		// The unpaid purchase leaves the recorded tile owned. Only JNI_Consume removes it, and the
		// other product stays owned.
		assertTrue(store.isOwned("com.calvitec.tile.es.25"));
		jni.JNI_Consume("com.calvitec.tile.es.25");
		Launched.idle();
		assertFalse(store.isOwned("com.calvitec.tile.es.25"));
		assertTrue(store.isOwned("com.calvitec.maps.pro"));
	}
}
