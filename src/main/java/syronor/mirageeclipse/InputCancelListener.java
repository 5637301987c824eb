/*
 * Handles the input dialog's Cancel button: it sets the activity's input text back to the default
 * text and marks the dialog closed, so a poll reads the default.
 */
package syronor.mirageeclipse;

import android.content.DialogInterface;

final class InputCancelListener implements DialogInterface.OnClickListener {

	final InputDialogShower owner;
	private final String defaultText;

	InputCancelListener(InputDialogShower owner, String defaultText) {
		this.owner = owner;
		this.defaultText = defaultText;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		this.owner.activity.inputDialogText = this.defaultText;
		this.owner.activity.inputDialogClosed = true;
	}

}
