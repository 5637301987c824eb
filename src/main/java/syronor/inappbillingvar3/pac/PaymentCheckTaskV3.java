/*
 * Parses the reply the same way as PaymentCheckTask, but reports to a PaymentCheckerV3: a code
 * first, then optional DATAOK1 and DATAOK2 fields.
 */
package syronor.inappbillingvar3.pac;

import android.content.Context;

import syronor.inappbillingvar3.pac.net.HttpTask;

final class PaymentCheckTaskV3 extends HttpTask{
	final PaymentCheckerV3 owner;
	PaymentCheckTaskV3(PaymentCheckerV3 p,Context c,String s){
		super(c,s, false);
		owner = p;
	}
	
	@Override
	public final void onResult(String s){
		new StringBuilder("http res: "+s);
		String[] spool = s.split(":",0);
		String item1="",item2="";
		int rcode;
		boolean dataOk = true;
		rcode = owner.parseCode(spool[0]);
		if(rcode != -1){

			// A bare code such as "0" passes with both items empty, and fields past the third are
			// never read.
			if(spool.length > 1){
				if(spool[1].indexOf("DATAOK1")!=-1){
					item1 = spool[1];
					if(spool.length > 2){
						if(spool[2].indexOf("DATAOK2")!=-1){
							item2 = spool[2];
						}else{
							// A third field without DATAOK2 rejects the reply even though item1
							// was already set.
							dataOk=false;owner.reportError(s);//failure
						}
					}
				}else if(spool[1].indexOf("DATAOK2")!=-1){
					item2 = spool[1];
				}else{
					dataOk=false;owner.reportError(s);//failure
				}
			}

		}else
		{//failure
			dataOk=false;
			owner.reportError(s);
		}
		if(dataOk){
			owner.onResult(rcode, item1, item2);
		}
	}
}
