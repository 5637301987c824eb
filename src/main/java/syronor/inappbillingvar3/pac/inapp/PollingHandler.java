/*
 * Main-thread timer that calls startPaymentRegistration on the activity each time message 0 fires
 * and then queues the next tick one second later. schedule removes any queued tick first, so at
 * most one is pending. ticks is never reset, so from the 31st tick on, onTimeout also runs on
 * every tick until cancel is called.
 */
package syronor.inappbillingvar3.pac.inapp;

import android.os.Handler;
import android.os.Message;

public final class PollingHandler extends Handler {
    final syronorBillingAct activity;
    int ticks = 0;
    
    public PollingHandler(syronorBillingAct activity) {
        this.activity = activity;
    }
    
    public final void cancel() {
        removeMessages(0);
    }

    public final void schedule(long delay) {
        removeMessages(0);
        sendMessageDelayed(obtainMessage(0), delay);
    }
    
    @Override
    public final void handleMessage(Message msg) {
        ticks++;
        activity.startPaymentRegistration();
        if (ticks > 30) activity.onTimeout();
        schedule(1000);
    }
}
