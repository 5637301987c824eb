/*
 * HTTP task, built with false as HttpTask's third argument, that hands its result string to
 * syronorBillingAct.onResponse, which reads it according to the activity's current step.
 */
package syronor.inappbillingvar3.pac.inapp;

import android.content.Context;

import syronor.inappbillingvar3.pac.net.HttpTask;

final class PlainBillingTask extends HttpTask {
    final syronorBillingAct activity;

    PlainBillingTask(syronorBillingAct activity, Context context, String url) {
        super(context, url, false);
        this.activity = activity;
    }

    @Override public final void onResult(String result) {
        activity.onResponse(result);
    }
}
