/*
 * Checks a finished purchase in the background and acts on the outcome in onPostExecute. A result
 * of 1 either starts a consume of the purchase, whose outcome goes to the activity's consume
 * callback, or records the purchase and grants access directly; any other result is reported as a
 * verification failure.
 */
package syronor.inappbillingvar3.pac.inapp;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import syronor.inappbillingvar3.pac.billing.BillingHelper;
import syronor.inappbillingvar3.pac.billing.Purchase;
import syronor.inappbillingvar3.pac.billing.VerifyTask;

final class PurchaseVerifyTask extends VerifyTask {

	final PurchaseFinishedListener parentListener;
	private final Purchase purchase;
	
	PurchaseVerifyTask(PurchaseFinishedListener parentListener, Context context, String signature,
			String productId, String purchaseData, Purchase purchase) {
		super(context, signature, productId, purchaseData);
		this.parentListener = parentListener;
		this.purchase = purchase;
	}

	@Override
	protected final void onPostExecute(Object result) {
		// The task's result must be a Long; the value 1 is the only one taken as verified.
		if (((Long) result).longValue() == 1) {
			// Consume only when the server list is non-empty and maps this SKU to a non-zero
			// state; consumeFinishedCallback then handles the consume result.
			if (!this.parentListener.activity.consumableSource.isEmpty() &&
					this.parentListener.activity.consumableSource.skuStates.containsKey(this.purchase.sku) &&
					((Integer) this.parentListener.activity.consumableSource.skuStates.get(this.purchase.sku)).intValue() != 0) {
				BillingHelper billingHelper = this.parentListener.activity.billingHelper;
				billingHelper.startOperation("consume");
				List purchases = new ArrayList();
				purchases.add(this.purchase);
				billingHelper.consume(purchases, this.parentListener.activity.consumeFinishedCallback, null);
			} else {
				// Same recording as a successful consume in ConsumeFinishedListener, so a purchase
				// that is not consumed ends with the same saved record and access.
				this.parentListener.activity.prefs.setFlag(false);
				this.parentListener.activity.prefs.saveRecord(this.purchase.sku,
						syronorBillingV3Act.formatDate(this.purchase.purchaseTime),
						"");
				this.parentListener.activity.registerAccess();
			}
		} else {
			this.parentListener.activity.reportError("SYRONOR_SERVER_VERIFICATION_FAILED");
		}
	}

}
