/*
 * Takes one in-app purchase from start to server registration, then finishes with a result code.
 * onCreate picks a starting step from the stored prefs and binds the in-app billing service
 * through BillingHelper. runStep fetches a uuid over HTTP and launches the buy flow for the item
 * id from the starting intent. sendPaymentRegistration posts the stored item code and time to the
 * server, and onServerResponse advances the step from each HTTP reply and calls runStep again.
 * Every exit goes through finishWithResult, which releases tasks, dialogs and the timer and
 * returns the code in the RESPONS extra.
 */
package syronor.inappbillingvar3.pac.inapp;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import syronor.inappbillingvar3.pac.billing.BillingHelper;
import syronor.inappbillingvar3.pac.billing.BillingResult;
import syronor.inappbillingvar3.pac.billing.ConsumeListener;
import syronor.inappbillingvar3.pac.billing.ConsumeMultiListener;
import syronor.inappbillingvar3.pac.billing.HelperServiceConnection;
import syronor.inappbillingvar3.pac.billing.InventoryListener;
import syronor.inappbillingvar3.pac.billing.PurchaseListener;
import syronor.inappbillingvar3.pac.billing.StoreInventory;
import syronor.inappbillingvar3.pac.billing.VerifyTask;
import syronor.inappbillingvar3.pac.net.HttpTask;
import syronor.mirageeclipse.AppActivity;
import syronor.mirageeclipse.R;

public class syronorBillingV3Act extends FragmentActivity {
	public TimeoutHandlerV3 timer;
	Context context;
	BillingHelper billingHelper;
	String publicKey;
	/**
	 * finishWithResult sets 3, which has no case in runStep or onServerResponse, so any later
	 * reply or step does nothing.
	 */
	int state = 0;
	String uuid;
	String packageName;
	String deviceModel;
	HttpTask currentTask;
	PurchasePrefs prefs;
	AlertDialog alertDialog;
	ProgressDialog progressDialog;
	VerifyTask verifyTask;
	String itemId;
	Inventory consumableSource = null;
	StoreInventory inventory = null;
	
	private static String padTwoDigits(int val) {
		if (val < 10) {
			return "0" + val;
		} else {
			return "" + val;
		}
	}
	
	/**
	 * Formats like the service's purchase times, yyyy-MM-dd HH:mm:ss in the default time zone,
	 * padding each field below 10, so month 3 becomes "03".
	 */
	public static String formatDate (long time)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(time);
		int y= cal.get(Calendar.YEAR);
		int m= cal.get(Calendar.MONTH) + 1;
		int d= cal.get(Calendar.DAY_OF_MONTH);
		
		int hh= cal.get(Calendar.HOUR_OF_DAY);
		int mm= cal.get(Calendar.MINUTE);
		int ss= cal.get(Calendar.SECOND);
		
		String long_date= y+"-"+padTwoDigits(m)+"-"+padTwoDigits(d)+
							" "+padTwoDigits(hh)+":"+padTwoDigits(mm)+":"+padTwoDigits(ss);
		
		return long_date;
	}
	
	/**
	 * Marks the registration step, so the next server reply is handled by the registration branch
	 * of onServerResponse.
	 */
	static void enterRegistrationState(syronorBillingV3Act act) {
		act.state = 2;
	}
	
	// Consumes the owned consumable items, or goes on with the next step when there are none
	static void consumeOwnedItems(syronorBillingV3Act act) {
		// Only skus that consumableSource lists as owned and that also have a purchase in
		// inventory.purchaseMap are consumed; consumeCallback receives the outcome, and with
		// nothing to consume runStep continues at the current state.
		List purchasesToConsume = new ArrayList<>();
		for (String sku : act.consumableSource.getOwnedSkus()) {
			if (act.inventory.purchaseMap.containsKey(sku)) {
				purchasesToConsume.add(act.inventory.getPurchase(sku));
			}
		}
		if (purchasesToConsume.size() > 0) {
			BillingHelper helper = act.billingHelper;
			ConsumeMultiListener listener = act.consumeCallback;
			helper.startOperation("consume");
			helper.consume(purchasesToConsume, null, listener);
		} else {
			act.runStep();
		}
	}
	
	// Stores owned items that are not recorded yet, then registers the stored item
	static void checkUnlockedItems(syronorBillingV3Act act) {
		// The stored backup is split on commas, and each owned sku missing from that list is saved
		// with its formatted purchase time and an empty notification id; the server reply is then
		// read according to the current state.
		ArrayList<String> recorded = new ArrayList<>(Arrays.asList(act.prefs.getBackup().split(",")));
		for (String sku : act.inventory.getAllOwnedSkus()) {
			if (!recorded.contains(sku)) {
				act.prefs.saveRecord(sku, formatDate(act.inventory.getPurchase(sku).purchaseTime), "");
			}
		}
		String itemCode = act.prefs.getBackup();
		String time = act.prefs.getDay();
		if (!itemCode.equals("") && itemCode != null) {
			act.sendPaymentRegistration("http://shop.publisher.example/app/item/paymentreg.php", act.uuid, itemCode, time);
		}
	}
	
	/**
	 * Each resource is stopped and nulled; a null timer also makes a later onResume finish with
	 * SUSPENSION.
	 */
	private void releaseResources() {
		if (currentTask != null) {
			currentTask.cancelTask();
			currentTask = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		if (alertDialog != null) {
			alertDialog.dismiss();
			alertDialog = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Any running HTTP task is cancelled first so only one is current; with no connected network
	 * the activity finishes with NOTACCESS instead of sending.
	 */
	public final void sendPaymentRegistration(String url, String u_id, String itemCode, String time) {
		if (currentTask != null) {
			currentTask.cancelTask();
			currentTask = null;
		}
		
		ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
		if (networkInfo != null && networkInfo.isConnected()) {
				
			currentTask = new SignedBillingV3Task(syronorBillingV3Act.this, this, url);
			
        	currentTask.addParam("u_id", u_id);
        	currentTask.addParam("item_code", itemCode);
			currentTask.addParam("time", time);
			currentTask.addParam("pname", packageName);
        	currentTask.execute("start");
			        	
		} else {
			finishWithResult("NOTACCESS");
		}
	}

	public final void onServerResponse(String result) {
		switch (state) {
		case 0: { // uuid check
			// A reply of exactly 32 bytes in the platform charset is taken as the uuid and stored.
			// Any other reply ends the activity: an empty reply maps to ACCESSERROR, and other
			// text is passed through as the result code.
			if (result.getBytes().length == 32) {
				uuid = result.toString();
				prefs.setUuid(uuid);
				state = 1;
			} else { // error
				if (result.equals("") || result == null) {
					finishWithResult("ACCESSERROR");
				} else {
					finishWithResult(result);
				}
				return;
			}
		} break;
	
		
		case 2: { // Registration
			state = 3;
			// OK clears the stored item codes, so the next onCreate starts at the purchase step
			// instead of registration.
			if (result.equals("OK")){
				prefs.clearRecords(); //記憶しているアイテムコードと時間を削除
				finishWithResult("RESULT");
			} else {
				if (result.equals("") || result == null) {
					finishWithResult("ACCESSERROR");
				} else {
					finishWithResult(result);
				}	
			}
			return;
		}
		
		}

		// Reached after a successful uuid fetch, now in state 1, and for states without a case
		// here.
		runStep();
	}
	
	public final void runStep() {
		switch (state) {
		case 0: {
			// The package name is inserted as is, while deviceModel was already URL-encoded in
			// onCreate.
			String url = "http://shop.publisher.example/app/item/getuuid.php?pname=" + packageName + "&dev=" + deviceModel;
			if (currentTask != null) {
				currentTask.cancelTask();
				currentTask = null;
			}
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			
			if (networkInfo != null && networkInfo.isConnected()) {
				
				currentTask = new PlainBillingV3Task(syronorBillingV3Act.this, this, url);
				currentTask.execute("start");
				
			} else {
				finishWithResult("NOTACCESS");
			}
		} break;
			
		case 1: { // billing check
				
			// With no item to buy but a known uuid, the step only moves to 2; nothing is sent
			// here, so registration has to be started elsewhere, for example by registerAccess.
			if (itemId.equals("") && !uuid.equals("")) {
				state = 2;
			} else {
				// 購買処理
				prefs.setFlag(true);
				BillingHelper helper = billingHelper;
				String from = itemId;
				PurchaseListener listener = purchaseCallback;
				
				helper.startOperation("launchPurchaseFlow");
				helper.flagStartAsync("launchPurchaseFlow");
			    
				int rc = 0;
				    try {
				        Bundle buyIntentBundle = null;
		
				        helper.logDebug();
				        // Asks billing API version 3 for a buy intent for the sku as an "inapp"
				        // item with an empty developer payload; a nonzero code is reported to the
				        // listener instead of launching.
				        buyIntentBundle = helper.service.getBuyIntent(3, helper.context.getPackageName(), 
				                from, "inapp", "");
				        rc = helper.getResponseCodeFromBundle(buyIntentBundle);
		
				        if (rc != 0) {
				            helper.logError("Unable to buy item, Error response: " + BillingHelper.getResponseDesc(rc));
				            String m_Msg = "Unable to buy item";
				            BillingResult result = new BillingResult(rc, m_Msg);
				            if (listener != null) listener.onPurchaseFinished(result, null);
				        } else {
				            PendingIntent pendingIntent = (PendingIntent) buyIntentBundle.getParcelable("BUY_INTENT");
				            
				            helper.logDebug();
				            // The helper keeps the request code and listener; onActivityResult
				            // hands every result to helper.handleActivityResult first.
				            helper.requestCode = REQUEST_CODE_PURCHASE_V3;
				            helper.purchaseListener = listener;
				            
				            startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_CODE_PURCHASE_V3, new Intent(),
				                               0, 0, 0);
				        }
				    } catch (IntentSender.SendIntentException e) {
				        helper.logError("SendIntentException while launching purchase flow for sku " + from);
				        e.printStackTrace();
				        String m_Msg = "Failed to send intent.";
				        // Launch failures are reported through the same listener with the codes
				        // shown, so the purchase callback sees every outcome.
				        BillingResult result = new BillingResult(-1004, m_Msg);
				        if (listener != null) listener.onPurchaseFinished(result, null);
				    } catch (RemoteException e) {
				        helper.logError("RemoteException while launching purchase flow for sku " + from);
				        e.printStackTrace();
				        String m_Msg = "Remote exception while starting purchase flow";
				        BillingResult result = new BillingResult(-1001, m_Msg);
				        if (listener != null) listener.onPurchaseFinished(result, null);
				    }
			}
		} break;
		
		// Registration is never started from runStep; it goes through sendPaymentRegistration.
		case 2: {
			
		} break;
		}
	}

			
	public final void reportError(String message) {
		finishWithResult(message);
	}
	
	/**
	 * Clears the flag that was set before the purchase; with no item id the outcome is NOTPAY,
	 * otherwise TIMEOUT.
	 */
	public final void onPaymentCheckDone() {
	    prefs.setFlag(false);
		if (itemId.equals("")) {
			finishWithResult("NOTPAY");
		} else {
			finishWithResult("TIMEOUT");
		}
	}
	
	/**
	 * The intent names AppActivity but is only passed to setResult as result data, with RESULT_OK
	 * whatever the code.
	 */
	public final void finishWithResult(String code) {
		releaseResources();
		
		state = 3;
		Intent intent = new Intent(this.getApplicationContext(), AppActivity.class);
		intent.putExtra("RESPONS", code);
		this.setResult(RESULT_OK, intent);
		this.finish();
	}
	
	
	public final void registerAccess () {
		String itemCode = prefs.getBackup();
	    String time = prefs.getDay();
    	
	    // Sends only when both a stored item code and a uuid exist; the timer is cancelled and the
	    // state set to 2 before the request, so the reply is handled as registration.
	    if (!itemCode.equals("") && !uuid.equals("")) {
	    	if (timer != null) {
	    		timer.cancel();
	    	}
	    	state = 2;
        	sendPaymentRegistration("http://shop.publisher.example/app/item/paymentreg.php", uuid, itemCode, time);
	    }
	}
	
	
//------------------------------------------------------------------------------------------- BillingV3
	
	
	static final int REQUEST_CODE_PURCHASE_V3 = 1001;
	// Callback when an async call finishes
    InventoryListener inventoryCallback = new InventoryLoadListener(this);

	// Callback when a purchase is finished
    PurchaseListener purchaseCallback = new PurchaseFinishedListener(this);
	
    ConsumeListener consumeFinishedCallback = new ConsumeFinishedListener(this);
	
	// Called when consumption is complete
    ConsumeMultiListener consumeCallback = new ConsumeMultiFinishedListener(this);
    
//-------------------------------------------------------------------------------------------------------- end BillingV3
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled by the helper
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		state = 0; //各処理のステップ番号を格納・・・uuid取得=0,購入=1,registration=2,終了=3
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN); 
        this.getWindow().setFormat(PixelFormat.TRANSLUCENT);
		
		setContentView(R.layout.billing);
		
		packageName = getPackageName();
		prefs = new PurchasePrefs(this, packageName);
		
		// The model goes into the uuid query string, so it is URL-encoded as UTF-8; if encoding
		// fails it stays empty.
		String model = "";
		try {
			String encModel = Build.MODEL;
			model = URLEncoder.encode(encModel, "utf-8");
		} catch (UnsupportedEncodingException e) {
			// the model stays empty
		}
		deviceModel = model;
		
		timer = new TimeoutHandlerV3(this);
		
		uuid = prefs.getUuid();
		// Starting step: with no stored uuid it is 0; a uuid without a stored item code gives 1,
		// the purchase; when both are present it is 2, registering the earlier purchase.
		if (uuid.equals("") || uuid == null) {
			state = 0;
		} else {
			String itemCode = prefs.getBackup(); 
			if (itemCode.equals("") || itemCode == null) {
				state = 1;
			} else {
				state = 2;
			}
        }
		
		context = this;
		Intent intent = getIntent();
		// getStringExtra returns null when the SYRONOR_ITEM_ID extra is absent, and runStep calls
		// equals on itemId.
		itemId = intent.getStringExtra("SYRONOR_ITEM_ID");

		ApplicationInfo ai = null;
		try {
		    PackageManager pm = getPackageManager();
		    ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			finishWithResult("No public key");
		    e.printStackTrace();
		}
		// The billing public key is read from the manifest meta-data under android.publickey and
		// handed to BillingHelper.
		publicKey = ai.metaData.getString("android.publickey");
		
		// Create the helper
		billingHelper = new BillingHelper(this, publicKey);

		// enable debug logging
		billingHelper.debugLogging = true;
		
	    // Start setup. This is asynchronous and the specified listener
	    // will be called once setup completes.
		BillingHelper helper = billingHelper;
		SetupFinishedListener setupListener = new SetupFinishedListener(this);
		// Helper setup is done inline: it throws if the helper is already set up, then binds
		// InAppBillingService with a HelperServiceConnection that reports to
		// SetupFinishedListener.
		if (helper.setupDone) {
			throw new IllegalStateException("IAB helper is already set up.");
		}
		helper.logDebug();
		helper.serviceConnection = new HelperServiceConnection(helper, setupListener);
		helper.context.bindService(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"),
				helper.serviceConnection, Context.BIND_AUTO_CREATE);
	}
	
    @Override
    protected void onDestroy() {    	
        // The helper's connection is unbound by hand, and its service and purchase listener are
        // cleared before the reference is dropped.
        if (billingHelper != null) {
            BillingHelper helper = billingHelper;
            helper.logDebug();
            helper.setupDone = false;
            if (helper.serviceConnection != null) {
                helper.logDebug();
                if (helper.context != null) {
                    helper.context.unbindService(helper.serviceConnection);
                }
                helper.serviceConnection = null;
                helper.service = null;
                helper.purchaseListener = null;
            }
        }
        
		billingHelper = null;
		
		if (verifyTask!=null) {
			verifyTask.cancel(true);
			verifyTask = null;
		}

		super.onDestroy();
		// releaseResources runs after super.onDestroy and cancels any HTTP task, dialogs and timer
		// still left.
		releaseResources();
		System.gc();
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Back returns false without calling the superclass; every other key is consumed here and
    	// goes no further.
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
			return false;
		}
		return true;
    }
	
	@Override
	protected void onStart(){
		super.onStart();
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// The timer is only cancelled here, not nulled, so onResume can schedule it again.
		if (timer != null) timer.cancel();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resuming schedules the timer with no delay; once finishWithResult has released it,
		// resuming finishes with SUSPENSION instead.
		if (timer != null) {
			timer.schedule(0);
		} else {
			finishWithResult("SUSPENSION");
		}
	}
}
