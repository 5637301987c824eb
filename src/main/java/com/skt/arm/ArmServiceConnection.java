package com.skt.arm;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * 
 * <li> 목적: service 연결시 </li>
 *         <ul>
 *               <li>arm framework service가 기동되었을때 호출되는 interface </li>
 *         </ul>
 */
final class ArmServiceConnection implements ServiceConnection 
{
	final ArmManager manager;

	private ArmServiceConnection(ArmManager man)
	{
		manager = man;
	}

	/**
	 * The byte argument is ignored; it only selects this package-visible constructor over the
	 * private one.
	 */
	ArmServiceConnection(ArmManager man, byte unused)
	{
		this(man);
	}
	
	/** onServiceConnected() override method; starts the async task
	 *  @param className 
	 *  @param binder 	 */
	@Override
	public final void onServiceConnected(ComponentName className, IBinder binder)
	{
		// The binder is stored before the task starts because the background task reads
		// serviceBinder.
		manager.serviceBinder = binder;
		manager.resultCode = 20;
		new ArmConnectTask(this).execute("");		
	}
	
	/** onServiceDisconnected() override method
	 *  @param className */
	@Override
	public final void onServiceDisconnected(ComponentName className)
	{
		manager.onServiceFinished();
		// trace message is built but not printed
		String logTag = DebugLog.tag;
		new StringBuilder(String.valueOf(toString())).append(" onServiceDisconnected");
		DebugLog.checkDebugFlag();
    }
}
