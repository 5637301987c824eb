/*
 * Reports a billing activity that returned no intent as the error NULL through the payment
 * checker.
 */
package syronor.mirageeclipse;

final class NullResponseHandler implements Runnable {

	final AppActivity activity;

	NullResponseHandler(AppActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.paymentChecker.reportError("NULL");
	}

}
