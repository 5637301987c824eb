/*
 * Stand-in for the legal notice library: shows a plain notice dialog.
 */
package com.asct.notice;

import android.app.Activity;
import android.app.AlertDialog;

public final class AsctNotice {
	public static void show(Activity activity) {
		new AlertDialog.Builder(activity).setTitle("Notice").setMessage("Legal notice").setPositiveButton(android.R.string.ok, null).show();
	}
}
