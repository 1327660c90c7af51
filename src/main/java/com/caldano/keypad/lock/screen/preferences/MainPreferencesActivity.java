/*
 * Runs the main settings screen. On creation it restarts the lock service, sets up ads, stores a
 * default wallpaper on the first run, loads the preference rows and slides them in. Row clicks
 * reach onPreferenceClick, which opens the visual, security, about and store screens, the image
 * picker or the color dialog, and keeps the hours-format check box title in step with its saved
 * value. A picked image comes back through onActivityResult, which turns the returned URI into a
 * file path and saves it as the custom wallpaper. Every write goes through the AppPreferences
 * object built in onCreate, so the handlers rely on onCreate having run first.
 */
package com.caldano.keypad.lock.screen.preferences;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.flurry.android.FlurryAgent;
import com.caldano.keypad.lock.screen.LockScreenService;
import com.caldano.keypad.lock.screen.R;
import com.caldano.keypad.lock.screen.ads.AdHelper;
import com.caldano.keypad.lock.screen.ads.AdInitializer;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

public class MainPreferencesActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

	public static String sharedDataName = "MySharedData";

	private static final String logTag = null;

	private final boolean created = true;

	private Preference aboutPref;

	private CheckBoxPreference hoursFormatPref;

	private ColorPickerDialog colorPicker;

	private Intent pickImageIntent;

	private AppPreferences prefs;

	private Preference rateAppPref;

	private String selectedKey;

	private Preference securityPref;

	private Preference visualPref;

	ImageView imageView;

	ListView listView;

	RelativeLayout rootLayout;

	/**
	 * Picks the media table to search: external images when external storage is mounted, internal
	 * images otherwise.
	 */
	private Uri getImageUri() {

		return Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Images.Media.INTERNAL_CONTENT_URI;
	}

	/**
	 * Looks for the service among the running services by comparing full class names; returns
	 * false when none matches.
	 */
	private boolean isServiceRunning(Class serviceClass) {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			if (serviceClass.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Grows v in width from zero to full size, pinned at its top-left corner, while its height
	 * goes from startScale to endScale over one second. Fill-after keeps the final size. imageView
	 * is made visible whatever view is passed.
	 */
	public void scaleInView(View v, float startScale, float endScale) {
		imageView.setVisibility(View.VISIBLE);
		Animation anim = new ScaleAnimation(0f, 1f, startScale, endScale,
				Animation.RELATIVE_TO_SELF, 0f, // pivot point of X scaling
				Animation.RELATIVE_TO_SELF, 0f);

		anim.setFillAfter(true);
		anim.setDuration(1000);
		v.startAnimation(anim);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AdHelper.onActivityResult(requestCode, resultCode, data);
		// Request 1231 is the PIN screen, whose result holds no image; any other successful result
		// is read as an image pick. The ad helper sees every result first.
		if (resultCode == Activity.RESULT_OK && requestCode != 1231) {
			Uri uri = data.getData();
			String picturePath = "";

			// On API 19+ the picker returns a document URI whose last segment has the form
			// "type:id"; the part after the colon is the media row id. A media URI's last segment
			// is the id itself.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				String wholeID = uri.getLastPathSegment();
				// For a last segment of "image:42" the id becomes "42". With no colon, indexOf
				// gives -1 and the whole segment is kept.
				String id = wholeID.substring(wholeID.indexOf(':') + 1);
				String[] column = { MediaStore.Images.Media.DATA };
				// where id is equal to

				String sel = MediaStore.Images.Media._ID + "=?";
				// Reads the DATA column, the file path, of the row with that id in the table
				// getImageUri picks.
				Cursor cursor = managedQuery(getImageUri(), column, sel,
						new String[] { id }, null);
				String filePath = "";

				int columnIndex;
				if (cursor.moveToFirst()) {
					columnIndex = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					filePath = cursor.getString(columnIndex);
				} else {
					// No matching row leaves the stored wallpaper as it was.
					return;
				}

				picturePath = filePath;
				prefs.put("wallpaper_custom", picturePath);
				// A wallpaper value of 0 goes with a stored custom path, whereas a bundled choice
				// stores its resource id.
				prefs.put("wallpaper", 0);

			} else {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri,
						filePathColumn, null, null, null);
				// The older picker URI is queried directly; no cursor, no row or no data column
				// leaves the stored wallpaper as it was.
				if (cursor == null) return;
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				if (!cursor.moveToFirst() || columnIndex < 0) {
					cursor.close();
					return;
				}
				picturePath = cursor.getString(columnIndex);
				cursor.close();
				prefs.put("wallpaper_custom", picturePath);
				prefs.put("wallpaper", 0);

			}

		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobileCore.init(MainPreferencesActivity.this, "YOUR_MOBILECORE_DEV_HASH",
				MobileCore.LOG_TYPE.DEBUG, MobileCore.AD_UNITS.INTERSTITIAL);

		Intent i = new Intent(this, LockScreenService.class);

		// A running lock service is stopped before startService, so the service is started again
		// each time this screen is created.
		if (isServiceRunning(LockScreenService.class)) {
			stopService(new Intent(this, LockScreenService.class));
		}
		startService(i);

		new AdInitializer(this, false);
		prefs = new AppPreferences(getApplicationContext());
		setContentView(R.layout.preference_layout);
		imageView = (ImageView) findViewById(R.id.imageView1);
		listView = (ListView) findViewById(android.R.id.list);
		translateView(listView);
		rootLayout = (RelativeLayout) findViewById(R.id.rl_1);
		translateView2(rootLayout);
		AdHelper.init(this, this);
		// first_run defaults to false, so a missing key counts as the first run. The same block
		// sets it to true, so the dialog and default wallpaper happen only once.
		boolean isFirstRun = prefs.getBoolean("first_run", false);

		if (!isFirstRun) {

			CustomDialog.showDialog(getApplicationContext());

			TypedArray imgs = getResources().obtainTypedArray(
					R.array.images_resource);

			// Stores the resource id of the first bundled image as the default wallpaper;
			// getResourceId gives 0 if that entry is not a resource.
			prefs.put("wallpaper",
					imgs.getResourceId(0, 0));
			prefs.put("first_run", true);

		}

		// The rows must be loaded before the findPreference calls below, which find nothing until
		// then.
		addPreferencesFromResource(R.xml.preference);

		getListView().setDivider(null);
		getListView().setBackgroundColor(Color.parseColor("#e9e9e9"));

		securityPref = getPreferenceScreen().findPreference(
				"pref_security");
		securityPref.setOnPreferenceClickListener(this);

		rateAppPref = getPreferenceScreen().findPreference(
				"pref_rate_app");
		rateAppPref.setOnPreferenceClickListener(this);

		visualPref = getPreferenceScreen().findPreference(
				"pref_visual");
		visualPref.setOnPreferenceClickListener(this);

		hoursFormatPref = (CheckBoxPreference) getPreferenceScreen()
				.findPreference("pref_hours_format");

		// Only the 24-hour title is set here; an unchecked box keeps the title from the preference
		// XML.
		if (hoursFormatPref.isChecked()) {

			hoursFormatPref.setTitle("24 hours time format");

		}

		hoursFormatPref.setOnPreferenceClickListener(this);

		aboutPref = getPreferenceScreen().findPreference(
				"pref_about");
		aboutPref.setOnPreferenceClickListener(this);

		imageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AdHelper.showAd();
			}

		});

		FlurryAgent.logEvent("ADS PREFERENCES");

		// Shows an interstitial ad at once and logs each response type it reports as an analytics
		// event.
		MobileCore.showInterstitial(MainPreferencesActivity.this,
				new CallbackResponse() {
					@Override
					public void onConfirmation(CallbackResponse.TYPE eventType) {
						FlurryAgent.logEvent("PREFERENCES "
								+ eventType.toString());
					}
				});

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back does not close this screen: it shows an ad and consumes the key. Any other key is
		// reported as unhandled.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			AdHelper.showAd();

			return true;
		}

		return false;
	}

	@Override
	public void onPause() {
		super.onPause();
		FlurryAgent.onEndSession(this);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// Returning false rejects the change, so newValue is not saved by the framework. Only the
		// title is updated, and it follows the box's state at the time of the call.
		if (preference.getKey().equals("pref_hours_format")) {

			if (hoursFormatPref.isChecked()) {

				hoursFormatPref.setTitle("24 hours time format");

			} else {

				hoursFormatPref.setTitle("12 hours time format");
			}

			return false;
		}

		return false;
	}

	@SuppressLint("InlinedApi")
	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The keys are tested one after another, but each click matches at most one branch. Keys
		// with no branch just return true.
		selectedKey = preference.getKey();

		if (selectedKey.equals("pref_visual")) {
			startActivity(new Intent(this, VisualPreferences.class));
		}

		if (selectedKey.equals("pref_gallery_choser")) {

			// API 19 and up use the document picker, whose "type:id" URIs onActivityResult parses;
			// older systems use GET_CONTENT, and onActivityResult queries that URI directly.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				pickImageIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				pickImageIntent.setType("image/*");
				pickImageIntent.addCategory(Intent.CATEGORY_OPENABLE);
			} else {
				pickImageIntent = new Intent();
				pickImageIntent.setType("image/*");
				pickImageIntent.setAction(Intent.ACTION_GET_CONTENT);
			}

			// Code 1001 leads onActivityResult into the image branch, as would any code other than
			// 1231.
			startActivityForResult(
					Intent.createChooser(pickImageIntent, "Select Picture"),
					1001);
		}

		if (selectedKey.equals("pref_about")) {
			startActivity(new Intent(this, About.class));
		}

		if (selectedKey.equals("pref_rate_app")) {
			final String appPackageName = getPackageName();
			startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + appPackageName)));
		}

		if (selectedKey.equals("pref_security")) {
			startActivity(new Intent(this, SecurityPreferencesActivity.class));
		}

		if (selectedKey.equals("pref_pin")) {
			Log.e("aaa", "pin");
			Intent pinIntent = new Intent(MainPreferencesActivity.this,
					SetPinActivity.class);
			// 1231 is the one code onActivityResult skips, so the PIN result is never read as an
			// image.
			startActivityForResult(pinIntent, 1231);

		}

		if (selectedKey.equals("pref_color_picker")) {

			colorPicker = new ColorPickerDialog(this, 0xffffff,
					new ColorPickerDialog.OnColorSelectedListener() {

						@Override
						public void onOk(Integer color) {

							// An int color is negative when its top alpha bit is set, so opaque
							// colors such as 0xff00ff00 keep their value. Any value from 0 up,
							// such as 0x00ffffff, is saved as Color.WHITE.
							if (color >= 0x000000) {

								color = Color.WHITE;
							}

							prefs.put("TEXT_COLOR", color);

						}

					});
			colorPicker.setTitle(getString(R.string.pick_a_color));

			colorPicker.show();

		}

		if (selectedKey.equals("pref_hours_format")) {
			SharedPreferences sharedPreferences = hoursFormatPref
					.getSharedPreferences();
			// The default of true means a key never written shows the 24-hour title.
			boolean hours = sharedPreferences.getBoolean(selectedKey, true);
			if (hours) {

				hoursFormatPref.setTitle("24 hours time format");

			} else {

				hoursFormatPref.setTitle("12 hours time format");
			}

			return true;

		}

		return true;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Each resume starts an analytics session, which onPause and onStop end.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}

	public void translateView(View v) {

		// Slides v up from 450 pixels below its place over one second; when the slide ends, the
		// image view is scaled in.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 450, 0);
		ta.setDuration(1000);
		ta.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				scaleInView(imageView, 0, 1);

			}
		});

		v.startAnimation(ta);
		listView.setVisibility(View.VISIBLE);
	}

	public void translateView2(View v) {

		// Same 450-pixel slide, but over two seconds, so the root layout is still moving after the
		// list's one-second slide has ended.
		TranslateAnimation ta = new TranslateAnimation(0, 0, 450, 0);
		ta.setDuration(2000);

		v.startAnimation(ta);
	}

}
