/*
 * Tests launching. SyronorAuthActivity runs under the activation library's stub, which always
 * refuses. The tests also check how the launcher passes on uncaught exceptions and that
 * AppActivity creates its helpers.
 */
package syronor.mirageeclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import syronor.host.HostRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(HostRunner.class)
public class LaunchTest {

	@Test
	public void launcherUnderRefusingActivationStartsNoGameAndEndsOnBack() {
		ActivityController<SyronorAuthActivity> controller = Robolectric.buildActivity(SyronorAuthActivity.class).setup();
		SyronorAuthActivity activity = controller.get();

		// A refused activation starts no game and shows its dialog; only back ends the launcher.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertNotNull(ShadowDialog.getLatestDialog());
		assertFalse(activity.isFinishing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void launcherPassesUncaughtExceptionsOnOnceToTheHandlerItReplaces() {
		Thread.UncaughtExceptionHandler original = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> caught = new ArrayList<>();
		// A recording handler is installed first, and the original one is put back in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, ex) -> caught.add(ex));
		try {
			Robolectric.buildActivity(SyronorAuthActivity.class).setup();
			Robolectric.buildActivity(SyronorAuthActivity.class).setup();
			RuntimeException crash = new RuntimeException("crash");
			Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

			// Two launches still pass the exception on once, so the launcher doesn't wrap its own
			// handler twice.
			assertEquals(List.of(crash), caught);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(original);
		}
	}

	@Test
	public void gameScreenLoadsEngineAndCreatesItsHelpers() {
		AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

		// The helpers the game creates are a DownloadCallback for payments and a PurchaseCallback
		// for the item list.
		assertTrue(activity.paymentChecker instanceof DownloadCallback);
		assertTrue(activity.itemListCallback instanceof PurchaseCallback);
		assertNotNull(activity.itemMap);
	}
}
