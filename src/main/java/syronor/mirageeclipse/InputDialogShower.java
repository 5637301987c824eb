package syronor.mirageeclipse;

import android.app.AlertDialog;
import android.widget.EditText;

/**
 * Shows a text input dialog; every way of closing it sets the text and then the closed flag.
 */
final class InputDialogShower implements Runnable {

	final AppActivity activity;
	private final String title;
	private final String defaultText;

	InputDialogShower(AppActivity activity, String hint, String title) {
		this.activity = activity;
		this.defaultText = hint;
		this.title = title;
	}

	@Override
	public final void run() {
		final EditText appActivity = new EditText(this.activity);
		appActivity.setText(this.defaultText);
		// OK keeps the typed text; Cancel and dismissal both return the default text.
		new AlertDialog.Builder(this.activity).setTitle(this.title).setView(appActivity).setPositiveButton(this.activity.getString(17039370), new InputOkListener(this, appActivity)).setNegativeButton(this.activity.getString(17039360), new InputCancelListener(this, this.defaultText)).setOnCancelListener(new InputDismissListener(this, this.defaultText)).show();
	}

}
