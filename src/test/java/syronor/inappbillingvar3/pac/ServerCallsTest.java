package syronor.inappbillingvar3.pac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import syronor.host.HostRunner;
import org.robolectric.shadows.ShadowActivity;

import syronor.host.ItemServer;
import syronor.host.Wait;
import syronor.inappbillingvar3.pac.net.BillingCallback;
import syronor.inappbillingvar3.pac.net.ResponseParserTask;
import syronor.inappbillingvar3.pac.inapp.PurchasePrefs;
import syronor.inappbillingvar3.pac.inapp.syronorBillingV3Act;

@RunWith(HostRunner.class)
public class ServerCallsTest {

	@BeforeClass
	public static void startServer() throws Exception {
		ItemServer.start();
	}

	@Test
	public void checkWithoutIdFetchesOneAndLaunchesBilling() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PaymentCheckerV3 checker = new PaymentCheckerV3(activity, "");

		checker.startCheckFor("kemcoit00650001");
		ShadowActivity shadow = shadowOf(activity);
		Wait.until(() -> shadow.peekNextStartedActivityForResult() != null);

		Intent started = shadow.getNextStartedActivityForResult().intent;
		assertEquals(syronorBillingV3Act.class.getName(), started.getComponent().getClassName());
		assertEquals("kemcoit00650001", started.getStringExtra("SYRONOR_ITEM_ID"));
		assertEquals(32, new PurchasePrefs(activity, activity.getPackageName()).getUuid().length());
	}

	@Test
	public void itemListOverHttpsKeepsItemsInStock() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		final String[][] got = new String[1][];
		BillingCallback callback = new BillingCallback(activity) {
			@Override
			public void onItemsResult(int count, String[] items, int[] stock) {
				got[0] = java.util.Arrays.copyOf(items, count);
			}
		};
		new ResponseParserTask(callback, activity, "https://billing.example/app/item/getitemlist.php?pname=" + callback.packageName).execute("start");
		Wait.until(() -> got[0] != null);
		assertEquals(java.util.Arrays.asList("kemcoit00650001", "kemcoit00650002", "kemcoit00650004"), java.util.Arrays.asList(got[0]));
	}
}
