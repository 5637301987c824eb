package syronor.inappbillingvar3.pac.inapp;

/**
 * Holds the currently registered {@link BillingCallbacks} and forwards
 * response codes to them.
 * 
 */
public final class BillingDispatcher {

    /**
     * Callbacks of the active billing activity, or null when none is registered.
     */
    static BillingCallbacks handler;
	
	/**
	 * Forwards a response code to the registered callbacks, if any.
	 *
	 * @param responseCode the response code to forward
	 */
	public static void dispatch(ResponseCode responseCode){
		if (handler != null) {
	        handler.onResponseCode(responseCode);
		}		
	}
	
}
