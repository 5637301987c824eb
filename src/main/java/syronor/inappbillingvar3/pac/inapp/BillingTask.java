/*
 * Runs one request against the market billing service: a subclass builds its Bundle with
 * buildRequest, sends it in execute, and tryRun keeps the id that execute returns. start runs the
 * task at once when the static syronorBillingService.billingService binding exists. Otherwise it
 * binds the service and parks itself in the static pendingTask, which onServiceConnected retries
 * later. A RemoteException during execute calls onFinished.
 */
package syronor.inappbillingvar3.pac.inapp;

import android.os.Bundle;
import android.os.RemoteException;

abstract class BillingTask {
    final syronorBillingService service;

    protected long requestId;

    BillingTask(syronorBillingService service) {
        this.service = service;
    }

    protected abstract long execute() throws RemoteException;

    protected static ResponseCode toResponseCode(Bundle bundle) {
        return ResponseCode.fromOrdinal(bundle.getInt("RESPONSE_CODE"));
    }
    
    /**
     * Compares against RESULT_OK's ordinal, so the service's numeric codes must line up with the
     * declaration order of ResponseCode.
     */
    protected static boolean isResponseOk(Bundle bundle) {
        return bundle.getInt("RESPONSE_CODE") == ResponseCode.RESULT_OK.ordinal();
    }

    protected final Bundle buildRequest(String requestType) {
        Bundle request = new Bundle();
        request.putString("BILLING_REQUEST", requestType);
        request.putInt("API_VERSION", 1);
        request.putString("PACKAGE_NAME", service.getPackageName());
        return request;
    }

    /**
     * The base cleanup drops the shared binding so the next start binds again; RestoreTask
     * overrides this and keeps the binding.
     */
    protected void onFinished() {
        syronorBillingService.billingService = null;
    }

    /**
     * Returns false only when the service is not bound and the bind call also fails; true after a
     * bind means the task is parked, not yet sent.
     */
    public final boolean start() {
        if (tryRun()) return true;
        if (service.bindBillingService()) {
            syronorBillingService.pendingTask = this;
            return true;
        }
        return false;
    }

    public final boolean tryRun() {
        if (syronorBillingService.billingService != null) {
            try {
                requestId = execute();
                return true;
            } catch (RemoteException e) {
                onFinished();
            }
        }
        return false;
    }
}
