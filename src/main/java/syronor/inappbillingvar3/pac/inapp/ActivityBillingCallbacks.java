/*
 * Turns billing-service callbacks into actions on the owning syronorBillingAct. Failed response
 * codes and purchase errors become fixed error strings passed to reportError, which finishes the
 * activity. A supported-billing answer either starts a purchase of the activity's itemId or
 * restores transactions. A successful notify result clears the busy flag. That flag is static
 * state on syronorBillingService: it is set when a purchase starts and cleared on user
 * cancellation or a successful notify. onBillingSupported starts a purchase only while it is
 * clear.
 */
package syronor.inappbillingvar3.pac.inapp;

final class ActivityBillingCallbacks extends BillingCallbacks {
    /**
     * Kept with its own type because the superclass stores it only as a plain Activity, and these
     * callbacks need its itemId, service, paused flag and reportError.
     */
    final syronorBillingAct activity;

    public ActivityBillingCallbacks(syronorBillingAct activity) {
        super(activity);
        this.activity = activity;
    }

	    @Override
	    public final void onServiceDisconnected() {	    	
	    	
	    }
    
	    @Override
	    public final void onResponseCode(ResponseCode responseCode) {
	    	// RESULT_OK causes no action here; every other code finishes the activity through
	    	// reportError with a fixed string.
	    	if( responseCode != ResponseCode.RESULT_OK )
	    	{
	    		if( responseCode == ResponseCode.RESULT_USER_CANCELED ){
	    			activity.reportError("BILLINGERROR_USER_CANCELED");
	    			// Among response codes, only user cancellation clears the busy flag, so a new
	    			// purchase can start later.
	    			syronorBillingService.setBusy(false);
	    		}	    		
	    		else if( responseCode == ResponseCode.RESULT_SERVICE_UNAVAILABLE ){
	    			activity.reportError("BILLINGERROR_RESULT_SERVICE_UNAVAILABLE");
	    		}	    			
	    		else if( responseCode == ResponseCode.RESULT_BILLING_UNAVAILABLE ){
	    			activity.reportError("BILLINGERROR_RESULT_BILLING_UNAVAILABLE");
	    		}	    			
	    		else if( responseCode == ResponseCode.RESULT_ITEM_UNAVAILABLE ){
	    			activity.reportError("BILLINGERROR_RESULT_ITEM_UNAVAILABLE");
	    		}	    			
	    		else if( responseCode == ResponseCode.RESULT_DEVELOPER_ERROR ){
	    			activity.reportError("BILLINGERROR_RESULT_DEVELOPER_ERROR");
	    		}	    			
	    		else if( responseCode == ResponseCode.RESULT_ERROR ){
	    			activity.reportError("BILLINGERROR_RESULT_ERROR");
	    		}
	    		else{
	    			activity.reportError("BILLINGERRORNOT_SERVER");
	    		}
	    	}    		
	    }
	
	    @Override
	    public final void onBillingSupported(boolean supported) {
	    	if (supported)
	    	{
	    		// A purchase starts only when none is busy and an item id was passed. Otherwise
	    		// the activity is marked paused, which lets onNotifyResult act, and past
	    		// transactions are restored instead.
	    		if (!syronorBillingService.getBusy() && !activity.itemId.equals("") && activity.itemId != null)
	    		{
	    			activity.service.purchaseItem(activity.itemId);
	    			syronorBillingService.setBusy(true);
	    			
	    		}
	    		else
	    		{
	    			//注文アイテムがない or スタックされている
	    			syronorBillingAct.markPaused(activity);
	    			activity.service.restoreTransactions();
	    		}
	    			
	    	}
	    	else	
	    		activity.reportError("BILLINGERROR_NOTSUPPORTED");
	    }

	    @Override
	    public final void onPurchaseError(ResponseCode responseCode) {
	    {
	    	if( responseCode != ResponseCode.RESULT_OK )
	    	{
	    		if( responseCode == ResponseCode.RESULT_USER_CANCELED ){
	    			activity.reportError("BILLINGERROR_USER_CANCELED");
		    		syronorBillingService.setBusy(false);
	    		}	    		
	    		else
	    			activity.reportError("BILLINGERRORNOT_SERVER");    			
	    	}    		
	    }
	    }

	    @Override
	    public final void onNotifyResult(boolean result) {
	    	// Results are ignored unless paused is true, which is set by onPause or by markPaused
	    	// in onBillingSupported.
	    	if (!activity.paused)
				return;
	    	if(result){
	    		syronorBillingService.setBusy(false);
	    		syronorBillingService.getNotification();
	    	}else{
	    		activity.reportError("BILLINGERROR_NOTREPUEST");
	    	}
	    }
	}
