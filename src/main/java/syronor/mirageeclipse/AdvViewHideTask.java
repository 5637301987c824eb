/*
 * Runnable that hides the activity's ad view if one exists and clears the visibility flag even
 * when there is no view.
 */
package syronor.mirageeclipse;

final class AdvViewHideTask implements Runnable {
    final AppActivity activity;

    AdvViewHideTask(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.advView != null) {
            this.activity.advView.hide();
        }
        this.activity.advVisible = false;
    }
}
