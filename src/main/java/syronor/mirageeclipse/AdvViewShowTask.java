package syronor.mirageeclipse;

final class AdvViewShowTask implements Runnable {
    private final int gravity;
    private final int showDuration;
    final AppActivity activity;

    AdvViewShowTask(AppActivity activity, int gravity, int showDuration) {
        this.activity = activity;
        this.gravity = gravity;
        this.showDuration = showDuration;
    }

    @Override
    public final void run() {
        // Does nothing until a view exists; gravity and duration go to show unchanged, with false as
        // the third argument.
        if (this.activity.advView != null) {
            this.activity.advView.show(this.gravity, this.showDuration, false);
            this.activity.advVisible = true;
        }
    }
}
