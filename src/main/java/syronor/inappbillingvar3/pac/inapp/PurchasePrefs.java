/*
 * Stores billing records as comma-joined strings in a private SharedPreferences file named by
 * ssid. Reads go through prefs and writes through one editor created in the constructor.
 * saveRecord appends an entry to the backup, day and notify strings and also keeps a separate
 * notify history capped at the newest 20 ids. Each setter commits before returning, so its write
 * is persisted synchronously.
 */
package syronor.inappbillingvar3.pac.inapp;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Wraps the SharedPreferences that store the billing records.
 *
 */


public final class PurchasePrefs {

    SharedPreferences prefs;
    SharedPreferences.Editor editor;

    /**
     * The single editor is shared by every writer, and each method commits its own puts.
     */
    public PurchasePrefs(Context ctx, String ssid) {
        prefs = ctx.getSharedPreferences(ssid, Context.MODE_PRIVATE);
        editor = prefs.edit();
    }
    
    /**
     * Appends the id to the stored history. When more than 20 comma-separated entries result, it
     * drops the oldest from the front: with 23 entries, delcnt is 3, so three passes each cut the
     * string after its first comma, leaving the last 20.
     */
    private void trimNotifyHistory(String inNotifyStr){
    	String strOldNotify = this.getOldNotify();
    	String strNotify; 
    	if (!strOldNotify.equals("") && strOldNotify != null) {
        	strNotify = strOldNotify + "," + inNotifyStr;
        } else {
        	strNotify = inNotifyStr;
        }
    	
    	String[] notifies = strNotify.split(",");
		int cnt = notifies.length;
		
		//20件以下ならトリミングする必要なし
		String sPrev = strNotify;
		if (cnt > 20){
			int delcnt = cnt - 20;//若番→delcnt個を切り捨てる
			for(int i = 0; i< delcnt; i++){
				int nPos = sPrev.indexOf(",");
				sPrev = sPrev.substring(nPos + 1);
			}	
		}
		editor.putString("SYRONOR_OLDNOTIFY", sPrev);
		editor.commit();
    }
    
    public final String getUuid() {
        return prefs.getString("SYRONOR_UUID", "");
    }

    public final void setUuid(String inStr) {
    	editor.putString("SYRONOR_UUID", inStr);
        editor.commit();
    }
    
    public final void saveRecord(String inData, String inDate, String inNotify) {
    	String strData = this.getBackup();
    	// An empty stored backup starts a new list rather than one with a leading comma.
    	if (!strData.equals("") && strData != null) {
    		strData += "," + inData;
        } else {
        	strData = "" + inData;
        }
    	
    	String strDay = this.getDay();
    	if (!strDay.equals("") && strDay != null) {
    		strDay += "," + inDate;
        } else {
        	strDay = inDate;
        }
    	
    	String strNotify = this.getDay();
    	if (!strNotify.equals("") && strNotify != null) {
    		strNotify += "," + inNotify;
        } else {
        	strNotify = inNotify;
        }
    	
    	//20件以上ストアされているなら古い方から削除
    	if (inNotify != null)
			trimNotifyHistory(inNotify);
    	
    	editor.putString("SYRONOR_BACKUP", strData);
    	editor.putString("SYRONOR_DAY", strDay);
    	editor.putString("SYRONOR_NOTIFY", strNotify);
        editor.commit();
    }
    
    public final void setFlag(boolean inFlag)
    {
    	editor.putBoolean("SYRONOR_FALG", inFlag);
        editor.commit();
    }
    
    public final String getBackup() {
        return prefs.getString("SYRONOR_BACKUP", "");
    }
    
    public final String getDay() {
        return prefs.getString("SYRONOR_DAY", "");
    }
    
    public final String getOldNotify() {
        return prefs.getString("SYRONOR_OLDNOTIFY", "");
    }

    /**
     * Clears only the three record strings; the uuid, the flag and the old-notify history keep
     * their values.
     */
    public final void clearRecords() {
    	editor.putString("SYRONOR_BACKUP", "");
    	editor.putString("SYRONOR_DAY", "");
    	editor.putString("SYRONOR_NOTIFY", "");
    	editor.commit();
    }
    
    //DLDATA
    public final String getDownloadData() {
    	return prefs.getString("DLDATA", "");
    }
}
