/*
 * Checks with a billing server whether this install has paid, and opens the billing activity when
 * needed. startCheck cancels any running check and reads the stored uuid. If a network is
 * connected, it either launches billing at once when the uuid is empty, or starts a
 * PaymentCheckTask whose parsed reply comes back through onResult or reportError. onComplete,
 * onFailure and onError are empty hooks for subclasses.
 */
package syronor.inappbillingvar3.pac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import syronor.inappbillingvar3.pac.inapp.PurchasePrefs;
import syronor.inappbillingvar3.pac.inapp.syronorBillingAct;
import syronor.inappbillingvar3.pac.net.HttpTask;

public class PaymentChecker {
	private Activity activity;
	private String productKey;
	/**
	 * Starts true; one matching reply flips it to false and opens billing, and the next flips it
	 * back and calls onComplete.
	 */
	private boolean paid;
	private String itemId = "";
	
	private HttpTask checkTask;
	
	private String packageName;
	
	public PaymentChecker(Activity a, String skey){
		activity = a; 
		paid = true;
		productKey = skey;
		
		packageName = activity.getPackageName();
	}
	
	public void onResult(int p,String item1,String item2){
		// A match means code 0, item1 equal to the key and no item2; any other reply replaces
		// productKey with item1 and goes to onFailure.
		if(p == 0 && item1.equals(productKey) && item2.equals("")){
			if(paid){
				paid=false;
				launchBilling();
			}else{
				paid=true;
				onComplete();
			}
		}else{
			//entire item case
			productKey = item1;
			String [] strProductKey,strProductId;
			strProductKey = item1.split(",",0);
			strProductId = item2.split(",",0);
			paid=true;
			onFailure(p, item1);
		}
	}
	
	public void onComplete(){
		
	}
	public void onFailure(int p,String str){
		
	}
	public void onError(String errmsg){
		
	}
	public void startCheck(){

		if(checkTask != null){
			checkTask.cancelTask();
			checkTask = null;
		}
		
		PurchasePrefs sp = new PurchasePrefs(activity,packageName);
		
		String uuid = sp.getUuid();
		
		String checkUrl = "http://billing.example/app/item/paymentcheck.php?"+"pname="+packageName
    			+"&u_id="+uuid;
		
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		
		if(ni != null && ni.isConnected()){

			if(uuid.equals("")){
				paid = false;launchBilling();
			}else{
				checkTask = new PaymentCheckTask(this,activity,checkUrl);
				checkTask.execute("start");
			}

		}else{//not connect
			reportError("NOTACCESS");
		}
	}
	
	public void startCheckFor(String pid){
		itemId = pid;
		startCheck();
	}
	
	public void launchBilling(){
		//launch billing
		Intent intent = new Intent(activity.getApplicationContext(),syronorBillingAct.class);
		intent.putExtra("SYRONOR_ITEM_ID", itemId);
		activity.startActivityForResult(intent, 0);
	}
	/**
	 * Non-numeric text yields -1, so "0" gives 0 but "OK" gives -1, which the tasks treat as
	 * failure.
	 */
	public int parseCode(String str){
		int rcode = -1;
		try{
			rcode = Integer.parseInt(str);
		}catch(NumberFormatException e){
			
		}
		return rcode;
	}
	/**
	 * Resetting paid means a later matching reply opens billing again rather than completing.
	 */
	public void reportError(String str){
		//failure
		paid=true;
		onError(str);
	}
}
