/*
 * Handles the OK button: it copies the edit field's current text into the activity's input result
 * and only then marks the dialog closed, so a poll that sees it closed reads the text.
 */
package syronor.mirageeclipse;

import android.content.DialogInterface;
import android.widget.EditText;

final class InputOkListener implements DialogInterface.OnClickListener {

	final InputDialogShower owner;
	private final EditText editText;

	InputOkListener(InputDialogShower owner, EditText editText) {
		this.owner = owner;
		this.editText = editText;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.owner.activity.inputDialogText = this.editText.getText().toString();
		this.owner.activity.inputDialogClosed = true;
	}

}
