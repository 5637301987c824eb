/*
 * Requests the purchase of one item id. On a RESULT_OK reply it takes the PURCHASE_INTENT
 * PendingIntent and hands it, with an empty Intent, to the dispatcher handler to launch. Any other
 * reply code is decoded and passed to BillingDispatcher.dispatch.
 */
package syronor.inappbillingvar3.pac.inapp;

import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

final class PurchaseTask extends BillingTask {
    
    public final String itemId;

    public PurchaseTask(syronorBillingService service, String itemId) {
        super(service);
        this.itemId = itemId;
    }

    @Override
    protected final long execute() throws RemoteException {
        Bundle request = buildRequest("REQUEST_PURCHASE");
        request.putString("ITEM_ID", itemId);
        Bundle response = syronorBillingService.billingService.sendBillingRequest(request);
        ResponseCode responseCode = toResponseCode(response);

        if (isResponseOk(response)) {
            PendingIntent pendingIntent = (PendingIntent) response.getParcelable(
                    "PURCHASE_INTENT");
            // An OK reply without an intent is reported as a service disconnect and returns
            // NO_REQUEST_ID instead of the reply's id.
            if (pendingIntent == null) {
                if (BillingDispatcher.handler != null) {
                    BillingDispatcher.handler.onServiceDisconnected();
                }
                return BillingConstants.NO_REQUEST_ID;
            }

            Intent intent = new Intent();
            if (BillingDispatcher.handler != null) {
                BillingDispatcher.handler.launchIntent(pendingIntent, intent);
            }
            
            
        } else {
            BillingDispatcher.dispatch(responseCode);
        }

        // Both OK and error replies return the REQUEST_ID from the reply, defaulting to
        // NO_REQUEST_ID.
        return response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
    }
}
