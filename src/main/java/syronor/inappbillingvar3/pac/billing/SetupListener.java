/*
 * Receives the result of the billing setup once the service connects.
 */
package syronor.inappbillingvar3.pac.billing;

public interface SetupListener {
	void onSetupFinished(BillingResult result);
}
