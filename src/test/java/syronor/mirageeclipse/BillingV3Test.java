/*
 * Drives the game's billing through the private methods the engine calls, using Engine's
 * reflection helpers. A call such as startPurchase or updatePurchaseItemList makes the game start
 * syronorBillingV3Act for a result. The test builds that activity from the started intent, plays
 * the store's checkout against the StoreV3 installed for each test, and hands the result back to
 * the game. It then reads the game's result code and buffer. A result of 0 means not finished, 1
 * means success and -1 means an error, with the message as the buffer's first string. ItemServer
 * is started once for the whole class.
 */
package syronor.mirageeclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static syronor.host.Engine.buffer;
import static syronor.host.Engine.call;
import static syronor.host.Engine.readString;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import syronor.host.HostRunner;
import syronor.host.ItemServer;
import syronor.host.StoreV3;
import syronor.host.Wait;
import syronor.inappbillingvar3.pac.inapp.PurchasePrefs;
import syronor.inappbillingvar3.pac.inapp.syronorBillingV3Act;

@RunWith(HostRunner.class)
public class BillingV3Test {
	Application app;
	StoreV3 store;
	AppActivity game;

	@BeforeClass
	public static void startServer() throws Exception {
		ItemServer.start();
	}

	@Before
	public void startGame() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// A LinkedHashMap keeps the four skus in the order 1 to 4; for example, i = 3 puts the sku
		// ending in 3 at "$3.99".
		Map<String, String> catalogue = new LinkedHashMap<>();
		for (int i = 1; i <= 4; i++) {
			catalogue.put("kemcoit0065000" + i, "$" + i + ".99");
		}
		store = StoreV3.install(app, catalogue);
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/** Runs the billing activity that the game started, until it stops or waits on the store's checkout. */
	private syronorBillingV3Act runBilling() {
		ShadowActivity shadow = shadowOf(game);
		// The start may follow background work, so the main looper is run until the game has
		// started an activity; peek leaves it queued, and get then takes it so the next test step
		// sees a fresh one.
		Wait.until(() -> shadow.peekNextStartedActivityForResult() != null);
		Intent intent = shadow.getNextStartedActivityForResult().intent;
		syronorBillingV3Act act = Robolectric.buildActivity(syronorBillingV3Act.class, intent).setup().get();
		// The billing activity either ends by itself (setup failure, restore, item list) or stops
		// at the store's checkout, which the caller must then play with checkout.
		Wait.until(() -> act.isFinishing() || shadowOf(act).getLastIntentSenderRequest() != null);
		return act;
	}

	/** Hands the billing activity's answer back to the game, as Android does. */
	private void returnToGame(syronorBillingV3Act act) {
		Wait.until(act::isFinishing);
		// The billing activity's own intent is passed back so the game's onActivityResult matches
		// it to the request that started it.
		shadowOf(game).receiveResult(act.getIntent(), shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
	}

	private void checkout(syronorBillingV3Act act, int resultCode, Intent data) {
		// The checkout must have been launched with request code 1001. The private
		// onActivityResult is then called with that code and the checkout's result code and data.
		assertEquals(1001, shadowOf(act).getLastIntentSenderRequest().requestCode);
		ReflectionHelpers.callInstanceMethod(act, "onActivityResult", ClassParameter.from(int.class, 1001),
				ClassParameter.from(int.class, resultCode), ClassParameter.from(Intent.class, data));
	}

	private String purchaseError() {
		// Waits for any nonzero result, then requires -1; the error text is the length-prefixed
		// UTF-8 string at the start of the purchase buffer.
		Wait.until(() -> (int) call(game, "getPurchaseResult") != 0);
		assertEquals(-1, call(game, "getPurchaseResult"));
		return readString(buffer(game, "getPurchaseBuffer"));
	}

	@Test
	public void buyingUnpaidEndsCancelled() {
		call(game, "startPurchase", "kemcoit00650001");
		syronorBillingV3Act act = runBilling();
		// The store's result for an unpaid checkout must reach the game as the message "User
		// canceled.".
		checkout(act, StoreV3.CHECKOUT_RESULT_CODE, store.checkoutResult());
		returnToGame(act);

		assertEquals("User canceled.", purchaseError());
	}

	@Test
	public void purchaseWhoseSignatureDoesNotVerifyAgainstTheManifestKeyFails() throws Exception {
		call(game, "startPurchase", "kemcoit00650002");
		syronorBillingV3Act act = runBilling();
		// The data is signed by the store's sign, and the test expects that signature not to
		// verify against the manifest key.
		String data = new JSONObject().put("productId", "kemcoit00650002").put("purchaseTime", 1L).put("purchaseToken", "t").toString();
		checkout(act, Activity.RESULT_OK, new Intent().putExtra("RESPONSE_CODE", 0)
				.putExtra("INAPP_PURCHASE_DATA", data).putExtra("INAPP_DATA_SIGNATURE", store.sign(data)));
		returnToGame(act);

		assertEquals("SYRONOR_SERVER_VERIFICATION_FAILED", purchaseError());
		// A failed verification leaves the PurchasePrefs backup empty, so nothing is recorded for
		// the rejected purchase.
		assertEquals("", new PurchasePrefs(app, app.getPackageName()).getBackup());
	}

	@Test
	public void restoreConsumesOrRecordsOwnedItemsAndRegistersThem() throws Exception {
		store.setOwned("kemcoit00650001");
		store.setOwned("kemcoit00650003");

		// The cast makes varargs pass one null argument rather than a null array; a null sku
		// starts a restore instead of a purchase.
		call(game, "startPurchase", (Object) null);
		syronorBillingV3Act act = runBilling();
		// A restore finishes the billing activity with RESPONS "RESULT" and no checkout.
		assertEquals("RESULT", shadowOf(act).getResultIntent().getStringExtra("RESPONS"));
		returnToGame(act);

		Wait.until(() -> (int) call(game, "getPurchaseResult") != 0);
		assertEquals(1, call(game, "getPurchaseResult"));
		// DLDATA holds "DATAOK1," followed by the two owned skus in the order 1, 3.
		assertEquals("DATAOK1,kemcoit00650001,kemcoit00650003", app.getSharedPreferences(app.getPackageName(), 0).getString("DLDATA", null));
		// Only one of the two owned items is still in the store, so the restore consumed one and
		// kept the other.
		assertEquals(1, store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").size());
	}

	@Test
	public void itemListMergesStorePricesWithServerStock() {
		call(game, "updatePurchaseItemList");
		returnToGame(runBilling());

		Wait.until(() -> (int) call(game, "getPurchaseItemListResult") != 0);
		assertEquals(1, call(game, "getPurchaseItemListResult"));
		ByteBuffer buffer = buffer(game, "getPurchaseItemListBuffer");
		Map<String, String> items = new TreeMap<>();
		// The buffer holds an item count, then per item the sku, the price and a stock count. Java
		// evaluates the arguments left to right, so the sku is read before the price and the int.
		// The TreeMap sorts by sku so the check doesn't depend on buffer order.
		for (int i = buffer.getInt(); i > 0; i--) {
			items.put(readString(buffer), readString(buffer) + " " + buffer.getInt());
		}
		// Prices come from the store catalogue and counts from ItemServer; for example, sku 3 has
		// $3.99 and a count of 0.
		assertEquals("{kemcoit00650001=$1.99 5, kemcoit00650002=$2.99 5, kemcoit00650003=$3.99 0, kemcoit00650004=$4.99 3}", items.toString());
	}

	@Test
	public void itemListErrorsOfStoreOrNetworkReachTheBuffer() {
		store.billingAvailable = false;
		call(game, "updatePurchaseItemList");
		returnToGame(runBilling());
		Wait.until(() -> (int) call(game, "getPurchaseItemListResult") != 0);
		assertEquals(-1, call(game, "getPurchaseItemListResult"));
		// With billing unavailable, the setup failure text reaches the item list buffer, not the
		// purchase buffer.
		assertEquals("Error checking for billing v3 support: Billing Unavailable", readString(buffer(game, "getPurchaseItemListBuffer")));

		// With no active network, the result is set after one idle of the main looper, without
		// runBilling.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		call(game, "updatePurchaseItemList");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(-1, call(game, "getPurchaseItemListResult"));
		assertEquals("NOTACCESS", readString(buffer(game, "getPurchaseItemListBuffer")));
	}

	@Test
	public void setupFailureNoNetworkAndAlreadyOwnedEndThePurchase() throws Exception {
		store.billingAvailable = false;
		call(game, "startPurchase", "kemcoit00650001");
		returnToGame(runBilling());
		assertEquals("Error checking for billing v3 support: Billing Unavailable", purchaseError());

		store.billingAvailable = true;
		store.setOwned("kemcoit00650003");
		call(game, "startPurchase", "kemcoit00650003");
		returnToGame(runBilling());
		// An item the store already owns can't be bought again and ends with "Unable to buy item".
		assertEquals("Unable to buy item", purchaseError());

		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		call(game, "startPurchase", "kemcoit00650001");
		assertEquals("NOTACCESS", purchaseError());
		// Without a network, no billing activity is started at all.
		assertFalse(shadowOf(game).peekNextStartedActivityForResult() != null);
	}

	@Test
	public void pollingEndsWithTimeoutForAnItemAndNotPayWithout() {
		new PurchasePrefs(app, app.getPackageName()).setUuid("ffffffffffffffffffffffffffffffff");
		for (String item : new String[] { "kemcoit00650001", "" }) {
			syronorBillingV3Act act = Robolectric.buildActivity(syronorBillingV3Act.class,
					new Intent(app, syronorBillingV3Act.class).putExtra("SYRONOR_ITEM_ID", item)).setup().get();
			// For each id, the billing activity is started directly and 31 seconds of looper time
			// pass. A non-empty item id ends TIMEOUT and the empty one ends NOTPAY.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
			assertTrue(act.isFinishing());
			assertEquals(item.isEmpty() ? "NOTPAY" : "TIMEOUT", shadowOf(act).getResultIntent().getStringExtra("RESPONS"));
		}
	}

	@Test
	public void itemListReplySkipsEntriesWithoutPriceAndKeepsServerCounts() {
		// State is set up by hand, and the reply is handed back to the activity that launchBilling
		// started.
		game.purchaseStatus = 1;
		ItemResult known = new ItemResult();
		known.count = 7;
		game.itemMap.put("a", known);
		// The entries split on '|'. "b" has no '=' and the last entry is empty, so neither is
		// added.
		Intent reply = new Intent().putExtra("RESPONS", "GET_ITEM_LIST:a=1|b|c=3|");
		game.paymentChecker.launchBilling();
		shadowOf(game).receiveResult(shadowOf(game).getNextStartedActivityForResult().intent, Activity.RESULT_OK, reply);

		assertEquals(2, game.itemMap.size());
		assertEquals("1", known.price);
		// The existing entry a takes the new price "1" but keeps the count 7 from the server.
		assertEquals(7, known.count);
		assertEquals("3", game.itemMap.get("c").price);
		assertEquals(1, call(game, "getPurchaseItemListResult"));
	}
}
