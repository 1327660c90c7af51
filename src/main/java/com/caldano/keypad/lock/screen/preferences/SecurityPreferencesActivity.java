/*
 * Runs the PIN settings screen. A check box turns the PIN on, and a second row opens
 * SetPinActivity to pick a new PIN; that row is enabled only while the box is checked. Checking
 * the box also opens SetPinActivity with request 13. If that screen is left without a PIN,
 * onActivityResult unticks the box and disables the row again. onPreferenceChange sets the box by
 * hand and returns false, so the framework does not apply the change itself.
 */
package com.caldano.keypad.lock.screen.preferences;

import android.content.Intent;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;

import com.caldano.keypad.lock.screen.R;

public class SecurityPreferencesActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private AppPreferences prefs;

	private CheckBoxPreference pinEnablePref;

	private String selectedKey;

	private Preference setNewPinPref;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// RESULT_CANCELED: setup was left before two matching entries, so PIN stays disabled.
		// Leaving the set-new-pin screen (14) keeps the PIN as it was.
		if (requestCode == 13) {
			if (resultCode == RESULT_CANCELED) {
				pinEnablePref.setChecked(false);
				setNewPinPref.setEnabled(false);

			}
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preference_security);
		prefs = new AppPreferences(getApplicationContext());
		setNewPinPref = getPreferenceScreen().findPreference(
				"pref_set_new_pin");
		setNewPinPref.setOnPreferenceClickListener(this);

		pinEnablePref = (CheckBoxPreference) getPreferenceScreen()
				.findPreference("pref_pin_enable");
		pinEnablePref.setOnPreferenceClickListener(this);
		pinEnablePref.setOnPreferenceChangeListener(this);

		// The set-new-pin row starts disabled and is enabled only while the PIN is on.
		if (pinEnablePref.isChecked()) {

			setNewPinPref.setEnabled(true);
		}

	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		selectedKey = preference.getKey();

		if (selectedKey.equals("pref_pin_enable")) {
			// setChecked stores the new value; returning false below stops the framework from
			// applying it a second time.
			boolean newVal = (Boolean) newValue;

			pinEnablePref.setChecked(newVal);

			if (pinEnablePref.isChecked()) {
				setNewPinPref.setEnabled(true);
			} else {
				setNewPinPref.setEnabled(false);
			}

			return false;
		}

		return false;
	};

	@Override
	public boolean onPreferenceClick(Preference preference) {
		Log.e("SECURITY PREFERENCES", "PREF CLICK");
		selectedKey = preference.getKey();

		// Only a checked box opens PIN setup, and request 13 lets onActivityResult undo the check
		// on cancel; unchecking opens nothing.
		if (selectedKey.equals("pref_pin_enable")) {

			if (pinEnablePref.isChecked()) {
				Intent pinIntent = new Intent(
						SecurityPreferencesActivity.this,
						SetPinActivity.class);
				startActivityForResult(pinIntent, 13);

			}

		}

		if (selectedKey.equals("pref_set_new_pin")) {

			Intent pinIntent = new Intent(
					SecurityPreferencesActivity.this,
					SetPinActivity.class);
			startActivityForResult(pinIntent, 14);

		}

		// Returning false leaves the rest of the click handling to the framework.
		return false;
	}

}
