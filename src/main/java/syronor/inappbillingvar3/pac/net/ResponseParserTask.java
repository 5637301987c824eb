/*
 * Parses an item list of comma-separated key=value=stock entries and reports the items with
 * positive stock to a BillingCallback. "ERR" or an empty reply goes to onError instead.
 */
package syronor.inappbillingvar3.pac.net;

import android.content.Context;

public final class ResponseParserTask extends HttpTask{
	final BillingCallback callback;
	public ResponseParserTask(BillingCallback callback,Context c,String s){
		super(c,s, false);
		this.callback = callback;
	}
	
	@Override
	public final void onResult(String s){
		if(s == null || s==""){//comFailure
			callback.onError("ACCESSERROR");
		}else if(s.equals("ERR")){
			//error
			callback.onError(s);
		}else{

			String[] spl = s.split(",",0);
			BillingCallback cb = callback;
			int len = spl.length;
			int newlen = 0;
			boolean fin;
			
			String[] itemKey = new String[len];
			int[] itemValue = new int[len];
			int[] itemStock = new int[len];
			
			String[] allItemKey = new String[len];
			int[] allItemValue = new int[len];
			int[] allItemStock = new int[len];

			// For example, "a=100=3,b=200=0,c" keeps only a and calls onItemsResult(1,
			// [a,null,null], [3,0,0]), passing stocks rather than values. Entries without exactly
			// three parts are skipped, and a non-numeric part throws NumberFormatException.
			for(int i=0;i<len;i++){
				String[] spl2 = spl[i].split("=",0);

				if(spl2.length == 3){
					if(Integer.parseInt(spl2[2]) > 0){
							itemKey[newlen] = spl2[0];
							itemValue[newlen] = Integer.parseInt(spl2[1]);
							itemStock[newlen] = Integer.parseInt(spl2[2]);
							newlen++;
					}
					allItemKey[i] = spl2[0];
					allItemValue[i] = Integer.parseInt(spl2[1]);
					allItemStock[i] = Integer.parseInt(spl2[2]);
				}
			}
			fin = true;
			// A list with no item in stock is reported as an access error.
			if(newlen == 0){fin = false;}
			
			if(fin){
				cb.onItemsResult(newlen,itemKey,itemStock);
			}else{
				cb.onError("ACCESSERROR");
			}
		}	
	}
}
