package com.caldano.keypad.lock.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.caldano.keypad.lock.screen.preferences.About;
import com.caldano.keypad.lock.screen.preferences.AppPreferences;
import com.caldano.keypad.lock.screen.preferences.MainPreferencesActivity;
import com.caldano.keypad.lock.screen.preferences.SecurityPreferencesActivity;
import com.caldano.keypad.lock.screen.preferences.SetPinActivity;
import com.caldano.keypad.lock.screen.preferences.VisualPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());

    private static Preference click(PreferenceActivity activity, String key) {
        Preference preference = activity.findPreference(key);
        // Runs the preference's own click handling, including any intent it starts.
        preference.performClick(activity.getPreferenceScreen());
        return preference;
    }

    private static String nextStarted(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void homeSeedsWallpaperOnceStartsServiceAndOpensRows() {
        MainPreferencesActivity home = Robolectric.setupActivity(MainPreferencesActivity.class);
        // The first opening seeds the blue wallpaper, shows the first-run dialog and starts the
        // service.
        assertEquals(R.drawable.wallpaper_blue, prefs.getInt("wallpaper"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(LockScreenService.class.getName(),
                shadowOf(home).getNextStartedService().getComponent().getClassName());
        ShadowDialog.reset();
        // A stored 0 counts as already set: the second opening shows no dialog and leaves 0 in
        // place.
        prefs.put("wallpaper", 0);
        home = Robolectric.setupActivity(MainPreferencesActivity.class);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(0, prefs.getInt("wallpaper"));

        click(home, "pref_security");
        assertEquals(SecurityPreferencesActivity.class.getName(), nextStarted(home));
        click(home, "pref_visual");
        assertEquals(VisualPreferences.class.getName(), nextStarted(home));
        click(home, "pref_about");
        assertEquals(About.class.getName(), nextStarted(home));
        click(home, "pref_rate_app");
        assertEquals("market://details?id=com.caldano.keypad.lock.screen",
                shadowOf(home).getNextStartedActivity().getDataString());

        Preference hours = home.findPreference("pref_hours_format");
        // The title names the current format and changes with the checkbox.
        assertEquals("24 hours time format", hours.getTitle());
        click(home, "pref_hours_format");
        assertEquals("12 hours time format", hours.getTitle());
        assertFalse(prefs.getBoolean("pref_hours_format", true));
    }

    @Test
    public void pinRowOpensSetupAndCancelUnchecksIt() {
        SecurityPreferencesActivity security = Robolectric.setupActivity(SecurityPreferencesActivity.class);
        Preference setNewPin = security.findPreference("pref_set_new_pin");
        // Setting a new PIN stays disabled while the PIN lock is off.
        assertFalse(setNewPin.isEnabled());
        CheckBoxPreference pin = (CheckBoxPreference) click(security, "pref_pin_enable");
        assertTrue(pin.isChecked());
        assertTrue(setNewPin.isEnabled());
        Intent setup = shadowOf(security).getNextStartedActivity();
        assertEquals(SetPinActivity.class.getName(), setup.getComponent().getClassName());
        // Cancelling the first setup leaves no PIN, so the checkbox is unchecked again and the row
        // disabled.
        shadowOf(security).receiveResult(setup, Activity.RESULT_CANCELED, null);
        assertFalse(pin.isChecked());
        assertFalse(setNewPin.isEnabled());

        prefs.put("pref_pin_enable", true);
        security = Robolectric.setupActivity(SecurityPreferencesActivity.class);
        assertTrue(security.findPreference("pref_set_new_pin").isEnabled());
        // Cancelling a change of an existing PIN keeps the lock on.
        click(security, "pref_set_new_pin");
        shadowOf(security).receiveResult(shadowOf(security).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertTrue(prefs.getBoolean("pref_pin_enable", false));
    }

    private static void type(Activity activity, int... keys) {
        for (int key : keys) activity.findViewById(key).performClick();
    }

    @Test
    public void samePinTwiceIsSavedAndDifferentEntriesAskAgain() {
        SetPinActivity setPin = Robolectric.setupActivity(SetPinActivity.class);
        type(setPin, R.id.iv_one, R.id.iv_two, R.id.iv_three, R.id.iv_four);
        // Different second entry: nothing is saved and the activity stays open to ask again.
        type(setPin, R.id.iv_four, R.id.iv_three, R.id.iv_two, R.id.iv_one);
        assertEquals("", prefs.getString("pref_pin"));
        assertFalse(setPin.isFinishing());
        assertTrue(((TextView) setPin.findViewById(R.id.pin_view_instructions)).getText().toString().contains("didn't match"));

        // The zero key is included, so digit 0 is stored as "0".
        type(setPin, R.id.iv_one, R.id.iv_two, R.id.iv_three, R.id.iv_zero);
        type(setPin, R.id.iv_one, R.id.iv_two, R.id.iv_three, R.id.iv_zero);
        assertEquals("1230", prefs.getString("pref_pin"));
        // A match saves the PIN, reports RESULT_OK and closes.
        assertEquals(Activity.RESULT_OK, shadowOf(setPin).getResultCode());
        assertTrue(setPin.isFinishing());
    }

    private static void pick(VisualPreferences visual, String uri) {
        click(visual, "pref_gallery_choser");
        shadowOf(visual).receiveResult(shadowOf(visual).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().setData(Uri.parse(uri)));
    }

    @Test
    public void visualStoresPickedImageColorAndBundledWallpaper() {
        DeviceProvider.register("media", "_data").add("_id", 5, "_data", "/sdcard/beach.jpg")
                .add("_id", 6, "_data", "/sdcard/hill.jpg");
        VisualPreferences visual = Robolectric.setupActivity(VisualPreferences.class);
        // "image%3A5" decodes to "image:5", so id 5 resolves to beach.jpg, and the bundled
        // wallpaper is cleared to 0.
        pick(visual, "content://com.android.providers.media.documents/document/image%3A5");
        assertEquals("/sdcard/beach.jpg", prefs.getString("wallpaper_custom"));
        assertEquals(0, prefs.getInt("wallpaper"));
        // Id 9 has no row, so the stored path stays as it was.
        pick(visual, "content://com.android.providers.media.documents/document/image%3A9");
        assertEquals("/sdcard/beach.jpg", prefs.getString("wallpaper_custom"));
        // A direct media URI carries the id as its last segment.
        pick(visual, "content://media/external/images/media/6");
        assertEquals("/sdcard/hill.jpg", prefs.getString("wallpaper_custom"));

        click(visual, "pref_color_picker");
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        ((SeekBar) ((ViewGroup) shadowOf(picker).getView()).getChildAt(1)).setProgress(0);
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The OK click is delivered through the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.MAGENTA, prefs.getInt("TEXT_COLOR"));

        click(visual, "pref_gallery_app");
        // Item 1 is the green wallpaper. Choosing a bundled one clears the custom path.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals(R.drawable.wallpaper_green, prefs.getInt("wallpaper"));
        assertEquals("", prefs.getString("wallpaper_custom"));
    }
}
