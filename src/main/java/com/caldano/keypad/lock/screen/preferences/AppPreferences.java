package com.caldano.keypad.lock.screen.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's one store: the default shared preferences, which the settings' checkboxes also write.
 */
public class AppPreferences {

	private SharedPreferences preferences;

	public AppPreferences(Context context) {
		preferences = PreferenceManager.getDefaultSharedPreferences(context);
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public String getString(String key) {
		// A missing string reads as "".
		return preferences.getString(key, "");
	}

	public int getInt(String key) {
		// A missing int reads as 0.
		return preferences.getInt(key, 0);
	}

	public void put(String key, String value) {
		// commit writes before returning, so a read right after sees the new value.
		preferences.edit().putString(key, value).commit();
	}

	public void put(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public void put(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	/**
	 * Same as put; the name is kept for callers that use it.
	 */
	public void putValue(String key, boolean value) {
		put(key, value);
	}

	public void putValue(String key, int value) {
		put(key, value);
	}
}
