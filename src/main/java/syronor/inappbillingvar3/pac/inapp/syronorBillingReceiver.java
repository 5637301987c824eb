/*
 * Relays three in-app billing broadcasts to syronorBillingService by starting it with an explicit
 * intent that carries the same extras. A notify broadcast becomes a request with the service's own
 * purchase-information action plus the notification id. Purchase-state changes forward the signed
 * data and signature unchanged. Response-code broadcasts forward the request id and the
 * response-code index. Any other action is ignored.
 */
package syronor.inappbillingvar3.pac.inapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Forwards in-app billing broadcasts to {@link syronorBillingService}.
 *
 */


public class syronorBillingReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
			String notificationId = intent.getStringExtra("notification_id");
			Intent in = new Intent("syronor.buy.pace.GET_PURCHASE_INFORMATION");
			in.setClass(context, syronorBillingService.class);
			in.putExtra("notification_id", notificationId);
			context.startService(in);
		} else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
			String signedData = intent.getStringExtra("inapp_signed_data");
			String signature = intent.getStringExtra("inapp_signature");
			Intent in = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
			in.setClass(context, syronorBillingService.class);
			in.putExtra("inapp_signed_data", signedData);
			in.putExtra("inapp_signature", signature);		
			context.startService(in);
		}else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
			// A missing request id becomes -1, the value of BillingConstants.NO_REQUEST_ID, and a
			// missing response code becomes RESULT_ERROR's ordinal rather than a success index.
			long requestId = intent.getLongExtra("request_id", -1L);
			int responseCodeIndex = intent.getIntExtra("response_code",
					ResponseCode.RESULT_ERROR.ordinal());
			Intent in = new Intent("com.android.vending.billing.RESPONSE_CODE");
			in.setClass(context, syronorBillingService.class);
			in.putExtra("request_id", requestId);
			in.putExtra("response_code", responseCodeIndex);
			context.startService(in);
		}
	}
}
