package syronor.inappbillingvar3.pac.inapp;

import android.os.Handler;
import android.os.Message;

/**
 * Ticks once a second, polling the billing activity and reporting
 * when the tick limit is passed.
 *
 */

public final class TimeoutHandlerV3 extends Handler {

	final syronorBillingV3Act activity;
	int ticks = 0;
	
    public TimeoutHandlerV3(syronorBillingV3Act activity) {
        this.activity = activity;
    }

    /** Cancels the pending tick. */
    public final void cancel() {
        removeMessages(0);
    }

    /** Schedules the next tick after the given delay. */
    public final void schedule(long up) {
        removeMessages(0);

        sendMessageDelayed(obtainMessage(0), up);
    }

    @Override
    public final void handleMessage(final Message msg) {
    	ticks += 1;
    	activity.registerAccess();
    	if (ticks > 30)
    	{
    		activity.onPaymentCheckDone();
    	}
        
    	schedule(1000);
    }
}
