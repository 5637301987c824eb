/*
 * Handles the reply to a uuid request for PaymentCheckerV3. A 32-byte reply is stored as the uuid
 * and billing is launched, an empty one is reported as ACCESSERROR, and anything else is reported
 * as received.
 */
package syronor.inappbillingvar3.pac;

import android.content.Context;

import syronor.inappbillingvar3.pac.inapp.PurchasePrefs;
import syronor.inappbillingvar3.pac.net.HttpTask;

final class UuidFetchTask extends HttpTask{
	final PaymentCheckerV3 owner;
	UuidFetchTask(PaymentCheckerV3 p,Context c,String s){
		super(c,s, false);
		owner = p;
	}
	
	@Override
	public final void onResult(String s){
		// The length is counted in bytes of the default charset, not in characters.
		int p= s.getBytes().length;
		if(p == 32){//a 32-byte uuid was received
			PurchasePrefs sp = new PurchasePrefs(owner.activity,owner.packageName2);
			sp.setUuid(s.toString());
			owner.launchBilling();
		}else if(s.equals("") || s == null) {//comFailure
			owner.reportError("ACCESSERROR");
		}else{//comFailure
			owner.reportError(s);
		}
	}
}
