/*
 * Stand-in for the ARM licence service, bound through Robolectric's service binding for the
 * intent that ArmManager binds. It always refuses: no app is licensed here.
 */
package syronor.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;

import com.skt.arm.service.ArmService;

import java.util.ArrayList;
import java.util.List;

public final class RefusingArmService extends Binder implements ArmService {
	public static final int NOT_LICENSED = 0;
	public final List<String> requests = new ArrayList<>();

	public static RefusingArmService install(Application app) {
		RefusingArmService service = new RefusingArmService();
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.skt.arm.service.ARM").setPackage("com.skt.arm"),
				new ComponentName("com.skt.arm", "ArmService"), service);
		return service;
	}

	@Override
	public synchronized int executeArm(String request) {
		requests.add(request);
		return NOT_LICENSED;
	}
}
