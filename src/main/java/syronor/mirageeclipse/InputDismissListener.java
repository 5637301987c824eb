/*
 * Handles the dialog being cancelled without a button, as by the back key, storing the default
 * text and marking the dialog closed, the same as Cancel.
 */
package syronor.mirageeclipse;

import android.content.DialogInterface;

final class InputDismissListener implements DialogInterface.OnCancelListener {

	final InputDialogShower owner;
	private final String defaultText;

	InputDismissListener(InputDialogShower owner, String defaultText) {
		this.owner = owner;
		this.defaultText = defaultText;
	}

	@Override
	public final void onCancel(DialogInterface dialog) {
		this.owner.activity.inputDialogText = this.defaultText;
		this.owner.activity.inputDialogClosed = true;
	}

}
