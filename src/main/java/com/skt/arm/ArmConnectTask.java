/*
 * Performs the ARM service handshake on a background thread after the connection has supplied a
 * binder. It wraps the binder, builds a request from the manager's app id and executes it, then
 * sends any code other than 10001 or 10002 through the manager's response processing. The result
 * becomes the manager's shared resultCode, the service is unbound, and onPostExecute tells the
 * manager it has finished.
 */
package com.skt.arm;

import android.app.Activity;
import android.os.AsyncTask;

import com.skt.arm.service.ArmBinderHelper;

/**
 *  
 * <li> 목적: AsyncTask를 이용한 multi-thread 상에서의 Arm 기동을 위한 서비스 실행을 위한 Async Task </li>
 */
final class ArmConnectTask extends AsyncTask<String, String, String> {
	final ArmServiceConnection connection;
	ArmConnectTask(ArmServiceConnection con) {
		connection = con;
	}
	
	/** doInBackground in Async Task  
	 *  @param params   
	 *  @return null  */
	@Override protected final String doInBackground(String... params) {
		String text = "";
		int nRet = -1;
		// trace message is built but not printed
		String logTag = DebugLog.tag;
		new StringBuilder(String.valueOf(toString())).append(" onServiceConnected");
		DebugLog.checkDebugFlag();
		// The binder must already be stored on the manager by the connection's onServiceConnected
		// before this task runs.
		ArmManager.armService = ArmBinderHelper.fromBinder(connection.manager.serviceBinder);
		text = connection.manager.buildRequest(connection.manager.appId);
		if (text != "") {
			nRet = ArmManager.executeArmService(text);
			new StringBuilder("ArmServiceExecute nRet = ").append(nRet);
			if ((nRet != 10001) && 
			    (nRet != 10002)) {
				nRet = connection.manager.ARMPluginProcessResponse(nRet);
				new StringBuilder("GetProcessResponse nRet = ").append(nRet);
				if (nRet != 1)
				try {
					((Activity)ArmManager.context).moveTaskToBack(true);
				} catch (Exception e) {
					String errorTag = DebugLog.tag;
					new StringBuilder(String.valueOf(toString())).append(" Not ACTIVITY");
					DebugLog.checkDebugFlag();
				}
			}
		}
		
		// A final code of 1 gives resultCode 1 and 10002 gives 3; anything else gives 20,
		// including 10001 and the starting value -1.
		if (nRet == 1) {
			connection.manager.resultCode = 1;
		} else if (nRet == 10002) {
			connection.manager.resultCode = 3;
		} else {
			connection.manager.resultCode = 20;
		}
		try {
			ArmManager.context.unbindService(ArmManager.serviceConnection);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return null;
	}
	
	/** onPostExecute of async task  
	 *  @param result   */
	@Override protected final void onPostExecute(String result) {
        super.onPostExecute(result);
        connection.manager.onServiceFinished();
    }
}
