package syronor.mirageeclipse;

final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    final SyronorAuthActivity activity;

    CrashLogHandler(SyronorAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        // Only reads the exception message and returns without logging or rethrowing.
        ex.getMessage();
    }
}
