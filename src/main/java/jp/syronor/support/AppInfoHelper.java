/*
 * Static helpers that read the running app's display label and look up string resources by name at
 * run time.
 */
package jp.syronor.support;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class AppInfoHelper {

    public static final String getAppLabel(final Context context) {
        final PackageManager packageManager = context.getPackageManager();
        // The title stays an empty string if the package lookup throws NameNotFoundException.
        String title = "";
        try {
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
            final CharSequence label = packageManager.getApplicationLabel(appInfo);
            title = label.toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return title;
    }

    public static String getStringResource(final Context context, final String id) {
        // getIdentifier returns 0 for an unknown name, and getString then throws
        // Resources.NotFoundException.
        return context.getString(context.getResources().getIdentifier(id, "string", context.getPackageName()));
    }

}
