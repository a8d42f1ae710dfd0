/*
 * Calls the billing and licence functions through AirHost and compares the status events they
 * dispatch, each as "code level". run() drains the main looper so posted work finishes first.
 * answerPurchase() plays the purchase screen that a purchase starts. After each test the context
 * is disposed and the static state of GPIABHelper and IabHelper is reset.
 */
package com.melrovel.android.extension;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.google.android.vending.Iab.IabHelper;
import com.melrovel.android.extension.iab.GPIABHelper;

import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** Billing and licence checks, against the stand-ins of Google Play: unpaid unless a test pays, never licensed. */
@RunWith(RobolectricTestRunner.class)
public class GooglePlayTest {

	/**
	 * Left open so purchase answers can append requested_sku before the closing brace.
	 */
	private static final String NOT_INITIALIZED = "{\"success\":false,\"response\":6,\"message\":\"6:Error\"";

	private final AirHost air = new AirHost();

	@After
	public void reset() {
		air.context.dispose();
		// These statics outlive a test's objects; without the reset, a later test would find
		// billing already initialized.
		GPIABHelper.helper = null;
		GPIABHelper.isInitialized = false;
		IabHelper.resetStore();
	}

	@Test
	public void initializeThenIsInitialized() throws Exception {
		assertFalse(air.call("googlePlayBilling_isInitialized").getAsBool());
		// The level is empty, hence the trailing space.
		assertEquals(Arrays.asList("gpiab_initialized "), run("googlePlayBilling_initialize", "KEY"));
		assertTrue(air.call("googlePlayBilling_isInitialized").getAsBool());
	}

	@Test
	public void queryAndPurchaseBeforeInitializeAnswerError() throws Exception {
		assertEquals(Arrays.asList("gpiab_onInventory " + NOT_INITIALIZED + "}"), run("googlePlayBilling_queryInventory"));
		assertEquals(Arrays.asList("gpiab_onPurchase " + NOT_INITIALIZED + ",\"requested_sku\":\"gold\"}"),
				run("googlePlayBilling_purchaseItem", "gold", "p1"));
	}

	@Test
	public void queryInventoryWithAndWithoutSkus() throws Exception {
		// Only gold is stocked, so asking for gold and silver details gold alone.
		IabHelper.stockProduct("{\"productId\":\"gold\",\"type\":\"inapp\",\"price\":\"$1.99\",\"title\":\"Gold\"}");
		run("googlePlayBilling_initialize", "KEY");
		String ok = "gpiab_onInventory {\"success\":true,\"response\":0,\"message\":\"0:OK\",\"details\":{";
		assertEquals(Arrays.asList(ok + "\"gold\":{\"sku\":\"gold\",\"price\":\"$1.99\",\"title\":\"Gold\","
				+ "\"description\":\"\",\"type\":\"inapp\"}},\"purchases\":{}}"),
				run("googlePlayBilling_queryInventory", (Object) new String[] { "gold", "silver" }));
		// Without SKUs the details object is empty.
		assertEquals(Arrays.asList(ok + "},\"purchases\":{}}"), run("googlePlayBilling_queryInventory"));
	}

	@Test
	public void purchaseEndsCancelledThroughTheActivityResult() throws Exception {
		run("googlePlayBilling_initialize", "KEY");
		run("googlePlayBilling_purchaseItem", "gold", "p1");
		// With no paid purchase queued, the purchase screen's result ends as User cancelled.
		assertEquals(Arrays.asList("gpiab_onPurchase {\"success\":false,\"response\":-1005,"
				+ "\"message\":\"-1005:User cancelled\",\"requested_sku\":\"gold\"}"), answerPurchase());
	}

	@Test
	public void purchasePaidByTheTestCarriesThePurchase() throws Exception {
		run("googlePlayBilling_initialize", "KEY");
		// Makes the next purchase screen return a paid result.
		IabHelper.payNextPurchase();
		run("googlePlayBilling_purchaseItem", "gold", "p1");
		// The level after "gpiab_onPurchase " is the JSON answer; purchase_data holds a JSON
		// string of its own.
		JSONObject paid = new JSONObject(answerPurchase().get(0).substring("gpiab_onPurchase ".length()));
		JSONObject data = new JSONObject(paid.getString("purchase_data"));
		// The two spaces in a row are the empty purchase_signature.
		assertEquals("true 0 gold p1  gold p1 air.mobi.melrovel.gp.bingo.lite", paid.get("success") + " "
				+ paid.get("response") + " " + paid.get("purchase_sku") + " " + paid.get("purchase_payload") + " "
				+ paid.get("purchase_signature") + " " + data.get("productId") + " " + data.get("developerPayload")
				+ " " + data.get("packageName"));
		// The purchase is then listed in the inventory with its payload.
		assertTrue(run("googlePlayBilling_queryInventory").get(0).endsWith(
				"\"purchases\":{\"gold\":{\"sku\":\"gold\",\"payload\":\"p1\",\"type\":\"inapp\"}}}"));
	}

	@Test
	public void licenceIsNotAllowedAndAMissingKeyIsAnError() throws Exception {
		assertEquals(Arrays.asList("gplicense_notAllowed 561"), run("checkLicenseOnGooglePlay", "KEY"));
		assertEquals(Arrays.asList("gplicense_error 5"), run("checkLicenseOnGooglePlay"));
	}

	/** Calls the function, runs what it posted to the main thread, and answers the status events of both. */
	private List<String> run(String function, Object... args) throws Exception {
		// Cleared first so only this call's events are returned; the list returned is the live
		// one, so read it before the next call.
		air.events.clear();
		air.call(function, args);
		shadowOf(Looper.getMainLooper()).idle();
		return air.events;
	}

	/** Runs the store's purchase screen that the purchase started, and gives its answer back to the activity. */
	private List<String> answerPurchase() {
		air.events.clear();
		ShadowActivity app = shadowOf(air.activity.get());
		ShadowActivity.IntentForResult asked = app.getNextStartedActivityForResult();
		assertEquals(GPIABHelper.RC_REQUEST, asked.requestCode);
		// Setting up the screen with the started intent lets it set its result code and result
		// intent.
		Activity screen = Robolectric.buildActivity(IabHelper.PurchaseActivity.class, asked.intent).setup().get();
		// Handing the result back to the activity is what produces the purchase status event.
		app.receiveResult(asked.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
		return air.events;
	}
}
