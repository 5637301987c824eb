/*
 * Stand-in for the store's in-app billing service (version 3), bound through Robolectric's
 * service binding for the intent that the app binds. It answers unpaid: nothing is owned and a
 * checkout ends cancelled, unless a test's own call sets an item owned. Its catalogue
 * (sku -> price) is what the run or test gives it; it signs with a key of its own.
 */
package syronor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.vending.billing.IInAppBillingService;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

public final class StoreV3 extends IInAppBillingService.Stub {
	public static final Intent BIND = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
	public static final int CHECKOUT_RESULT_CODE = Activity.RESULT_CANCELED;
	public boolean billingAvailable = true;
	private final Application app;
	private final Map<String, String> catalogue;
	/** Purchase data of the owned items, by sku. */
	private final Map<String, String> owned = new LinkedHashMap<>();
	private final KeyPair key;

	private StoreV3(Application app, Map<String, String> catalogue) throws Exception {
		this.app = app;
		this.catalogue = catalogue;
		this.key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	/** Makes the store the service that the app's bind reaches. */
	public static StoreV3 install(Application app, Map<String, String> catalogue) throws Exception {
		StoreV3 store = new StoreV3(app, catalogue);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BIND, new ComponentName("com.android.vending", "InAppBillingService"), store);
		return store;
	}

	public void setOwned(String sku) throws Exception {
		owned.put(sku, new JSONObject().put("productId", sku).put("purchaseTime", System.currentTimeMillis())
				.put("purchaseToken", "token." + sku + "." + System.nanoTime()).put("packageName", app.getPackageName()).toString());
	}

	/** What the checkout returns to the app: unpaid, so the user cancelled. */
	public Intent checkoutResult() {
		return new Intent().putExtra("RESPONSE_CODE", 1);
	}

	public String sign(String data) throws Exception {
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(key.getPrivate());
		signer.update(data.getBytes());
		return Base64.getEncoder().encodeToString(signer.sign());
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return billingAvailable && apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skus) {
		ArrayList<String> details = new ArrayList<>();
		try {
			for (String sku : skus.getStringArrayList("ITEM_ID_LIST")) {
				if (catalogue.containsKey(sku)) {
					details.add(new JSONObject().put("productId", sku).put("type", type).put("price", catalogue.get(sku)).toString());
				}
			}
		} catch (Exception e) {
			return response(6);
		}
		Bundle answer = response(0);
		answer.putStringArrayList("DETAILS_LIST", details);
		return answer;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (!catalogue.containsKey(sku)) {
			return response(4);
		}
		if (owned.containsKey(sku)) {
			return response(7);
		}
		Bundle answer = response(0);
		Intent checkout = new Intent("com.android.vending.billing.PURCHASE").setPackage("com.android.vending").putExtra("sku", sku);
		answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(app, 0, checkout, PendingIntent.FLAG_IMMUTABLE));
		return answer;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		ArrayList<String> signatures = new ArrayList<>();
		try {
			for (String data : owned.values()) {
				signatures.add(sign(data));
			}
		} catch (Exception e) {
			return response(6);
		}
		Bundle answer = response(0);
		answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
		answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
		answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return answer;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		for (Map.Entry<String, String> item : owned.entrySet()) {
			if (item.getValue().contains("\"" + purchaseToken + "\"")) {
				owned.remove(item.getKey());
				return 0;
			}
		}
		return 8;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
