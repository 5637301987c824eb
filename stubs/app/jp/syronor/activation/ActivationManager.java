/*
 * Stand-in for the activation (licence) library. It always refuses: no device is ever
 * authenticated, and authentication shows that refusal.
 */
package jp.syronor.activation;

import android.app.Activity;
import android.app.AlertDialog;

public final class ActivationManager {
	private static final ActivationManager instance = new ActivationManager();
	private Activity activity;

	public static ActivationManager getInstance() {
		return instance;
	}

	public void start(Activity activity, ActivationMode mode) {
		this.activity = activity;
	}

	public boolean isAuthenticated() {
		return false;
	}

	public void startAuthentication() {
		new AlertDialog.Builder(activity).setMessage("This copy is not activated.").show();
	}
}
