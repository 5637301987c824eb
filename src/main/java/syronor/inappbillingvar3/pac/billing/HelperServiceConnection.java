/*
 * Runs when the billing service binds: it stores the service in the helper, asks whether version 3
 * in-app billing is supported, sets the helper's setupDone on code 0 and reports a BillingResult
 * to the optional listener.
 */
package syronor.inappbillingvar3.pac.billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;

import com.android.vending.billing.IInAppBillingService;

/**
 * Connects the helper to the store and finishes its setup once the store says that in-app billing
 * version 3 is supported.
 */
public final class HelperServiceConnection implements ServiceConnection {
	final BillingHelper helper;
	final SetupListener listener;

	public HelperServiceConnection(BillingHelper helper, SetupListener listener) {
		this.helper = helper;
		this.listener = listener;
	}

	@Override
	public final void onServiceConnected(ComponentName name, IBinder binder) {
		// Stored before the check, so the helper keeps the service even when setup fails.
		helper.service = IInAppBillingService.Stub.asInterface(binder);
		BillingResult result;
		try {
			int response = helper.service.isBillingSupported(3, helper.context.getPackageName(), BillingHelper.ITEM_TYPE);
			if (response == 0) {
				helper.setupDone = true;
				result = new BillingResult(0, "Setup successful.");
			} else {
				result = new BillingResult(response, "Error checking for billing v3 support: " + BillingHelper.getResponseDesc(response));
			}
		} catch (RemoteException e) {
			// -1001 is the helper's code for a remote failure.
			result = new BillingResult(-1001, "RemoteException while setting up in-app billing.");
		}
		if (listener != null) {
			listener.onSetupFinished(result);
		}
	}

	@Override
	public final void onServiceDisconnected(ComponentName name) {
		// Only the service is dropped; setupDone keeps its value.
		helper.service = null;
	}
}
