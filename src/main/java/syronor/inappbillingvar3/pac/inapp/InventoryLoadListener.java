/*
 * Reacts to the store inventory load by keeping the loaded inventory on the activity and choosing
 * a path from its itemId, uuid and state. A price request answers at once with a price list, and a
 * first run with no uuid in state 0 goes straight to the next step. The other cases fetch the
 * server's item list through a ServerResponseTask, which handles the reply. A failed load, or no
 * connected network, is reported to the activity.
 */
package syronor.inappbillingvar3.pac.inapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import syronor.inappbillingvar3.pac.billing.BillingResult;
import syronor.inappbillingvar3.pac.billing.InventoryListener;
import syronor.inappbillingvar3.pac.billing.ItemDetails;
import syronor.inappbillingvar3.pac.billing.StoreInventory;

final class InventoryLoadListener implements InventoryListener {

	final syronorBillingV3Act activity;

	InventoryLoadListener(syronorBillingV3Act activity) {
		this.activity = activity;
	}

	@Override
	public final void onInventoryLoaded(BillingResult result, StoreInventory inv) {
		String data = null;

		// Result error
		if (result.isFailure()) {
			this.activity.reportError(result.message);
		}
		// Got the item list
		else {
			// Stored before any branch, so the price lookup below and later callbacks that read
			// the activity's inventory see this load.
			this.activity.inventory = inv;
			final String url = "https://"
					+ "billing.example"
					+ "/app/item/getitemlist.php"
					+ "?pname="
					+ this.activity.packageName;
			
			// An empty item id with a non-empty uuid means there is nothing to buy: the flow goes on
			// in the registration state, which restores owned items.
			if (this.activity.itemId.equals("") && !this.activity.uuid.equals("")) {
				syronorBillingV3Act.enterRegistrationState(this.activity);
			} else {
				// Getting static item price
				if (this.activity.itemId.indexOf("GET_ITEM_LIST") != -1) {
					data = "GET_ITEM_LIST:";
					String[] idList = this.activity.itemId.split(",", 0);
					for (int idx = 0; idx < idList.length; idx++) {
						if (idx != 0) {
							ItemDetails item = this.activity.inventory.skuMap.get(idList[idx]);
							if (item != null) {
								data += idList[idx] + "=" + item.price + "|";
							}
						}
					}
					this.activity.finishWithResult(data);
					return;
				}
				// Main app procedure
				if (this.activity.uuid.equals("") && this.activity.state == 0) {
					this.activity.runStep();
					return;
				}
			}
			// Checking purchase history
			NetworkInfo currentNetworkInfo = ((ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (currentNetworkInfo != null && currentNetworkInfo.isConnected()) {
				this.activity.currentTask = new ServerResponseTask(this, this.activity.context, url);
				this.activity.currentTask.execute(new String[] { "start" });
			} else {
				this.activity.reportError("NOTACCESS");
			}
		}
	}

}
