package syronor.inappbillingvar3.pac.inapp;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Asks the store for the orders behind the given notification ids; the answer comes back as a
 * PURCHASE_STATE_CHANGED broadcast signed over the nonce sent here.
 */
final class GetPurchaseInfoTask extends BillingTask {
    final String[] notifyIds;
    long nonce;

    GetPurchaseInfoTask(syronorBillingService service, String[] notifyIds) {
        super(service);
        this.notifyIds = notifyIds;
    }

    @Override
    protected final long execute() throws RemoteException {
        nonce = PurchaseVerifier.generateNonce();
        Bundle request = buildRequest("GET_PURCHASE_INFORMATION");
        request.putLong("NONCE", nonce);
        request.putStringArray("NOTIFY_IDS", notifyIds);
        Bundle response = syronorBillingService.billingService.sendBillingRequest(request);

        if (!isResponseOk(response)) {
            BillingDispatcher.dispatch(toResponseCode(response));
        }

        return response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
    }

    @Override
    protected final void onFinished() {
        PurchaseVerifier.forgetNonce(nonce);
    }
}
