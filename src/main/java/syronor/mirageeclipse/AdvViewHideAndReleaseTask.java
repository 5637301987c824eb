package syronor.mirageeclipse;

final class AdvViewHideAndReleaseTask implements Runnable {
    final AppActivity activity;

    AdvViewHideAndReleaseTask(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Hide, then release; nulling the field lets AdvViewInitTask create a fresh view later.
        if (this.activity.advView != null) {
            this.activity.advView.hide();
            this.activity.advVisible = false;
            this.activity.advView.release();
        }
        this.activity.advView = null;
    }
}
