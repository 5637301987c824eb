/*
 * Builds and shows the text input dialog on the UI thread with the default text filled in. Every
 * way it closes sets a result before marking it closed: OK stores the edited text, while Cancel
 * and cancelling the dialog store the default text.
 */
package syronor.mirageeclipse;

import android.app.AlertDialog;
import android.widget.EditText;

final class InputDialogShower implements Runnable {

	final AppActivity activity;
	private final String title;
	private final String defaultText;

	InputDialogShower(AppActivity activity, String defaultText, String title) {
		this.activity = activity;
		this.defaultText = defaultText;
		this.title = title;
	}

	@Override
	public final void run() {
		final EditText editText = new EditText(this.activity);
		editText.setText(this.defaultText);
		new AlertDialog.Builder(this.activity).setTitle(this.title).setView(editText).setPositiveButton(this.activity.getString(android.R.string.ok), new InputOkListener(this, editText)).setNegativeButton(this.activity.getString(android.R.string.cancel), new InputCancelListener(this, this.defaultText)).setOnCancelListener(new InputDismissListener(this, this.defaultText)).show();
	}

}
