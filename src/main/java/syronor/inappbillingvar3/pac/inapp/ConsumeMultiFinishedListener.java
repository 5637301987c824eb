/*
 * Handles the result of consuming several purchases at once, recording each successful one and
 * reporting each failure, then either grants access or moves the activity's flow on.
 */
package syronor.inappbillingvar3.pac.inapp;

import java.util.List;

import syronor.inappbillingvar3.pac.billing.BillingResult;
import syronor.inappbillingvar3.pac.billing.ConsumeMultiListener;
import syronor.inappbillingvar3.pac.billing.Purchase;

final class ConsumeMultiFinishedListener implements ConsumeMultiListener {

	final syronorBillingV3Act activity;

	ConsumeMultiFinishedListener(syronorBillingV3Act activity) {
		this.activity = activity;
	}

	@Override
	public final void onConsumeMultiFinished(List purchases, List results) {
		// Record all results
		boolean successful = false;
		int index = 0;
		// Results are matched to purchases by position, so both lists must share one order and
		// purchases must be at least as long as results; index advances on failures too.
		for (BillingResult result : (List<BillingResult>) results) {
			// Result success
			if (result.isSuccess()) {
				this.activity.prefs.setFlag(false);
				this.activity.prefs.saveRecord(((Purchase) purchases.get(index)).sku,
						syronorBillingV3Act.formatDate(((Purchase) purchases.get(index)).purchaseTime),
						"");
				successful = true;
			}
			// Result error
			else {
				this.activity.reportError(result.message);
			}
			index++;
		}
		// At least one passed, passing access
		if (successful) {
			this.activity.registerAccess();
		} else {
			this.activity.runStep();
		}
	}

}
