/*
 * Dialog button listener whose click does nothing, so the dialog simply closes.
 */
package jp.syronor.support;

import android.content.DialogInterface;

public final class NoOpClickListener implements DialogInterface.OnClickListener {
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // no-op
    }
}
