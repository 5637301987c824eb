/*
 * Runs the version 2 billing flow against a fake store and the local item server: launching a
 * purchase, signed and unsigned purchase data, notifications, registering records, polling without
 * a record, response code errors and the notification history. Store broadcasts reach the app's
 * receiver, whose started services the test runs by hand, and the store keeps the requests it got
 * so the tests can check their kinds and order.
 */
package syronor.inappbillingvar3.pac.inapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import syronor.host.HostRunner;
import syronor.host.ItemServer;
import syronor.host.StoreV2;
import syronor.host.Wait;
import syronor.inappbillingvar3.pac.PaymentChecker;

@RunWith(HostRunner.class)
public class BillingV2Test {
	Application app;
	StoreV2 store;

	@BeforeClass
	public static void startServer() throws Exception {
		ItemServer.start();
	}

	@Before
	public void installStore() {
		app = RuntimeEnvironment.getApplication();
		store = StoreV2.install(app);
		// The service, pending task and dispatcher handler are static, so they are reset to keep
		// one test's state out of the next.
		syronorBillingService.billingService = null;
		syronorBillingService.pendingTask = null;
		BillingDispatcher.handler = null;
	}

	/** Runs the services that the store's broadcasts started through the receiver, as Android does. */
	private void runStartedServices() {
		// Idling first delivers pending broadcasts, whose receiver queues the services to start.
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null;) {
			// Each queued service is created and given one start command, as the system would.
			Robolectric.buildService(syronorBillingService.class, intent).create().startCommand(0, 1);
		}
	}

	private syronorBillingAct billing(String itemId) {
		return Robolectric.buildActivity(syronorBillingAct.class, new Intent(app, syronorBillingAct.class).putExtra("SYRONOR_ITEM_ID", itemId)).setup().get();
	}

	private static String respons(Activity act) {
		return shadowOf(act).getResultIntent().getStringExtra("RESPONS");
	}

	private List<String> requestTypes() {
		List<String> types = new ArrayList<>();
		for (Bundle request : store.requests) {
			types.add(request.getString("BILLING_REQUEST"));
		}
		return types;
	}

	@Test
	public void buyingUnpaidEndsWithTheUserCancelling() {
		Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
		new PaymentChecker(caller, "").startCheckFor("kemcoit00650001");
		Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
		assertEquals("kemcoit00650001", started.getStringExtra("SYRONOR_ITEM_ID"));

		syronorBillingAct act = Robolectric.buildActivity(syronorBillingAct.class, started).setup().get();
		// The activity first checks billing support, then requests the purchase.
		Wait.until(() -> store.requests.size() == 2);
		assertEquals("[CHECK_BILLING_SUPPORTED, REQUEST_PURCHASE]", requestTypes().toString());
		assertEquals(32, syronorBillingService.getUuid().length());
		// The purchase request leads to the store's checkout activity.
		assertEquals("com.android.vending.billing.CHECKOUT", shadowOf(act).getNextStartedActivity().getAction());

		runStartedServices();
		// The fake store's broadcast reports the user cancelling, which the service turns into
		// this answer.
		assertEquals("BILLINGERROR_USER_CANCELED", respons(act));
	}

	@Test
	public void signatureThatDoesNotVerifyRecordsNothingAndNotifyAsksForPurchaseInformation() throws Exception {
		billing("");
		String data = new JSONObject().put("nonce", PurchaseVerifier.generateNonce()).put("orders", new JSONArray()
				.put(new JSONObject().put("purchaseState", 0).put("productId", "kemcoit00650001").put("packageName", "p")
						.put("purchaseTime", 1L).put("notificationId", "n1"))).toString();
		app.sendBroadcast(new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED")
				.putExtra("inapp_signed_data", data).putExtra("inapp_signature", "c2lnbmF0dXJl"));
		runStartedServices();
		// The signature does not match the data, so no item is recorded and the item code stays
		// empty.
		assertEquals("", syronorBillingService.getItemCode());

		// A notification id alone makes the service ask the store for the purchase information
		// behind it.
		app.sendBroadcast(new Intent("com.android.vending.billing.IN_APP_NOTIFY").putExtra("notification_id", "n2"));
		runStartedServices();
		Wait.until(() -> requestTypes().contains("GET_PURCHASE_INFORMATION"));
		Bundle request = store.requests.get(requestTypes().indexOf("GET_PURCHASE_INFORMATION"));
		assertArrayEquals(new String[] { "n2" }, request.getStringArray("NOTIFY_IDS"));
	}

	@Test
	public void unsignedDataKeepsOnlyOrdersNotPurchasedAndAnUnknownNonceGivesNull() throws Exception {
		JSONArray orders = new JSONArray();
		// Builds two orders with states 0 and 1 and a distinct product each.
		for (int state = 0; state < 2; state++) {
			orders.put(new JSONObject().put("purchaseState", state).put("productId", "item" + state).put("packageName", "p").put("purchaseTime", 1L));
		}
		long nonce = PurchaseVerifier.generateNonce();
		// An empty signature skips the signature check; of the two orders only state 1 is kept.
		ArrayList<Purchase> purchases = PurchaseVerifier.verifyPurchases(new JSONObject().put("nonce", nonce).put("orders", orders).toString(), "");

		assertEquals(1, purchases.size());
		assertEquals("item1", purchases.get(0).productId);
		// The same nonce no longer counts after the first call, so the second call returns null.
		assertNull(PurchaseVerifier.verifyPurchases(new JSONObject().put("nonce", nonce).put("orders", orders).toString(), ""));
	}

	@Test
	public void registrationPostsStoredRecordsAndClearsThem() throws Exception {
		PurchasePrefs prefs = new PurchasePrefs(app, app.getPackageName());
		prefs.setUuid(syronor.inappbillingvar3.pac.ServerCallsTest.newId());
		// The record carries a notification id and is posted when the activity opens with a fresh
		// id.
		prefs.saveRecord("kemcoit00650001", "2026-12-17 00:00:00", "n1");

		syronorBillingAct act = billing("kemcoit00650001");
		Wait.until(act::isFinishing);
		assertEquals("RESULT", respons(act));
		// After RESULT the stored backup is empty.
		assertEquals("", prefs.getBackup());
	}

	@Test
	public void pollingWithoutRecordEndsWithTimeoutOrNotPay() {
		// An id the server does not know, so polling finds no record.
		new PurchasePrefs(app, app.getPackageName()).setUuid("ffffffffffffffffffffffffffffffff");
		for (String item : new String[] { "kemcoit00650001", "" }) {
			syronorBillingAct act = billing(item);
			// Advancing the main looper by 31 seconds lets the poll end; with an item it ends as
			// TIMEOUT, without one as NOTPAY.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
			assertEquals(item.isEmpty() ? "NOTPAY" : "TIMEOUT", respons(act));
		}
	}

	@Test
	public void responseCodesMapToTheirErrors() {
		// Built without setup; the service is bound to the activity through init alone.
		syronorBillingAct act = Robolectric.buildActivity(syronorBillingAct.class).get();
		new syronorBillingService().init(act);
		ActivityBillingCallbacks callbacks = new ActivityBillingCallbacks(act);
		List<String> errors = new ArrayList<>();
		for (ResponseCode code : ResponseCode.values()) {
			callbacks.onResponseCode(code);
			// RESULT_OK sets no result intent, so its entry is null.
			errors.add(shadowOf(act).getResultIntent() == null ? null : respons(act));
		}
		// The user cancelling has no RESULT_ in its error, unlike the other codes.
		assertEquals("[null, BILLINGERROR_USER_CANCELED, BILLINGERROR_RESULT_SERVICE_UNAVAILABLE, BILLINGERROR_RESULT_BILLING_UNAVAILABLE, "
				+ "BILLINGERROR_RESULT_ITEM_UNAVAILABLE, BILLINGERROR_RESULT_DEVELOPER_ERROR, BILLINGERROR_RESULT_ERROR]", errors.toString());
	}

	@Test
	public void notificationHistoryKeepsTheLastTwenty() {
		PurchasePrefs prefs = new PurchasePrefs(app, app.getPackageName());
		// 25 records: the history keeps 20, so n1 to n5 are dropped and n6 comes first.
		for (int i = 1; i <= 25; i++) {
			prefs.saveRecord("item", "day", "n" + i);
		}
		assertNotNull(prefs.getOldNotify());
		assertEquals("n6", prefs.getOldNotify().split(",")[0]);
		assertEquals(20, prefs.getOldNotify().split(",").length);
	}
}
