/*
 * Stand-in for the ARM plug-in's binder helper: turns the bound service's binder into its
 * interface.
 */
package com.skt.arm.service;

import android.os.IBinder;

public final class ArmBinderHelper {
	/** Null when the binder is not an ARM service. */
	public static ArmService fromBinder(IBinder binder) {
		return binder instanceof ArmService ? (ArmService) binder : null;
	}
}
