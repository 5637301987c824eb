/*
 * Stand-in for the ad library's view: a plain placeholder band labelled "AD" that shows at the
 * given gravity over the activity's content.
 */
package syronor.adv;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class AdvView extends TextView {
	public boolean showInLandscape = true;
	public int height;
	private final Activity activity;

	public AdvView(Activity activity, String lang) {
		super(activity);
		this.activity = activity;
		this.height = (int) (50 * activity.getResources().getDisplayMetrics().density);
		setText("ja".equals(lang) ? "広告" : "AD");
		setGravity(android.view.Gravity.CENTER);
		setBackgroundColor(Color.rgb(255, 204, 0));
		setTextColor(Color.BLACK);
	}

	/** Shows the band at the gravity; the duration and the flag are the ad server's. */
	public void show(int gravity, int duration, boolean animate) {
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, gravity);
		if (getParent() == null) {
			activity.addContentView(this, params);
		} else {
			setLayoutParams(params);
		}
		setVisibility(View.VISIBLE);
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	public void release() {
		if (getParent() != null) {
			((ViewGroup) getParent()).removeView(this);
		}
	}
}
