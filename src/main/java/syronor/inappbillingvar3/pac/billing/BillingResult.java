package syronor.inappbillingvar3.pac.billing;

/**
 * The outcome of a store operation: the store's response code (0 is success, negative codes are
 * the helper's own) and a message for the user.
 */
public final class BillingResult {
	public final int response;
	public final String message;

	public BillingResult(int response, String message) {
		this.response = response;
		this.message = message;
	}

	public final boolean isSuccess() {
		return response == 0;
	}

	public final boolean isFailure() {
		return !isSuccess();
	}

	@Override
	public final String toString() {
		return "BillingResult: " + response + " " + message;
	}
}
