/*
 * Exercises the version 3 payment checker and its server tasks against a local item server:
 * fetching an id and launching the billing activity, error answers, no network, the https item
 * list and registering stored purchase records before the game's check reads them back. The
 * Checker subclass records the callbacks it receives, and Wait drives the main looper while
 * background tasks reach the server.
 */
package syronor.inappbillingvar3.pac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Scanner;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import syronor.host.HostRunner;
import syronor.host.ItemServer;
import syronor.host.StoreV3;
import syronor.host.Wait;
import syronor.inappbillingvar3.pac.inapp.PurchasePrefs;
import syronor.inappbillingvar3.pac.inapp.syronorBillingV3Act;
import syronor.inappbillingvar3.pac.net.BillingCallback;
import syronor.inappbillingvar3.pac.net.ResponseParserTask;
import syronor.mirageeclipse.AppActivity;

@RunWith(HostRunner.class)
public class ServerCallsTest {
	/**
	 * The item list URL; the package name to look up is appended.
	 */
	static final String ITEMS = "https://billing.example/app/item/getitemlist.php?pname=";

	@BeforeClass
	public static void startServer() throws Exception {
		// Started once, before any test, for the whole class.
		ItemServer.start();
	}

	/** A checker that keeps what reaches onError, onComplete and onFailure. */
	static final class Checker extends PaymentCheckerV3 {
		final List<String> calls = new ArrayList<>();

		Checker(Activity activity) {
			super(activity, "");
		}

		@Override
		public void onError(String message) {
			calls.add("error " + message);
		}

		@Override
		public void onComplete() {
			calls.add("complete");
		}

		@Override
		public void onFailure(int code, String data) {
			calls.add("failure " + code + " " + data);
		}
	}

	/**
	 * Asks the server for a new id and returns the first token of its answer.
	 */
	public static String newId() throws Exception {
		try (Scanner in = new Scanner(new URL("http://billing.example/app/item/getuuid.php?pname=test").openStream())) {
			return in.next();
		}
	}

	@Test
	public void checkWithoutIdFetchesOneAndLaunchesBilling() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Checker checker = new Checker(activity);

		checker.startCheckFor("kemcoit00650001");
		ShadowActivity shadow = shadowOf(activity);
		// The id fetch runs in the background, so the test waits for the activity launch.
		Wait.until(() -> shadow.peekNextStartedActivityForResult() != null);

		Intent started = shadow.getNextStartedActivityForResult().intent;
		assertEquals(syronorBillingV3Act.class.getName(), started.getComponent().getClassName());
		assertEquals("kemcoit00650001", started.getStringExtra("SYRONOR_ITEM_ID"));
		// The fetched id is stored in the prefs before billing starts.
		assertEquals(32, new PurchasePrefs(activity, activity.getPackageName()).getUuid().length());
		// A successful launch reaches none of the checker's callbacks.
		assertTrue(checker.calls.isEmpty());
	}

	@Test
	public void answersThatAreNoIdOrNoCodeAndNoNetworkReachOnError() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Checker checker = new Checker(activity);

		// An unknown package makes the item server answer ERR, which reaches onError.
		new UuidFetchTask(checker, activity, ITEMS + "unknown").execute("start");
		Wait.until(() -> checker.calls.size() == 1);
		// Pointing the payment check at the item list gives an answer that isn't a payment result,
		// so onError gets the raw text.
		new PaymentCheckTaskV3(checker, activity, ITEMS + activity.getPackageName()).execute("start");
		Wait.until(() -> checker.calls.size() == 2);
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// Without a network, startCheck reports NOTACCESS at once, so no wait follows.
		checker.startCheck();

		assertEquals("error ERR", checker.calls.get(0));
		assertTrue(checker.calls.get(1).startsWith("error kemcoit00650001=120=5,"));
		assertEquals("error NOTACCESS", checker.calls.get(2));
		// None of these three paths starts the billing activity.
		assertNull(shadowOf(activity).getNextStartedActivityForResult());
	}

	@Test
	public void checkWithIdAndNothingRegisteredLaunchesBillingThenCompletes() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		new PurchasePrefs(activity, activity.getPackageName()).setUuid(newId());
		Checker checker = new Checker(activity);

		// With a stored id and no purchase registered the first check launches billing; the
		// second, after that launch, completes.
		checker.startCheck();
		Wait.until(() -> shadowOf(activity).getNextStartedActivityForResult() != null);
		checker.startCheck();
		Wait.until(() -> !checker.calls.isEmpty());

		assertEquals(Arrays.asList("complete"), checker.calls);
	}

	@Test
	public void itemListOverHttpsKeepsItemsInStockAndReportsErrors() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final List<String> got = new ArrayList<>();
		BillingCallback callback = new BillingCallback(activity) {
			@Override
			public void onItemsResult(int count, String[] items, int[] stock) {
				// Arrays are cut to count before joining, so only reported entries are compared.
				got.add(String.join(",", Arrays.copyOf(items, count)) + " " + Arrays.toString(Arrays.copyOf(stock, count)));
			}

			@Override
			public void onError(String message) {
				got.add("error " + message);
			}
		};

		new ResponseParserTask(callback, activity, ITEMS + callback.packageName).execute("start");
		Wait.until(() -> got.size() == 1);
		new ResponseParserTask(callback, activity, ITEMS + "unknown").execute("start");
		Wait.until(() -> got.size() == 2);
		// A path the server doesn't have ends as ACCESSERROR, not ERR.
		new ResponseParserTask(callback, activity, "https://billing.example/app/item/missing.php").execute("start");
		Wait.until(() -> got.size() == 3);

		assertEquals(Arrays.asList("kemcoit00650001,kemcoit00650002,kemcoit00650004 [5, 5, 3]", "error ERR", "error ACCESSERROR"), got);
	}

	@Test
	public void registrationPostsRecordsAndTheCheckThenFindsThem() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		StoreV3.install(app, new HashMap<>());
		PurchasePrefs prefs = new PurchasePrefs(app, app.getPackageName());

		// An id the server doesn't know answers NOUSER and the record stays as backup; a fresh id
		// answers RESULT and the backup is emptied.
		assertEquals("NOUSER", register(prefs, "ffffffffffffffffffffffffffffffff"));
		assertEquals("kemcoit00650001", prefs.getBackup());
		assertEquals("RESULT", register(prefs, newId()));
		assertEquals("", prefs.getBackup());

		AppActivity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		startCheck(game);
		// The check is over once getPurchaseResult leaves 0; the registered item then gives 1 and
		// a DLDATA entry.
		Wait.until(() -> (int) callInstanceMethod(game, "getPurchaseResult") != 0);
		assertEquals(1, (int) callInstanceMethod(game, "getPurchaseResult"));
		assertEquals("DATAOK1,kemcoit00650001", app.getSharedPreferences(app.getPackageName(), 0).getString("DLDATA", null));
	}

	/** Starts the v3 billing activity with a stored record for the id; gives its answer. */
	private static String register(PurchasePrefs prefs, String id) {
		// Records are cleared first so each call posts only the record saved here.
		prefs.clearRecords();
		prefs.setUuid(id);
		prefs.saveRecord("kemcoit00650001", "2026-12-17 00:00:00", "");
		Application app = RuntimeEnvironment.getApplication();
		syronorBillingV3Act act = Robolectric.buildActivity(syronorBillingV3Act.class,
				new Intent(app, syronorBillingV3Act.class).putExtra("SYRONOR_ITEM_ID", "")).setup().get();
		// With an empty item id the test waits for the activity to finish on its own and reads its
		// RESPONS extra.
		Wait.until(act::isFinishing);
		return shadowOf(act).getResultIntent().getStringExtra("RESPONS");
	}

	private static void startCheck(AppActivity game) {
		// The game's checker is a private field, read by reflection.
		PaymentCheckerV3 checker = (PaymentCheckerV3) getField(game, "paymentChecker");
		checker.startCheck();
	}
}
