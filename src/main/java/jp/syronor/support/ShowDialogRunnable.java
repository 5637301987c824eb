/*
 * Creates and shows a dialog from a prepared builder when run. As a Runnable, it can be handed to
 * a Handler or to runOnUiThread.
 */
package jp.syronor.support;

import android.app.AlertDialog;

public final class ShowDialogRunnable implements Runnable {

    private final AlertDialog.Builder builder;

    public ShowDialogRunnable(final AlertDialog.Builder builder) {
        this.builder = builder;
    }

    @Override
    public void run() {
        final AlertDialog dialog = builder.create();
        dialog.show();
    }
}
