/*
 * Dialog button listener that writes a support email filled in with diagnostics. The body is the
 * sm_mail_body resource text followed by package, app id, version name, device model, OS release
 * and purchase id, each on its own line. The subject is the device model in parentheses followed
 * by the app label, and the mail is handed off through a mailto SENDTO intent.
 */
package jp.syronor.support;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.Morthis;

public final class FeedbackMailListener implements DialogInterface.OnClickListener {
    
    private final Context context;
    private final String appId;
    private final String purchaseId;
    
    public FeedbackMailListener(final Context context, final String appId, final String purchaseId) {
        this.context = context;
        this.appId = appId;
        this.purchaseId = purchaseId;
    }
    
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        final Context context = this.context;
        final String appId = this.appId;
        final String purchaseId = this.purchaseId;
        StringBuffer info = new StringBuffer();
        try {
            info.append(AppInfoHelper.getStringResource(context, "sm_mail_body"));
            String packageName = context.getPackageName();
            info.append("Package:" + packageName + "\n");
            info.append("AppID:" + appId + "\n");
            PackageManager packageManager = context.getPackageManager();
            String version;
            // The version is looked up through Morthis.getPackageInfo, and the Version line is
            // left empty if the package is not found.
            try {
                version = Morthis.getPackageInfo(packageManager, packageName, PackageManager.GET_ACTIVITIES).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                version = "";
            }
            info.append("Version:" + version + "\n");
            info.append("Device:" + Build.MODEL + "\n");
            info.append("OS:" + Build.VERSION.RELEASE + "\n");
            info.append("PurchaseID:" + purchaseId + "\n");
            info.append("\n");
        } catch (Exception e) {
            info.append(e.toString());
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:support@feedback.example"));
        intent.putExtra(Intent.EXTRA_SUBJECT, "(" + Build.MODEL + ")" + AppInfoHelper.getAppLabel(context));
        intent.putExtra(Intent.EXTRA_TEXT, info.toString());
        // NEW_TASK lets startActivity work even when the context is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
