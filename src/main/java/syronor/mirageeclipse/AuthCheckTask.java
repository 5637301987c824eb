/*
 * Runnable that opens the main app screen when the activation manager reports authentication, and
 * otherwise starts the authentication flow.
 */
package syronor.mirageeclipse;

import android.content.Intent;

final class AuthCheckTask implements Runnable {
    final SyronorAuthActivity activity;

    AuthCheckTask(SyronorAuthActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.activationManager.isAuthenticated()) {
            this.activity.startActivity(new Intent(this.activity, AppActivity.class));
        } else {
            this.activity.activationManager.startAuthentication();
        }
    }
}
