/*
 * Receives billing results and writes them into AppActivity, setting purchaseStatus to 1 on
 * success or -1 on error, then calling updatePurchaseItemListResult.
 */
package syronor.mirageeclipse;

import android.app.Activity;

import syronor.inappbillingvar3.pac.net.BillingCallback;

final class PurchaseCallback extends BillingCallback {
    final AppActivity appActivity;

    PurchaseCallback(AppActivity appActivity, Activity activity) {
        super(activity);
        this.appActivity = appActivity;
    }

    @Override
    public final void onError(String errorMessage) {
        this.appActivity.purchaseStatus = -1;
        this.appActivity.purchaseError = errorMessage;
        this.appActivity.updatePurchaseItemListResult();
    }

    @Override
    public final void onItemsResult(int itemCount, String[] itemIds, int[] results) {
        ItemResult itemResult;
        // Known ids get their count overwritten and keep their other fields, while new ids get a
        // fresh ItemResult with only the count set.
        if (this.appActivity.itemMap != null) {
            int i = 0;
            // itemCount bounds the loop, so both arrays must hold at least that many entries.
            while (i < itemCount) {
                if (this.appActivity.itemMap.containsKey(itemIds[i])) {
                    itemResult = this.appActivity.itemMap.get(itemIds[i]);
                    itemResult.count = results[i];
                } else {
                    itemResult = new ItemResult();
                    itemResult.count = results[i];
                    this.appActivity.itemMap.put(itemIds[i], itemResult);
                }
                i++;
            }
            this.appActivity.purchaseStatus = 1;
        } else {
            // With no map, the result is an error with a null message, unlike in onError.
            this.appActivity.purchaseStatus = -1;
            this.appActivity.purchaseError = null;
        }
        this.appActivity.updatePurchaseItemListResult();
    }
}
