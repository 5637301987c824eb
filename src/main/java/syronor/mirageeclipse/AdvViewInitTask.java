/*
 * Runnable that creates the activity's ad view only when none exists yet, choosing its language
 * from the default locale.
 */
package syronor.mirageeclipse;

import java.util.Locale;

import syronor.adv.AdvView;

final class AdvViewInitTask implements Runnable {
    final AppActivity activity;

    AdvViewInitTask(AppActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        if (this.activity.advView == null) {
            Locale loc = Locale.getDefault();
            // Locale.JAPAN or plain Locale.JAPANESE gives "ja"; any other locale, such as
            // Locale.US, gives "en".
            String lang = (loc.equals(Locale.JAPAN) || loc.equals(Locale.JAPANESE)) ? "ja" : "en";
            this.activity.advView = new AdvView(this.activity, lang);
        }
    }
}
