/*
 * Tests the AppActivity methods the engine calls by reflection: app facts, vibration, opening
 * links, the text input dialog, the support dialog and its mail, the ad band and the legal notice.
 * The helpers run the main looper after each call or click so that posted UI work has happened
 * before the test reads dialogs or started intents.
 */
package syronor.mirageeclipse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static syronor.host.Engine.call;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import syronor.host.HostRunner;

@RunWith(HostRunner.class)
public class EngineServicesTest {
	AppActivity game;

	@Before
	public void startGame() {
		game = Robolectric.buildActivity(AppActivity.class).setup().get();
	}

	/**
	 * Idling first lets work posted by the preceding call run before the latest dialog is read.
	 */
	private static AlertDialog latestDialog() {
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	private static void click(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void factsForTheEngine() {
		assertEquals("mirageeclipse", call(game, "getAppCode"));
		assertEquals(0, call(game, "getMarketType"));
		assertEquals("1.0", call(game, "getVersionName"));
		assertEquals(game.getFilesDir().getAbsolutePath(), call(game, "getInternalDataPath"));
		assertNull(call(game, "getExternalDataPath"));
		// Under the host runner the app reports itself as cracked.
		assertTrue((Boolean) call(game, "isCrackedApp"));

		// True needs both the SO-01D model and navigationHidden set to NO; with the defaults it is
		// false.
		assertFalse((Boolean) call(game, "isNavigationHiddenNo"));
		ShadowBuild.setModel("SO-01D");
		game.getResources().getConfiguration().navigationHidden = Configuration.NAVIGATIONHIDDEN_NO;
		assertTrue((Boolean) call(game, "isNavigationHiddenNo"));

		call(game, "vibrate", 0.25f);
		// The engine passes seconds as a float: 0.25 becomes 250 milliseconds.
		assertEquals(250, shadowOf((Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

		assertTrue((Boolean) call(game, "openUri", "https://feedback.example/news"));
		Intent view = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://feedback.example/news", view.getDataString());
	}

	@Test
	public void inputDialogGivesTypedTextOnOkAndTheDefaultOnCancelOrBack() {
		String[] results = new String[3];
		// Each pass types "Ayla" over the default "Hero" and closes the dialog another way: OK,
		// Cancel or back. Only OK returns the typed text, which gives "Ayla Hero Hero".
		for (int way = 0; way < 3; way++) {
			call(game, "openInputDialog", "Name", "Hero");
			// checkInputDialogClosed is false while the dialog is open and true once it closes.
			assertFalse((Boolean) call(game, "checkInputDialogClosed"));
			AlertDialog dialog = latestDialog();
			((EditText) shadowOf(dialog).getView()).setText("Ayla");
			if (way == 0) {
				click(dialog, DialogInterface.BUTTON_POSITIVE);
			} else if (way == 1) {
				click(dialog, DialogInterface.BUTTON_NEGATIVE);
			} else {
				dialog.onBackPressed();
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertTrue((Boolean) call(game, "checkInputDialogClosed"));
			results[way] = (String) call(game, "getInputDialogResult");
		}
		assertEquals("Ayla Hero Hero", String.join(" ", results));
	}

	@Test
	public void supportDialogMailsAnInquiryAndOpensTheFaq() {
		call(game, "openContactAs", "INQ1");
		AlertDialog dialog = latestDialog();
		assertEquals(game.getString(R.string.sm_dialog_body), shadowOf(dialog).getMessage());
		assertEquals("FAQ", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText());

		// The positive button sends a mail. The subject ends with the app code. The body lists
		// Package, the AppID passed to openContactAs, Version, Device and OS, and ends with an
		// empty PurchaseID line.
		click(dialog, DialogInterface.BUTTON_POSITIVE);
		Intent mail = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:support@feedback.example", mail.getDataString());
		assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith(")mirageeclipse"));
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.startsWith(game.getString(R.string.sm_mail_body) + "Package:syronor.mirageeclipse\nAppID:INQ1\nVersion:1.0\nDevice:"));
		assertTrue(body, body.contains("\nOS:") && body.endsWith("\nPurchaseID:\n\n"));

		call(game, "openContactAs", "INQ1");
		// The neutral FAQ button opens the FAQ address from the string resources.
		click(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
		Intent faq = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, faq.getAction());
		assertEquals(game.getString(R.string.sm_faq_url), faq.getDataString());
	}

	@Test
	public void adViewShowsAtTheGravityHidesAndIsReleased() {
		call(game, "initAdvView");
		syronor.adv.AdvView ad = game.advView;
		// showAdvView places the band at the given gravity and sets advVisible.
		call(game, "showAdvView", Gravity.BOTTOM, 30);
		assertTrue(ad.isShown());
		assertTrue(game.advVisible);
		assertEquals(Gravity.BOTTOM, ((FrameLayout.LayoutParams) ad.getLayoutParams()).gravity);
		// getAdvViewHeight(true) is the band's height only while it is visible; with false it is
		// the height while a view exists, and 0 once it is released.
		assertEquals(ad.height, call(game, "getAdvViewHeight", true));

		call(game, "hideAdvView");
		assertEquals(View.GONE, ad.getVisibility());
		assertEquals(0, call(game, "getAdvViewHeight", true));
		assertEquals(ad.height, call(game, "getAdvViewHeight", false));

		// Release detaches the band from its parent and clears advView.
		call(game, "releaseAdvView");
		assertNull(game.advView);
		assertNull(ad.getParent());
		assertEquals(0, call(game, "getAdvViewHeight", false));
	}

	@Test
	public void legalNoticeShowsItsDialog() {
		// showASCT shows the legal notice dialog.
		call(game, "showASCT");
		assertTrue(latestDialog().isShowing());
	}
}
