/*
 * Callback for consume that receives one purchase with its result.
 */
package syronor.inappbillingvar3.pac.billing;

public interface ConsumeListener {
	void onConsumeFinished(Purchase purchase, BillingResult result);
}
