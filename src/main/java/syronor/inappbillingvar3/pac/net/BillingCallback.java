/*
 * Base callback for item-list requests: it holds the activity, its package name and a task, with
 * empty hooks for subclasses.
 */
package syronor.inappbillingvar3.pac.net;

import android.app.Activity;

public class BillingCallback {
	public String packageName;
	public Activity activity;
	public HttpTask task;
	public BillingCallback(Activity a){
		activity = a;
		packageName = activity.getPackageName();
	}
	public void onItemsResult(int count,String item[],int num[]){
		
	}
	public void onError(String str){
		
	}
}
