/*
 * Dialog button listener that opens the FAQ URL, read from the sm_faq_url string resource, in a
 * viewing activity.
 */
package jp.syronor.support;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class FaqClickListener implements DialogInterface.OnClickListener {
    
    private final Context context;
    
    public FaqClickListener(final Context context) {
        this.context = context;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final Context context = this.context;
        String url = AppInfoHelper.getStringResource(context, "sm_faq_url");
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NO_HISTORY keeps the opened page off the back stack once the user leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        context.startActivity(intent);
    }
}
