package syronor.mirageeclipse;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import syronor.inappbillingvar3.pac.PaymentCheckerV3;

/**
 * Resets both status pairs, then starts two requests: store prices and the server item list. The
 * combined result is built only when both report success.
 */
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
		final PaymentCheckerV3 iabHelper = this.activity.iabHelper;
		// Builds "GET_ITEM_LIST,id1,...,id4," with a trailing comma; receivers split with limit 0
		// and skip index 0.
		iabHelper.itemId2 = "GET_ITEM_LIST,";
		for (int idx = 0; idx < AppActivity.itemIds.length; idx++) {
			iabHelper.itemId2 += AppActivity.itemIds[idx] + ",";
		}
		NetworkInfo currentNetworkInfo = ((ConnectivityManager) iabHelper.activity.getSystemService("connectivity")).getActiveNetworkInfo();
		// Each request checks connectivity separately and reports NOTACCESS on its own.
		if (currentNetworkInfo != null && currentNetworkInfo.isConnected()) {
			iabHelper.launchBilling();
		} else {
			iabHelper.reportError("NOTACCESS");
		}
		final syronor.inappbillingvar3.pac.net.BillingCallback billingHelper = this.activity.billingHelper;
		final String serverUrl = "https://billing.example/app/item/getitemlist.php?pname=" + billingHelper.packageName;
		currentNetworkInfo = ((ConnectivityManager) billingHelper.activity.getSystemService("connectivity")).getActiveNetworkInfo();
		if (currentNetworkInfo != null && currentNetworkInfo.isConnected()) {
			billingHelper.task = new syronor.inappbillingvar3.pac.net.ResponseParserTask(billingHelper, billingHelper.activity, serverUrl);
			billingHelper.task.execute(new String[] { "start" });
		} else {
			billingHelper.onError("NOTACCESS");
		}
	}

}
