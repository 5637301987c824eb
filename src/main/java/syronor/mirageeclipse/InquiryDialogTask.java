/*
 * Builds and shows an inquiry dialog that offers a feedback mail, an FAQ link and a cancel button.
 * The user id sent with the mail is the UUID stored by PurchasePrefs or, when none is stored, a
 * concatenation of ids read from three separate preference files. When the context is an Activity,
 * the dialog is shown through runOnUiThread, so this task can be started from another thread.
 */
package syronor.mirageeclipse;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import jp.syronor.support.AppInfoHelper;
import jp.syronor.support.FaqClickListener;
import jp.syronor.support.FeedbackMailListener;
import jp.syronor.support.NoOpClickListener;
import jp.syronor.support.ShowDialogRunnable;
import syronor.inappbillingvar3.pac.inapp.PurchasePrefs;

final class InquiryDialogTask implements Runnable {
    private final String inquiryCode;
    final AppActivity activity;

    InquiryDialogTask(AppActivity activity, String inquiryCode) {
        this.activity = activity;
        this.inquiryCode = inquiryCode;
    }

    @Override
    public final void run() {
        String userId;
        String savedUuid = new PurchasePrefs(this.activity, this.activity.getPackageName()).getUuid();
        Context context = this.activity;
        String code = this.inquiryCode;
        if (savedUuid == "" || savedUuid == null) {
            // No stored UUID: build an identifier from the other stored ids
            SharedPreferences syronorPrefs = context.getSharedPreferences("syronorPref", Context.MODE_PRIVATE);
            SharedPreferences payLibPrefs = context.getSharedPreferences("PAYLIB_KEY", Context.MODE_PRIVATE);
            SharedPreferences appPrefs = context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
            // A missing key adds nothing, and the parts join in the order SYRONOR_ID, UUID_KEY,
            // SYRONOR_UUID, so "A", nothing and "C" give "AC".
            StringBuilder idBuilder = new StringBuilder(String.valueOf(syronorPrefs.getString("SYRONOR_ID", ""))).append(payLibPrefs.getString("UUID_KEY", "")).append(appPrefs.getString("SYRONOR_UUID", ""));
            userId = idBuilder.toString();
        } else {
            userId = savedUuid;
        }
        // From Honeycomb on, the builder takes the traditional theme, and older versions use the
        // unthemed constructor.
        AlertDialog.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new AlertDialog.Builder(context, AlertDialog.THEME_TRADITIONAL) : new AlertDialog.Builder(context);
        builder.setMessage(AppInfoHelper.getStringResource(context, "sm_dialog_body"));
        // The mail listener gets both the inquiry code and the resolved user id.
        builder.setPositiveButton(AppInfoHelper.getStringResource(context, "sm_button_inquiry"), new FeedbackMailListener(context, code, userId));
        builder.setNeutralButton(AppInfoHelper.getStringResource(context, "sm_button_faq"), new FaqClickListener(context));
        builder.setNegativeButton(AppInfoHelper.getStringResource(context, "sm_button_cancel"), new NoOpClickListener());
        if (context instanceof Activity) {
            ((Activity) context).runOnUiThread(new ShowDialogRunnable(builder));
        } else {
            // Without an Activity, the dialog is created and shown directly on the current thread.
            builder.create().show();
        }
    }
}
