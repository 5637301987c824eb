/*
 * Extends PaymentChecker but keeps its own copies of the key, paid flag, item id and package name,
 * and overrides every public method, so these methods never use the inherited fields. Unlike the
 * base class, an empty stored uuid does not open billing directly. Instead it requests a new uuid
 * from the server, sending the URL-encoded device model, and UuidFetchTask saves that uuid and
 * then calls launchBilling. A stored uuid leads to a PaymentCheckTaskV3, whose reply returns
 * through onResult or reportError.
 */
package syronor.inappbillingvar3.pac;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import syronor.inappbillingvar3.pac.inapp.PurchasePrefs;
import syronor.inappbillingvar3.pac.inapp.syronorBillingV3Act;
import syronor.inappbillingvar3.pac.net.HttpTask;

public class PaymentCheckerV3 extends PaymentChecker{
	/**
	 * This is public, and packageName2 is package-visible, because UuidFetchTask reads both to
	 * store the fetched uuid.
	 */
	public Activity activity;
	private String productKey2;
	private boolean paid2;
	public String itemId2 = "";

	private HttpTask checkTask2;
	private HttpTask uuidTask;
	
	String packageName2;
	
	public PaymentCheckerV3(Activity a, String skey) {
		super(a,skey);
		activity = a; 
		paid2 = true;
		productKey2 = skey;
		
		packageName2 = activity.getPackageName();
	}
	
	@Override
	public final void onResult(int p,String item1,String item2){
		String lm = "pay result:p-"+Integer.toString(p)+",item1-"+item1+",item2-"+item2;
		
		// Uses the same toggle as the base class: the first matching reply opens billing and the
		// second calls onComplete, while other replies adopt item1 as the key and go to onFailure.
		if(p == 0 && item1.equals(productKey2) && item2.equals("")){
			if(paid2){
				paid2=false;
				launchBilling();
			}else{
				paid2=true;
				onComplete();
			}
		}else{
			//entire item case
			productKey2 = item1;
			item1.split(",",0);
			item2.split(",",0);
			paid2=true;
			onFailure(p, item1);
		}
	}
	
	@Override
	public void onComplete(){
		
	}
	@Override
	public void onFailure(int p,String str){
		
	}
	@Override
	public void onError(String errmsg){
		
	}
	@Override
	public final void startCheck(){

		if(checkTask2 != null){
			checkTask2.cancelTask();
			checkTask2 = null;
		}
		
		PurchasePrefs sp = new PurchasePrefs(activity,packageName2);
		
		String uuid = sp.getUuid();
		
		String checkUrl = "http://billing.example/app/item/paymentcheck.php?"+"pname="+packageName2+"&u_id="+uuid;
		
		ConnectivityManager cm = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		
		if(ni != null && ni.isConnected()){

			if(uuid.equals("")){
				String lg= "";
				try {
					// The model is URL-encoded for the query, so spaces become "+"; if utf-8 is
					// refused, the dev parameter is sent empty.
					lg = URLEncoder.encode(Build.MODEL,"utf-8");
				} catch (UnsupportedEncodingException e2) {
					new StringBuilder(""+e2);
				}
				String uuidUrl = "http://billing.example/app/item/getuuid.php?"+"pname="+packageName2
						+"&dev="+lg;
				// Any earlier uuid request is cancelled and dropped before a new one starts.
				if(uuidTask != null){
					uuidTask.cancelTask();uuidTask = null;
				}
				
				ConnectivityManager cm2 = (ConnectivityManager)activity.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo ni2 = cm2.getActiveNetworkInfo();
				
				if(ni2 != null && ni2.isConnected()){
					//fetch a new uuid
					uuidTask = new UuidFetchTask(this,activity,uuidUrl);
					uuidTask.execute("start");
				}else{
					reportError("NOTACCESS");
				}
			}else{
				new StringBuilder("uid is not empty: "+uuid);
				checkTask2 = new PaymentCheckTaskV3(this,activity,checkUrl);
				checkTask2.execute("start");
			}

		}else{//not connect
			reportError("NOTACCESS");
		}
	}
	
	@Override
	public final void startCheckFor(String pid){
		
		// The id is carried to the billing activity as the SYRONOR_ITEM_ID extra.
		itemId2 = pid;
		startCheck();
	}

	@Override
	public final int parseCode(String str){
		int rcode = -1;
		try{
			rcode = Integer.parseInt(str);
		}catch(NumberFormatException e){
			
		}
		return rcode;
	}

	@Override
	public final void launchBilling(){
		//launch billing
		Intent intent = new Intent(activity.getApplicationContext(),syronorBillingV3Act.class);
		intent.putExtra("SYRONOR_ITEM_ID", itemId2);
		activity.startActivityForResult(intent, 0);
	}

	@Override
	public final void reportError(String str){
		//failure
		paid2=true;
		onError(str);
	}
}
