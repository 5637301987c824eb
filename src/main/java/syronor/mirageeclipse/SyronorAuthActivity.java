/*
 * Runs activation in automatic mode each time the activity starts and posts AuthCheckTask after
 * it; the activity finishes as soon as it is paused or the back key goes down.
 */
package syronor.mirageeclipse;

import android.app.Activity;
import android.view.KeyEvent;

import jp.syronor.activation.ActivationManager;
import jp.syronor.activation.ActivationMode;

public class SyronorAuthActivity extends Activity {

	ActivationManager activationManager;

	/**
	 * Back down finishes and returns false; back up returns true, so the up event skips the
	 * default handling.
	 */
	public boolean dispatchKeyEvent(final KeyEvent keyEvent) {
		if (keyEvent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
				this.finish();
				return false;
			}
			return true;
		} else {
			return super.dispatchKeyEvent(keyEvent);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onPause() {
		this.finish();
		super.onPause();
	}

	protected void onStart() {
		super.onStart();

		// Set on every start; it passes crashes on to the default handler that it replaces.
		Thread.setDefaultUncaughtExceptionHandler(new CrashLogHandler(this));

		// Activation
		this.activationManager = ActivationManager.getInstance();
		this.activationManager.start(this, ActivationMode.Auto);
		runOnUiThread(new AuthCheckTask(this));
	}

}
