/*
 * Drives the store's billing service at API version 3 for the "inapp" item type and reports each
 * outcome as a BillingResult. HelperServiceConnection fills service and sets setupDone, which
 * startOperation checks. queryInventory and consume call the service directly and notify their
 * listeners before returning. A purchase flow is marked by flagStartAsync and closed by
 * handleActivityResult, which matches requestCode and passes the parsed Purchase to
 * purchaseListener. The codes -1001, -1002 and -1005 are the helper's own, for remote failures,
 * unreadable data and cancelling.
 */
package syronor.inappbillingvar3.pac.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the store's in-app billing service (version 3): setup through
 * {@link HelperServiceConnection}, the inventory with the prices of extra skus, the result of a
 * purchase flow and consumption.
 */
public final class BillingHelper {
	static final String ITEM_TYPE = "inapp";
	/**
	 * Indexed by the store's response code, so the order must match the codes 0 to 8.
	 */
	private static final String[] RESPONSE_DESCRIPTIONS = { "OK", "User Canceled", "Unknown",
			"Billing Unavailable", "Item unavailable", "Developer Error", "Error", "Item Already Owned",
			"Item not owned" };

	public boolean debugLogging = false;
	public boolean setupDone = false;
	public Context context;
	public IInAppBillingService service;
	public HelperServiceConnection serviceConnection;
	/**
	 * Set by the caller to the request code it starts the purchase activity with;
	 * handleActivityResult ignores any other.
	 */
	public int requestCode;
	public PurchaseListener purchaseListener;
	/**
	 * Name of the running purchase flow, or null when none runs; set by flagStartAsync, cleared by
	 * handleActivityResult.
	 */
	private String asyncOperation = null;

	/** The public key is checked against purchases by VerifyTask, not here. */
	public BillingHelper(Context context, String publicKey) {
		this.context = context;
	}

	public static String getResponseDesc(int code) {
		if (code >= 0 && code < RESPONSE_DESCRIPTIONS.length) {
			return RESPONSE_DESCRIPTIONS[code];
		}
		// Codes outside the table keep their number, so 9 gives "9:Unknown" and -1001 gives
		// "-1001:Unknown".
		return code + ":Unknown";
	}

	public final void logDebug() {
		if (debugLogging) {
			Log.d("BillingHelper", "setup " + setupDone + ", operation " + asyncOperation);
		}
	}

	public final void logError(String message) {
		Log.e("BillingHelper", message);
	}

	/** Throws when the store is not set up for the named operation. */
	public final void startOperation(String operation) {
		if (!setupDone) {
			throw new IllegalStateException("Billing helper is not set up. Can't perform operation: " + operation);
		}
	}

	/** Marks the purchase flow as running; only one may run at a time. */
	public final void flagStartAsync(String operation) {
		// A second call before handleActivityResult clears the flag throws, even with the same
		// operation name.
		if (asyncOperation != null) {
			throw new IllegalStateException("Can't start async operation (" + operation + ") because another async operation(" + asyncOperation + ") is in progress.");
		}
		asyncOperation = operation;
	}

	/** A missing code means OK. */
	public final int getResponseCodeFromBundle(Bundle bundle) {
		Object code = bundle == null ? null : bundle.get("RESPONSE_CODE");
		// Going through Number accepts the code whether it is stored as an Integer or a Long.
		return code == null ? 0 : ((Number) code).intValue();
	}

	/** Reads the owned items and, for the given extra skus, their details. */
	public final void queryInventory(List moreSkus, InventoryListener listener) {
		StoreInventory inventory = new StoreInventory();
		BillingResult result;
		try {
			String packageName = context.getPackageName();
			Bundle owned = service.getPurchases(3, packageName, ITEM_TYPE, null);
			int response = getResponseCodeFromBundle(owned);
			if (response == 0) {
				ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
				ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
				// Data and signature lists are paired by index; a sku owned twice keeps the later
				// purchase in the map.
				for (int i = 0; data != null && i < data.size(); i++) {
					Purchase purchase = new Purchase(data.get(i), signatures.get(i));
					inventory.purchaseMap.put(purchase.sku, purchase);
				}
			}
			// Details are asked only after the owned items loaded and only when extra skus were
			// given; an empty or null list skips the call.
			if (response == 0 && moreSkus != null && !moreSkus.isEmpty()) {
				Bundle query = new Bundle();
				query.putStringArrayList("ITEM_ID_LIST", new ArrayList<String>(moreSkus));
				Bundle details = service.getSkuDetails(3, packageName, ITEM_TYPE, query);
				// The details answer replaces the owned-items code, so owned 0 and details 4 end
				// as "Error refreshing inventory: Item unavailable" while the inventory still
				// holds the owned purchases.
				response = getResponseCodeFromBundle(details);
				ArrayList<String> list = details.getStringArrayList("DETAILS_LIST");
				for (int i = 0; response == 0 && list != null && i < list.size(); i++) {
					ItemDetails item = new ItemDetails(list.get(i));
					inventory.skuMap.put(item.sku, item);
				}
			}
			result = response == 0 ? new BillingResult(0, "Inventory refresh successful.")
					: new BillingResult(response, "Error refreshing inventory: " + getResponseDesc(response));
		} catch (RemoteException e) {
			result = new BillingResult(-1001, "Remote exception while refreshing inventory.");
		} catch (JSONException e) {
			result = new BillingResult(-1002, "Error parsing JSON response while refreshing inventory.");
		}
		// The listener is called on the caller's thread, both on success and after a caught remote
		// or JSON failure.
		listener.onInventoryLoaded(result, inventory);
	}

	/** Consumes each purchase, then reports to whichever listener is given. */
	public final void consume(List purchases, ConsumeListener single, ConsumeMultiListener multi) {
		List<BillingResult> results = new ArrayList<BillingResult>();
		// A remote failure on one purchase is recorded and the loop goes on, so results stay
		// index-paired with purchases.
		for (Purchase purchase : (List<Purchase>) purchases) {
			try {
				int response = service.consumePurchase(3, context.getPackageName(), purchase.token);
				results.add(response == 0 ? new BillingResult(0, "Successful consume of sku " + purchase.sku)
						: new BillingResult(response, "Error consuming sku " + purchase.sku));
			} catch (RemoteException e) {
				results.add(new BillingResult(-1001, "Remote exception while consuming. " + purchase));
			}
		}
		if (single != null) {
			// The single listener gets only the first purchase and first result, so it needs a
			// non-empty list.
			single.onConsumeFinished((Purchase) purchases.get(0), results.get(0));
		}
		if (multi != null) {
			multi.onConsumeMultiFinished(purchases, results);
		}
	}

	/**
	 * Takes the store's answer to the purchase flow started with requestCode; any other request
	 * is not the helper's and returns false.
	 */
	public final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != this.requestCode) {
			return false;
		}
		// Cleared before the data is checked so that every matching result, failed or not, lets a
		// new flow start.
		asyncOperation = null;
		BillingResult result;
		Purchase purchase = null;
		if (data == null) {
			result = new BillingResult(-1002, "Null data in IAB result");
		} else {
			int response = getResponseCodeFromBundle(data.getExtras());
			String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
			String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
			if (resultCode == Activity.RESULT_OK && response == 0) {
				try {
					purchase = new Purchase(purchaseData, signature);
					result = new BillingResult(0, "Success");
				} catch (Exception e) {
					result = new BillingResult(-1002, "Failed to parse purchase data.");
				}
			} else if (resultCode == Activity.RESULT_CANCELED) {
				// Cancelling is reported as -1005 whatever response code the bundle held.
				result = new BillingResult(-1005, "User canceled.");
			} else {
				// For example an OK result with response 7 lands here as "Problem purchasing item:
				// Item Already Owned".
				result = new BillingResult(response, "Problem purchasing item: " + getResponseDesc(response));
			}
		}
		if (purchaseListener != null) {
			purchaseListener.onPurchaseFinished(result, purchase);
		}
		return true;
	}
}
