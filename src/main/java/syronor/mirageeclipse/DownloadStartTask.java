/*
 * Runnable that starts a payment check by creating a DownloadCallback from the DLDATA string saved
 * in the app's private preferences.
 */
package syronor.mirageeclipse;

import android.content.Context;
import android.content.SharedPreferences;

final class DownloadStartTask implements Runnable {
    final AppActivity activity;

    DownloadStartTask(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        SharedPreferences sharedPrefs = this.activity.getSharedPreferences(this.activity.getPackageName(), Context.MODE_PRIVATE);
        // The string defaults to empty when nothing has been saved under DLDATA.
        this.activity.paymentChecker = new DownloadCallback(this, this.activity, sharedPrefs.getString("DLDATA", ""));
    }
}
