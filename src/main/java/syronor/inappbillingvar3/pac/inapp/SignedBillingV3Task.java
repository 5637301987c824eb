/*
 * Same as SignedBillingTask but bound to syronorBillingV3Act, delivering the result string to that
 * activity's onServerResponse.
 */
package syronor.inappbillingvar3.pac.inapp;

import android.content.Context;

import syronor.inappbillingvar3.pac.net.HttpTask;

final class SignedBillingV3Task extends HttpTask {
    final syronorBillingV3Act activity;

    SignedBillingV3Task(syronorBillingV3Act activity, Context context, String url) {
        super(context, url, true);
        this.activity = activity;
    }

    @Override public final void onResult(String result) {
        activity.onServerResponse(result);
    }
}
