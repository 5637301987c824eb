/*
 * Processes the response string returned by the billing activity on the UI thread: RESULT starts a
 * payment check, a GET_ITEM_LIST: reply stores item prices in the activity's itemMap and rebuilds
 * the item list result, and anything else is reported as an error.
 */
package syronor.mirageeclipse;

import android.content.Intent;

final class ActivityResultHandler implements Runnable {

	final AppActivity activity;
	private final Intent intent;

	ActivityResultHandler(AppActivity activity, Intent intent) {
		this.activity = activity;
		this.intent = intent;
	}

	@Override
	public final void run() {
		final String response = this.intent.getStringExtra("RESPONS");
		if (response.equals("RESULT")) {
			this.activity.paymentChecker.startCheck();
		} else if (response.indexOf("GET_ITEM_LIST:") != -1) {
			// 14 is the length of the GET_ITEM_LIST: prefix; GET_ITEM_LIST:a=1|b=2| gives entries
			// a=1 and b=2, each updating an existing item's price or adding a new item, and
			// entries without an = are skipped.
			final String list = response.substring(14);
			final String[] entries = list.split("\\|");
			ItemResult item;
			if (entries != null) {
				if (this.activity.itemMap != null) {
					String[] pair;
					for (int length = entries.length, i = 0; i < length; ++i) {
						pair = entries[i].split("=");
						if (pair != null && pair.length >= 2) {
							if (this.activity.itemMap.containsKey(pair[0])) {
								this.activity.itemMap.get(pair[0]).price = pair[1];
							} else {
								item = new ItemResult();
								item.price = pair[1];
								this.activity.itemMap.put(pair[0], item);
							}
						}
					}
					this.activity.itemListStatus = 1;
				} else {
					this.activity.itemListStatus = -1;
					this.activity.itemListError = null;
				}
			} else {
				this.activity.itemListStatus = -1;
				this.activity.itemListError = null;
			}
			this.activity.updatePurchaseItemListResult();
		} else {
			this.activity.paymentChecker.reportError(response);
		}
	}

}
