package com.caldano.keypad.lock.screen.preferences;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.caldano.keypad.lock.screen.R;

/**
 * Shows the app's name and version.
 */
public class About extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		// Padding is given in pixels.
		text.setPadding(24, 24, 24, 24);
		// If the app's own package isn't found, only the name is shown, without a version.
		try {
			text.setText(getString(R.string.app_name) + " "
					+ getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			text.setText(R.string.app_name);
		}
		setContentView(text);
	}
}
