package com.caldano.keypad.lock.screen.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.view.WindowManager;

import com.caldano.keypad.lock.screen.R;

/**
 * The first-run dialog. It is given the application context, so it opens as a system alert
 * window.
 */
public class CustomDialog {

	public static void showDialog(Context context) {
		AlertDialog dialog = new AlertDialog.Builder(context)
				.setTitle(R.string.app_name)
				.setMessage(R.string.first_run_message)
				.setPositiveButton("OK", null).create();
		// Set before show: a non-activity context gives no window token, so a normal dialog window
		// can't be added.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
}
