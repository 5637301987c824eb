package syronor.inappbillingvar3.pac.inapp;

import android.content.Context;

import syronor.inappbillingvar3.pac.net.HttpTask;

/**
 * Hands the raw response of a GET request to the server to the activity.
 */
final class PlainBillingV3Task extends HttpTask {

	final syronorBillingV3Act activity;
	
	PlainBillingV3Task(syronorBillingV3Act activity, Context context, String url) {
		super(context, url, false);
		this.activity = activity;
	}
	
	@Override
	public final void onResult(String result) {
		this.activity.onServerResponse(result);
	}

}
