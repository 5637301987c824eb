/*
 * Starts a purchase check for one SKU on the UI thread, marking that the item list is no longer
 * loading; a null SKU is passed on as an empty string.
 */
package syronor.mirageeclipse;

final class PurchaseStarter implements Runnable {

	final AppActivity activity;
	private final String sku;

	PurchaseStarter(AppActivity activity, final String sku) {
		this.activity = activity;
		this.sku = sku;
	}

	@Override
	public final void run() {
		this.activity.loadingItemList = false;
		if (this.sku != null) {
			this.activity.paymentChecker.startCheckFor(this.sku);
		} else {
			this.activity.paymentChecker.startCheckFor("");
		}
	}

}
