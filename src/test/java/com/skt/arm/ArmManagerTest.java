/*
 * Binds a manager to a refusing fake service and checks that the app id is sent once and that the
 * stored result is the refused code.
 */
package com.skt.arm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import syronor.host.HostRunner;
import syronor.host.RefusingArmService;
import syronor.host.Wait;

@RunWith(HostRunner.class)
public class ArmManagerTest {

	@Test
	public void checkAgainstTheRefusingServiceEndsRefused() {
		RefusingArmService service = RefusingArmService.install(RuntimeEnvironment.getApplication());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		int[] finished = new int[1];
		// The subclass counts onServiceFinished calls so the test knows when the check ended.
		ArmManager manager = new ArmManager(activity, "APP0001") {
			@Override
			protected void onServiceFinished() {
				finished[0]++;
			}
		};

		assertTrue(manager.start());
		// Runs the main looper until the callback fires.
		Wait.until(() -> finished[0] > 0);

		assertEquals(Arrays.asList("APP0001"), service.requests);
		assertEquals(20, manager.resultCode);
	}
}
