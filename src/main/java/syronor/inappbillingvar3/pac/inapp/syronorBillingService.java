/*
 * Service that drives the older market billing interface and records bought items in
 * PurchasePrefs. The request methods wrap each call in a BillingTask subclass and start it. The
 * tasks share the static billingService binder and pendingTask with onServiceConnected, which runs
 * a parked task once the bind completes. onStart verifies signed purchase-state data, saves newly
 * purchased items with a formatted local time, confirms their notification ids and reports non-OK
 * response codes, then shuts the service down. The static prefs accessors need init, or a
 * purchase-state intent, to have created prefs first.
 */
package syronor.inappbillingvar3.pac.inapp;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IMarketBillingService;

import java.util.ArrayList;
import java.util.Calendar;

public class syronorBillingService extends Service implements ServiceConnection{
	/**
	 * Set on the first connect and cleared on disconnect and by the base BillingTask.onFinished;
	 * while it is null, tryRun does nothing and start falls back to binding.
	 */
	static IMarketBillingService billingService;
    /**
     * Holds at most one waiting task; a later start that also has to bind overwrites the earlier
     * one.
     */
    static BillingTask pendingTask = null;
    /**
     * Static so the static accessors can reach it; it stays null until init or the purchase-state
     * branch of onStart creates it.
     */
    private static PurchasePrefs prefs;
	 
    public static String getUuid() {
        return prefs.getUuid();
    }
    
	/**
	 * Pads values below 10 with a leading zero: 7 becomes "07", 12 stays "12".
	 */
	private static String padTwoDigits(int val) {
		if (val < 10) {
            return "0" + val;
		} else {
            return "" + val;
		}
	}
    
	public static void setUuid(String uuid) {
        prefs.setUuid(uuid);
	}
	
	public static void setBusy ( boolean busy )
    {
        prefs.setFlag(busy);
    }
    
    public static boolean getBusy()
    {
        return prefs.prefs.getBoolean("SYRONOR_FALG", false);
    }
    
    public static String getItemCode()
    {
        return prefs.getBackup();
    }
    
    public static String getDataString()
    {
        return prefs.getDay();
    }
    
    public static String getNotification (){
        return prefs.prefs.getString("SYRONOR_NOTIFY", "");
    }
    
	public static void clearState ()
    {
        prefs.clearRecords();
    }
	
	/**
	 * Attaches the given context as this service's base, so context calls made by the tasks, such
	 * as getPackageName and bindService, go through it.
	 */
	public final void init(Context context){
	    attachBaseContext(context);
	    String pName = context.getPackageName();
	    prefs = new PurchasePrefs(context, pName);
	}
	
    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

	public final boolean purchaseItem(final String itemId) {
        return (new PurchaseTask(this, itemId)).start();
	}
	
	public final boolean checkBillingSupported() {
        return new CheckSupportTask(this).start();
	}
	
	public final boolean restoreTransactions() {
        return new RestoreTask(this).start();
	}
	
	private boolean confirmNotifications(String[] notifyIds) {
        return new ConfirmNotificationsTask(this, notifyIds).start();
	}

	/**
	 * unbindService throws IllegalArgumentException when this connection is not bound; that case
	 * is ignored so stopSelf still runs.
	 */
	public final void shutdown() {
        try {
            unbindService(this);
        } catch (IllegalArgumentException e) {
            // not bound
        }
        stopSelf();
	}
    
    final boolean bindBillingService() {
        Intent intent =
    		new Intent("com.android.vending.billing.MarketBillingService.BIND").setPackage("com.android.vending");
        return bindService(intent, this, Context.BIND_AUTO_CREATE);
	}

	
    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Only the first binder is wrapped; after a disconnect or a failed task clears
        // billingService, the next connect sets it again.
        if (billingService == null) {
            billingService = IMarketBillingService.Stub.asInterface(iBinder);
        }
        
        // A parked task that runs is dropped. If it fails, the service is bound again and the task
        // stays parked; tasks that keep the base onFinished also clear billingService in that
        // case, so the new connect wraps a fresh binder.
        if (pendingTask != null) {
            if (pendingTask.tryRun()) {
                pendingTask = null;
            } else {
                bindBillingService();
            }
        }
    }
    
    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        billingService = null;
    }
    
    @Override
    public void onStart(Intent intent, int startId) {
        String action = intent.getAction();
        if ("syronor.buy.pace.GET_PURCHASE_INFORMATION".equals(action)) {
            // The single notification_id extra is wrapped in an array for GetPurchaseInfoTask.
            final String[] notifId = { intent.getStringExtra("notification_id") };
            new GetPurchaseInfoTask(this, notifId).start();
        } else if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
            String signedData = intent.getStringExtra("inapp_signed_data");
            String signature = intent.getStringExtra("inapp_signature");
            // prefs may still be null when the service is started only by this intent, so it is
            // created here from this service's package name.
            if(prefs == null){
            	 String pName = getPackageName();
                 prefs = new PurchasePrefs(this, pName);
            }
            ArrayList<Purchase> purchases = PurchaseVerifier.verifyPurchases(signedData, signature);           
            // A null result from verifyPurchases skips both saving and confirming.
            if (purchases != null) {
                ArrayList<String> notifyList = new ArrayList<String>();
                String oldNotif = prefs.getOldNotify();
                
                // Every purchase with a notification id is confirmed, whatever its state; only
                // PURCHASED ones whose id does not already occur in the old-notify string are
                // saved.
                for (Purchase purchase : purchases) {
                    if (purchase.notificationId != null) {
                        notifyList.add(purchase.notificationId);
                    }
                    if ((purchase.state == PurchaseState.PURCHASED) && (oldNotif.indexOf(purchase.notificationId) == -1)){
                    	
        				String itemCodes= purchase.productId;
        				long date= purchase.purchaseTime;
        				
        				Calendar cal = Calendar.getInstance();
        				cal.setTimeInMillis(date);
        				int y= cal.get(Calendar.YEAR);
        				int m= cal.get(Calendar.MONTH) + 1;
        				int d= cal.get(Calendar.DAY_OF_MONTH);
        				
        				int hh= cal.get(Calendar.HOUR_OF_DAY);
        				int mm= cal.get(Calendar.MINUTE);
        				int ss= cal.get(Calendar.SECOND);
        				
        				// Builds yyyy-MM-dd HH:mm:ss in the device's default time zone; for
        				// example, hour 9, minute 5 and second 3 give 09:05:03.
        				String long_date= y+"-"+padTwoDigits(m)+"-"+padTwoDigits(d)+" "+padTwoDigits(hh)+":"+padTwoDigits(mm)+":"+padTwoDigits(ss);
        				
        				prefs.saveRecord(itemCodes, long_date, purchase.notificationId);
                 	}
                }
                
                // Confirmation is skipped when no purchase carried a notification id.
                if (!notifyList.isEmpty()) {
                    String[] notifyArray = new String[notifyList.size()];
                    notifyList.toArray(notifyArray);
                    confirmNotifications(notifyArray);
                }
            }
        } else if ("syronor.buy.pace.CONFIRM_NOTIFICATION".equals(action)) {
            String[] notifyIds = intent.getStringArrayExtra("notification_id");
            confirmNotifications(notifyIds);
        } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
            // A missing response_code extra counts as RESULT_ERROR; only non-OK codes reach the
            // handler's onPurchaseError.
            int responseCodeIndex =
                intent.getIntExtra("response_code",
                        ResponseCode.RESULT_ERROR.ordinal());
            ResponseCode responseCode = ResponseCode.fromOrdinal(responseCodeIndex);
            if(responseCode != ResponseCode.RESULT_OK){
	            if (BillingDispatcher.handler != null) {
	                BillingDispatcher.handler.onPurchaseError(responseCode);
	            }
            }
        }
    	// Every action, recognised or not, ends by unbinding and calling stopSelf.
    	shutdown();
    }
}
