/*
 * Releases the activity's ad view and clears the reference; posted to the UI thread from
 * onDestroy.
 */
package syronor.mirageeclipse;

final class AdvViewReleaseTask implements Runnable {

	final AppActivity activity;

	AdvViewReleaseTask(AppActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void run() {
		this.activity.advView.release();
		this.activity.advView = null;
	}

}
