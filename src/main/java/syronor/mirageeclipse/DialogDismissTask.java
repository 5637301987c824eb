package syronor.mirageeclipse;

final class DialogDismissTask implements Runnable {
    final AppActivity activity;

    DialogDismissTask(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // Hide, then release; nulling the field lets LocaleInitTask create a fresh view later.
        if (this.activity.advView != null) {
            this.activity.advView.hide();
            this.activity.advVisible = false;
            this.activity.advView.release();
        }
        this.activity.advView = null;
    }
}
