/*
 * Confirms a batch of notification ids with the billing service and tells the dispatcher handler
 * whether the reply code was RESULT_OK.
 */
package syronor.inappbillingvar3.pac.inapp;

import android.os.Bundle;
import android.os.RemoteException;

final class ConfirmNotificationsTask extends BillingTask {
    final String[] notifyIds;

    public ConfirmNotificationsTask(syronorBillingService service, String[] notifyIds) {
        super(service);
        this.notifyIds = notifyIds;
    }

    @Override
    protected final long execute() throws RemoteException {
        // With no handler registered nothing is sent and -1 is returned, so the notifications stay
        // unconfirmed.
        boolean dispatcherInUse = BillingDispatcher.handler != null;
        long requestId = -1L;
        if (dispatcherInUse) {
            Bundle request = buildRequest("CONFIRM_NOTIFICATIONS");
            request.putStringArray("NOTIFY_IDS", notifyIds);

            Bundle response = syronorBillingService.billingService.sendBillingRequest(request);
            boolean bOkResponse = response.getInt("RESPONSE_CODE") ==
                ResponseCode.RESULT_OK.ordinal();
            
            // The handler is checked again because it is a shared static that can change while the
            // remote call runs.
            if (BillingDispatcher.handler != null) {
                BillingDispatcher.handler.onNotifyResult(bOkResponse);
            }
            // Falls back to NO_REQUEST_ID when the reply carries no REQUEST_ID.
            requestId = response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
        }
        
        return requestId;
    }
}
