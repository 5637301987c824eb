package syronor.inappbillingvar3.pac.inapp;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentSender;

import com.Morthis;

import java.lang.reflect.Method;

/**
 * Receives in-app billing feedback for an {@link Activity} and launches
 * purchase intents through it.
 * 
 */


public abstract class BillingCallbacks {
	   
    private static final Class[] START_SENDER_PARAMS = {
        IntentSender.class, Intent.class, int.class, int.class, int.class
    };
    
/**
 * Called with whether in-app billing is supported.
 *
 * @param supported true if the in-app billing API is supported
 */
public abstract void onBillingSupported(boolean supported);


/**
 * Called when a purchase request fails.
 *
 * @param errorCode the response code indicating failure
 */
public abstract void onPurchaseError(ResponseCode errorCode);

	/**
	 * Called when the billing service is disconnected.
	 */
	public abstract void onServiceDisconnected();
	    
/**
 * Called with the response code of a billing request.
 * 
 * @param responseCode the response code of the request
 */
public abstract void onResponseCode(ResponseCode responseCode);

    /**
 * Called with the result of a purchase notification request.
 * 
 * @param result whether the request succeeded
 */
public abstract void onNotifyResult(boolean result);
    

    private final Activity activity;
    private Method startIntentSenderMethod;
    private Object[] startArgs = new Object[5];

    public BillingCallbacks(Activity activity) {
        this.activity = activity;
        try {
            startIntentSenderMethod = this.activity.getClass().getMethod(
                    "startIntentSender", START_SENDER_PARAMS);
        } catch (SecurityException e) {
            startIntentSenderMethod = null;
        } catch (NoSuchMethodException e) {
            startIntentSenderMethod = null;
        }
    }

    final void launchIntent(PendingIntent pendingIntent,
            Intent fillintent) {
        if (startIntentSenderMethod != null) {
            try {
                startArgs[0] = pendingIntent.getIntentSender();
                startArgs[1] = fillintent;
                startArgs[2] = 0;
                startArgs[3] = 0;
                startArgs[4] = 0;
                Morthis.invokeHook(startIntentSenderMethod,activity, startArgs);
            } catch (Exception e) {
            }
        } else {
            try {
                pendingIntent.send(activity, 0, fillintent);
            } catch (PendingIntent.CanceledException e) {
            }
        }
    }
}
