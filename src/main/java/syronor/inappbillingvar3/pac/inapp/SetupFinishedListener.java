/*
 * Once billing setup finishes, starts the inventory query whose result InventoryLoadListener
 * handles, or reports the setup error to the activity.
 */
package syronor.inappbillingvar3.pac.inapp;

import java.util.ArrayList;
import java.util.List;

import syronor.inappbillingvar3.pac.billing.BillingResult;
import syronor.inappbillingvar3.pac.billing.SetupListener;

final class SetupFinishedListener implements SetupListener {

	final syronorBillingV3Act activity;

	SetupFinishedListener(syronorBillingV3Act activity) {
		this.activity = activity;
	}

	@Override
	public final void onSetupFinished(BillingResult result) {
		// Result error
		if (!result.isSuccess()) {
			this.activity.reportError(result.message);
		}
		// Result success
		else {
			// Static product price
			if (this.activity.itemId.indexOf("GET_ITEM_LIST") != -1) {
				List additionalSkuList = new ArrayList();
				String[] itemIds = this.activity.itemId.split(",", 0);
				for (int i = 0; i < itemIds.length; i++) {
					if (i != 0) {
						additionalSkuList.add(itemIds[i]);
					}
				}
				this.activity.billingHelper.queryInventory(additionalSkuList, this.activity.inventoryCallback);
			} else {
				this.activity.billingHelper.queryInventory(null, this.activity.inventoryCallback);
			}
		}
	}

}
