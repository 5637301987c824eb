/*
 * Handles the result of consuming one purchase: on success it clears the stored flag, saves a
 * record of the SKU and its formatted purchase time, then grants access; on failure it reports the
 * result message to the activity.
 */
package syronor.inappbillingvar3.pac.inapp;

import syronor.inappbillingvar3.pac.billing.BillingResult;
import syronor.inappbillingvar3.pac.billing.ConsumeListener;
import syronor.inappbillingvar3.pac.billing.Purchase;

final class ConsumeFinishedListener implements ConsumeListener {

	final syronorBillingV3Act activity;

	ConsumeFinishedListener(syronorBillingV3Act activity) {
		this.activity = activity;
	}

	@Override
	public final void onConsumeFinished(Purchase purchase, BillingResult result) {
		// Result success
		if (result.isSuccess()) {
			this.activity.prefs.setFlag(false);
			this.activity.prefs.saveRecord(purchase.sku, syronorBillingV3Act.formatDate(purchase.purchaseTime), "");
			this.activity.registerAccess();
		}
		// Result error
		else {
			this.activity.reportError(result.message);
		}
	}

}
