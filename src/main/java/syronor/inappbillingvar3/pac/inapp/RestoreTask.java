/*
 * Asks the service to restore earlier transactions, sending a fresh nonce from PurchaseVerifier
 * with the request; non-OK reply codes go to BillingDispatcher.dispatch.
 */
package syronor.inappbillingvar3.pac.inapp;

import android.os.Bundle;
import android.os.RemoteException;

final class RestoreTask extends BillingTask {
    long nonce;

    public RestoreTask(syronorBillingService service) {
        super(service);
    }

    @Override
    protected final long execute() throws RemoteException {
        // The nonce is kept in a field so onFinished can tell PurchaseVerifier to forget the same
        // value.
        nonce = PurchaseVerifier.generateNonce();
        Bundle request = buildRequest("RESTORE_TRANSACTIONS");
        request.putLong("NONCE", nonce);
        Bundle response = syronorBillingService.billingService.sendBillingRequest(request);
        ResponseCode responseCode = toResponseCode(response);

        if (!isResponseOk(response)) {
            BillingDispatcher.dispatch(responseCode);
        }

        return response.getLong("REQUEST_ID", BillingConstants.NO_REQUEST_ID);
    }

    /**
     * Unlike the base version, this leaves the shared billingService binding in place after a
     * RemoteException and only drops the nonce.
     */
    @Override
    protected final void onFinished() {
        PurchaseVerifier.forgetNonce(nonce);
    }
}
