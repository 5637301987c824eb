/*
 * Stand-in for the store's Market billing (version 2) binder interface, with only the members
 * that the app calls. Stub.asInterface takes a binder that implements the interface in this
 * process.
 */
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {
	Bundle sendBillingRequest(Bundle request) throws RemoteException;

	abstract class Stub extends Binder implements IMarketBillingService {
		public static IMarketBillingService asInterface(IBinder binder) {
			return binder instanceof IMarketBillingService ? (IMarketBillingService) binder : null;
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
