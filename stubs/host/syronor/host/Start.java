/*
 * Starts the app on its host, Robolectric: the launcher, which runs the licence check, then the
 * game screen behind that check, and prints what each shows. Run by the README's start command.
 */
package syronor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import syronor.mirageeclipse.AppActivity;
import syronor.mirageeclipse.SyronorAuthActivity;

@RunWith(HostRunner.class)
public class Start {

	@Test
	public void start() {
		SyronorAuthActivity launcher = Robolectric.buildActivity(SyronorAuthActivity.class).setup().get();
		System.out.println("Launcher: " + launcher.getTitle());
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		System.out.println("  dialog: " + (dialog == null ? "none" : shadowOf(dialog).getMessage()));
		Intent next = shadowOf(launcher).getNextStartedActivity();
		System.out.println("  started: " + (next == null ? "nothing" : next.getComponent().getClassName()));

		Activity game = Robolectric.buildActivity(AppActivity.class).setup().get();
		System.out.println("Game screen: " + game.getClass().getName() + (game.isFinishing() ? " (finishing)" : " (running)"));
		print(game.getWindow().getDecorView(), "  ");
	}

	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getSimpleName() + (view.isShown() ? "" : " (hidden)"));
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}
