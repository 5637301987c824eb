/*
 * Stand-in for the store's Market billing service (version 2), bound through Robolectric's service
 * binding for the intent that the app binds. It answers unpaid: a purchase request gets its
 * checkout intent, and the checkout ends with the user cancelling (a RESPONSE_CODE broadcast).
 * It keeps the requests it was sent.
 */
package syronor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class StoreV2 extends IMarketBillingService.Stub {
	public static final Intent BIND = new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
	private static final List<String> REQUESTS = Arrays.asList("CHECK_BILLING_SUPPORTED", "REQUEST_PURCHASE",
			"GET_PURCHASE_INFORMATION", "CONFIRM_NOTIFICATIONS", "RESTORE_TRANSACTIONS");
	public final List<Bundle> requests = new ArrayList<>();
	private final Application app;
	private long nextRequestId = 1;

	private StoreV2(Application app) {
		this.app = app;
	}

	/** Makes the store the service that the app's bind reaches. */
	public static StoreV2 install(Application app) {
		StoreV2 store = new StoreV2(app);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BIND, new ComponentName("com.android.vending", "MarketBillingService"), store);
		return store;
	}

	@Override
	public Bundle sendBillingRequest(Bundle request) {
		requests.add(request);
		String type = request.getString("BILLING_REQUEST");
		Bundle answer = new Bundle();
		if (request.getInt("API_VERSION") < 1 || !REQUESTS.contains(type)) {
			answer.putInt("RESPONSE_CODE", 5);
			return answer;
		}
		long requestId = nextRequestId++;
		answer.putInt("RESPONSE_CODE", 0);
		answer.putLong("REQUEST_ID", requestId);
		if ("REQUEST_PURCHASE".equals(type)) {
			Intent checkout = new Intent("com.android.vending.billing.CHECKOUT").setPackage("com.android.vending")
					.putExtra("ITEM_ID", request.getString("ITEM_ID"));
			answer.putParcelable("PURCHASE_INTENT", PendingIntent.getActivity(app, 0, checkout, PendingIntent.FLAG_IMMUTABLE));
			app.sendBroadcast(new Intent("com.android.vending.billing.RESPONSE_CODE").setPackage(request.getString("PACKAGE_NAME"))
					.putExtra("request_id", requestId).putExtra("response_code", 1));
		}
		return answer;
	}
}
