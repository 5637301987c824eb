/*
 * Starts an item list request on the UI thread. It resets both status and error pairs on the
 * activity, then sends two requests in turn: a billing lookup for all SKUs in itemIds and a server
 * item list fetch through the item list callback. Each side reports NOTACCESS when no network is
 * connected, and the buffer is only built once both have replied.
 */
package syronor.mirageeclipse;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import syronor.inappbillingvar3.pac.PaymentCheckerV3;
import syronor.inappbillingvar3.pac.net.BillingCallback;
import syronor.inappbillingvar3.pac.net.ResponseParserTask;

final class ItemListRequester implements Runnable {

	final AppActivity activity;

	ItemListRequester(AppActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.itemListStatus = 0;
		this.activity.itemListError = null;
		this.activity.purchaseStatus = 0;
		this.activity.purchaseError = null;
		this.activity.loadingItemList = true;
		final PaymentCheckerV3 paymentChecker = this.activity.paymentChecker;
		// Builds GET_ITEM_LIST,sku1,...,sku4, with a trailing comma that split with limit 0 drops,
		// leaving the marker and four SKUs.
		paymentChecker.itemId2 = "GET_ITEM_LIST,";
		for (int idx = 0; idx < AppActivity.itemIds.length; idx++) {
			paymentChecker.itemId2 += AppActivity.itemIds[idx] + ",";
		}
		NetworkInfo currentNetworkInfo = ((ConnectivityManager) paymentChecker.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (currentNetworkInfo != null && currentNetworkInfo.isConnected()) {
			paymentChecker.launchBilling();
		} else {
			paymentChecker.reportError("NOTACCESS");
		}
		final BillingCallback itemListCallback = this.activity.itemListCallback;
		final String serverUrl = "https://billing.example/app/item/getitemlist.php?pname=" + itemListCallback.packageName;
		currentNetworkInfo = ((ConnectivityManager) itemListCallback.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		if (currentNetworkInfo != null && currentNetworkInfo.isConnected()) {
			itemListCallback.task = new ResponseParserTask(itemListCallback, itemListCallback.activity, serverUrl);
			itemListCallback.task.execute(new String[] { "start" });
		} else {
			itemListCallback.onError("NOTACCESS");
		}
	}

}
