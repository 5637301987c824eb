package syronor.mirageeclipse;

import android.util.Log;

final class CrashLogHandler implements Thread.UncaughtExceptionHandler {
    final SyronorAuthActivity activity;
    final Thread.UncaughtExceptionHandler previous;

    CrashLogHandler(SyronorAuthActivity activity) {
        this.activity = activity;
        // Keeps the handler this one replaces; a handler of an earlier start hands on its own.
        Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
        this.previous = current instanceof CrashLogHandler ? ((CrashLogHandler) current).previous : current;
    }

    @Override
    public final void uncaughtException(Thread thread, Throwable ex) {
        // Passes the exception on to the replaced handler, which reports the crash; else logs it.
        if (this.previous != null) {
            this.previous.uncaughtException(thread, ex);
        } else {
            Log.e("CrashLogHandler", ex.getMessage(), ex);
        }
    }
}
