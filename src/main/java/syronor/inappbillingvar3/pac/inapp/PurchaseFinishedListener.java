/*
 * Handles the end of a purchase flow. A failure is reported to the activity, after a payment
 * registration is sent when the response is 7; a success is passed, when a network is connected,
 * to a PurchaseVerifyTask that checks its data and signature.
 */
package syronor.inappbillingvar3.pac.inapp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import syronor.inappbillingvar3.pac.billing.BillingResult;
import syronor.inappbillingvar3.pac.billing.Purchase;
import syronor.inappbillingvar3.pac.billing.PurchaseListener;

final class PurchaseFinishedListener implements PurchaseListener {

	final syronorBillingV3Act activity;

	PurchaseFinishedListener(syronorBillingV3Act activity) {
		this.activity = activity;
	}

	@Override
	public final void onPurchaseFinished(BillingResult result, Purchase purchase) {
		// Result error
		if (result.isFailure()) {
			// Response 7 is the billing code for an item already owned; the registration reads its
			// purchase time from the loaded inventory, so inventory must hold a purchase for
			// itemId here.
			if (result.response == 7) {
				this.activity.sendPaymentRegistration("https://billing.example/app/item/paymentreg.php",
						this.activity.uuid,
						this.activity.itemId,
						syronorBillingV3Act.formatDate(this.activity.inventory.getPurchase(this.activity.itemId).purchaseTime));
			}
			this.activity.reportError(result.message);
		}
		// Purchase successful
		else {
			NetworkInfo currentNetworkInfo = ((ConnectivityManager) this.activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			if (currentNetworkInfo != null && currentNetworkInfo.isConnected()) {
				this.activity.verifyTask = new PurchaseVerifyTask(this,
						this.activity.context,
						this.activity.publicKey,
						purchase.purchaseData,
						purchase.signature,
						purchase);
				this.activity.verifyTask.execute(new String[] { "start" });
			} else {
				this.activity.reportError("NOTACCESS");
			}
		}
	}

}
