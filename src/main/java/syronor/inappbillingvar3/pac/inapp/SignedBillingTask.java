/*
 * HTTP task built with true as HttpTask's third argument and used for payment registration. Its
 * result goes to syronorBillingAct.onResponse, which handles it as the step 2 reply.
 */
package syronor.inappbillingvar3.pac.inapp;

import android.content.Context;

import syronor.inappbillingvar3.pac.net.HttpTask;

final class SignedBillingTask extends HttpTask {
    final syronorBillingAct activity;

    SignedBillingTask(syronorBillingAct activity, Context context, String url) {
        super(context, url, true);
        this.activity = activity;
    }

    @Override public final void onResult(String result) {
        activity.onResponse(result);
    }
}
