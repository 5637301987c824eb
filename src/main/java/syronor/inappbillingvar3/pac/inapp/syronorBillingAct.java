/*
 * Runs a purchase flow as a step machine. onCreate picks a starting step from the stored uuid and
 * item code. advanceStep then either requests a uuid from the server (step 0) or asks the billing
 * service whether billing is supported (step 1). Server replies arrive in onResponse: a 32-byte
 * reply is stored as the uuid and moves the flow to step 1, and a step 2 reply is the answer to
 * the payment registration that startPaymentRegistration posts. finishWithResponse is the exit
 * used by every error and completion path shown here; it releases resources and returns a RESPONS
 * extra to the caller.
 */
package syronor.inappbillingvar3.pac.inapp;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import syronor.inappbillingvar3.pac.net.HttpTask;
import syronor.mirageeclipse.AppActivity;
import syronor.mirageeclipse.R;

public class syronorBillingAct extends Activity
{
	/**
	 * Set by onPause and markPaused and reset only in onCreate;
	 * ActivityBillingCallbacks.onNotifyResult acts only while it is true.
	 */
	boolean paused;
	
	syronorBillingService service;
	private ActivityBillingCallbacks billingCallbacks;
	public PollingHandler timeoutHandler;
	
	ProgressDialog progressDialog;
	AlertDialog alertDialog;
	private HttpTask task;
	
	private String token;
	String packageName;
	String deviceModel;	
	String itemId;
	
	/**
	 * step==0: fetch the user id from the server
	 * step==1: check whether billing is supported
	 * step==2: register the payment on the server
	 * step==3: finished
	 */
	private int step = 0;
	
	/**
	 * Static so that the callbacks can set the flag on a given instance when no item is to be
	 * bought.
	 */
	static void markPaused(syronorBillingAct anInstance) {
		anInstance.paused = true; 
	}
	
	    @Override
	    public void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        step = 0;
	        paused = false;
	    	
	        // Setting Main Content of this Application
	        requestWindowFeature(Window.FEATURE_NO_TITLE);        
	        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);        	        
	        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);        	         
	        getWindow().setFormat(PixelFormat.TRANSLUCENT);
	        setContentView(R.layout.billing);
	    
	        // Setting itemId, packageName;
	        itemId = getIntent().getStringExtra("SYRONOR_ITEM_ID");
	        packageName = getPackageName();
	        // Falls back to an empty model name if UTF-8 encoding fails, so the uuid request still
	        // carries a dev parameter.
	        String strEncoded = "";
		    try { 
		    	strEncoded = URLEncoder.encode(Build.MODEL,"utf-8"); 
		    }catch (UnsupportedEncodingException e) { 
		    	// keep the empty model name
		    }
		    deviceModel = strEncoded;
		    
		    // Setting some instances
		    service = new syronorBillingService();
		    service.init(this);
		    billingCallbacks = new ActivityBillingCallbacks(this);
		    timeoutHandler = new PollingHandler(this);
		    // Registered here as well as in onStart so that response codes arriving during
		    // creation reach this activity.
		    BillingDispatcher.handler = billingCallbacks;
		    
		    token = syronorBillingService.getUuid();
		    // No stored uuid means the user must be registered first. With a uuid, a stored item
		    // code selects step 2, for which advanceStep has no case, so nothing is sent from
		    // here.
		    if (token.equals("") || token == null)
		    {
		    	// Needs register user
		    	step = 0;
		    }
		    else
		    {
		    	String itemcode = syronorBillingService.getItemCode();
		    	if (itemcode.equals("") || itemcode == null)// No registered payment 
		    		step = 1;
		    	else
		    		step = 2;
		    }
		    
		    advanceStep();
	    }
	    
	    @Override
		protected void onDestroy() {
	        super.onDestroy();
	        releaseResources();
	        System.gc();
	    }
	    
	    @Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {
	        boolean ret = true;
	        // Reports the back key as unhandled and every other key, search included, as handled.
	        switch(keyCode) {
	            // Search Button Process
	            case KeyEvent.KEYCODE_SEARCH:
	                break;
	            // Back Button Process
	            case KeyEvent.KEYCODE_BACK:                
	            	ret = false;
	                break;
	        }
	        return ret;
	    }
	    
	    @Override
		protected void onPause() {
	        // Cancels the poller while the activity is hidden; onResume restarts it at once with a
	        // zero delay.
	        paused = true;
	        super.onPause();
	        if (timeoutHandler != null) {
	            timeoutHandler.cancel();
	        }
	    }
	    
	    @Override
		protected void onRestart() {
	        super.onRestart();
	        return;
	    }
	    
	    @Override
		protected void onResume() {
	        super.onResume();
	        if (timeoutHandler != null) {
	            timeoutHandler.schedule(0);
	        }
	        else {
	           	// timeoutHandler is null only after releaseResources has run, so resuming then
	           	// ends the flow with SUSPENSION.
	           	finishWithResponse("SUSPENSION");
	        }    
	    }

	    @Override
		protected void onStart() {
	        super.onStart();
	    	BillingDispatcher.handler = billingCallbacks;
	        return;
	    }
	    
	    @Override
		protected void onStop() {
	        super.onStop();
	    	// While unregistered, BillingDispatcher.dispatch drops response codes, so a stopped
	    	// activity receives none.
	    	BillingDispatcher.handler = null;
	        return;
	    }
	    
	/**
	 * Releases the running task, the dialogs, the poller and the service.
	 */
	private void releaseResources()
	{
        // The task, dialogs and poller are nulled after release, so a second call
        // (finishWithResponse followed by onDestroy) skips them.
        if (task != null)
		{
			task.cancelTask();
	    	task = null;
		}
        
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
	    if (alertDialog != null) {
            alertDialog.dismiss();
            alertDialog = null;
        }
	    
		if (timeoutHandler != null)
		{
	        timeoutHandler.cancel();
	        timeoutHandler = null;
		}
	    
		if (service != null) {
            service.shutdown();
        }
	}
	
	private void finishWithResponse(String msg)
	{
		releaseResources();
		// Step 3 has no case in advanceStep or onResponse, so later calls to either do nothing.
		step = 3;
		Intent i = new Intent(getApplicationContext(), AppActivity.class);
        i.putExtra("RESPONS",msg);
        setResult(RESULT_OK,i);
        finish();
	}
	
	private void advanceStep()
	{
		switch (step)
		{
			case 0:
			{
				// The query carries the package name as is and the device model URL-encoded in
				// onCreate.
				String strParams = "?" + "pname=" + packageName + "&dev=" + deviceModel;
				String src = "http://api.shop.example/app/item/getuuid.php" + strParams;
		        
		        // Cancels any earlier request so that only one task delivers to onResponse.
		        if (task != null) {
		            task.cancelTask();
		            task = null;
		        }

		        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		        NetworkInfo ni = cm.getActiveNetworkInfo(); 
		        
		        // Without a connected active network, the flow ends with NOTACCESS instead of
		        // sending the request.
		        if (ni != null && ni.isConnected())
		        {
		            task = new PlainBillingTask(this, this, src);
		            task.execute("start");
		        }
		        else
		        {
		        	finishWithResponse("NOTACCESS");
		        }
			}
			break;
			case 1:
			{
				service.checkBillingSupported();
			}
			break;
		}
	}
	
	/**
	 * Clears the busy flag so a later purchase is not blocked, then ends with NOTPAY when no item
	 * was requested and TIMEOUT otherwise.
	 */
	public final void onTimeout() {
		syronorBillingService.setBusy(false);
		
		//TIMEOUT
		if (itemId.equals("")) {
			finishWithResponse("NOTPAY");
		}
		else
		{
			finishWithResponse("TIMEOUT");
		}
	}
	
	public final void onResponse(final String result)
	{
		switch (step)
		{
			case 0:
				// A reply is accepted as the uuid only when it encodes to exactly 32 bytes in the
				// platform charset. Any other non-empty reply is returned to the caller as the
				// response.
				if (result.getBytes().length == 32)
	        	{
					syronorBillingService.setUuid(result);
					token = result.toString();
					step = 1;
	        	}
		        else
		        {
		        	if (result.equals("") || result == null)
		        	{
						finishWithResponse("ACCESSERROR");
					}
					else
					{
						finishWithResponse(result);
					}
		        }
			break;
			case 2:
				
				// Set before checking the reply so that advanceStep below does nothing for any
				// outcome.
				step = 3;
				if (result.equals("OK"))
	        	{
					// Only an exact OK reply clears the stored billing state before finishing with
					// RESULT.
					syronorBillingService.clearState();
					finishWithResponse("RESULT");
				}
		        else
		        {
		        	if (result.equals("") || result == null)
		        	{
						finishWithResponse("ACCESSERROR");
					}
					else
					{
						finishWithResponse(result);
					}
		        }
			break;
		}
		// After a successful step 0 this runs step 1, the billing-support check. After
		// finishWithResponse the step is 3, so nothing runs.
		advanceStep();
	}
	
	public final void startPaymentRegistration() {		
		
		String strPid = syronorBillingService.getItemCode();
		String strPay = syronorBillingService.getDataString();
		
	    // Nothing is sent, and the poller keeps running, when no item code is stored.
	    if (strPid.equals("") == false)
	    {   
	    	// Stops the poller while the registration request is in flight.
	    	if (timeoutHandler != null)
	    		timeoutHandler.cancel();	    	
	    	
	        step = 2;
	        String strToken = token;
			if (task != null) {
	            task.cancelTask();
	            task = null;
	        }
	        
	        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
	        NetworkInfo ni = cm.getActiveNetworkInfo(); 
	        
	        if (ni != null && ni.isConnected())
	        {
	            task = new SignedBillingTask(this, this, "http://api.shop.example/app/item/paymentreg.php");
	            // Sends the stored uuid, the item code, the stored data string as time, and the
	            // package name.
	            task.addParam("u_id", strToken);
	            task.addParam("item_code", strPid);
	            task.addParam("time", strPay);
	            task.addParam("pname", packageName);
	            
	            task.execute("start");
	        }
	        else
	        {
	        	finishWithResponse("NOTACCESS");
	        }
	    }
	}
	
	/**
	 * Ends the activity with the message as its RESPONS extra.
	 */
	public final void reportError(String msg) {
		finishWithResponse(msg);
	}

}
