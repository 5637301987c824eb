package syronor.mirageeclipse;

final class PendingEventTask implements Runnable {
    private final int firstValue;
    private final int secondValue;
    final AppActivity activity;

    PendingEventTask(AppActivity activity, int firstValue, int secondValue) {
        this.activity = activity;
        this.firstValue = firstValue;
        this.secondValue = secondValue;
    }

    @Override
    public final void run() {
        // Does nothing until a view exists; both values go to show unchanged, with false as the
        // third argument.
        if (this.activity.advView != null) {
            this.activity.advView.show(this.firstValue, this.secondValue, false);
            this.activity.advVisible = true;
        }
    }
}
