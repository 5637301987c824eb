/*
 * Receives a purchase flow's result and its purchase, null unless it succeeded.
 */
package syronor.inappbillingvar3.pac.billing;

public interface PurchaseListener {
	void onPurchaseFinished(BillingResult result, Purchase purchase);
}
