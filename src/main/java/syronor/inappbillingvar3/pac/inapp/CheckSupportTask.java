/*
 * Asks the billing service whether billing is supported and passes the yes/no answer to the
 * dispatcher's handler when one is set; no request id is tracked, so execute returns
 * NO_REQUEST_ID.
 */
package syronor.inappbillingvar3.pac.inapp;

import android.os.Bundle;
import android.os.RemoteException;

final class CheckSupportTask extends BillingTask {

    CheckSupportTask(syronorBillingService service) {
        super(service);
    }

    @Override
    protected final long execute() throws RemoteException {
        Bundle request = buildRequest("CHECK_BILLING_SUPPORTED");
        Bundle response = syronorBillingService.billingService.sendBillingRequest(request);
        boolean supported = isResponseOk(response);
        if (BillingDispatcher.handler != null) {
            BillingDispatcher.handler.onBillingSupported(supported);
        }
        return BillingConstants.NO_REQUEST_ID;
    }
}
