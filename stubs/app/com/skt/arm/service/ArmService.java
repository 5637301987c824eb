/*
 * Stand-in for the ARM licence service's interface (the store's ARM plug-in), with only the
 * member that com.skt.arm calls.
 */
package com.skt.arm.service;

import android.os.RemoteException;

public interface ArmService {
	/** Checks the licence of the app named in the request; 1 means licensed. */
	int executeArm(String request) throws RemoteException;
}
