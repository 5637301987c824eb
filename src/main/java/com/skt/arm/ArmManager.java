package com.skt.arm;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.skt.arm.service.ArmService;

/**
 * Starts the ARM licence check: binds the ARM service, sends it the app id and keeps its answer
 * in resultCode (1 licensed, 3 pending, 20 refused). Subclasses react in onServiceFinished.
 */
public class ArmManager {
	static Context context;
	static ServiceConnection serviceConnection;
	static ArmService armService;

	final String appId;
	IBinder serviceBinder;
	public int resultCode;

	public ArmManager(Context context, String appId) {
		ArmManager.context = context;
		this.appId = appId;
	}

	/** Binds the ARM service; false when it can't be bound. */
	public boolean start() {
		serviceConnection = new ArmServiceConnection(this, (byte) 0);
		Intent intent = new Intent("com.skt.arm.service.ARM").setPackage("com.skt.arm");
		return context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
	}

	/** The request is the app id; none gives "", which is not sent. */
	String buildRequest(String appId) {
		return appId == null ? "" : appId;
	}

	/** The service's answer, or -1 when it can't be asked. */
	static int executeArmService(String request) {
		try {
			return armService.executeArm(request);
		} catch (Exception e) {
			return -1;
		}
	}

	/** Only the service's 1 is a licence. */
	int ARMPluginProcessResponse(int response) {
		return response == 1 ? 1 : -1;
	}

	/** Called when the check has ended or the service went away. */
	protected void onServiceFinished() {
	}
}
