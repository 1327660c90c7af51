/*
 * Runs the wallpaper and text-color settings screen. The gallery row opens an image picker;
 * onActivityResult turns its result into a file path, stored as wallpaper_custom with wallpaper 0.
 * The bundled-wallpaper row lists the images_resource entries by resource name and stores the
 * chosen id with an empty custom path. The color row opens a dialog that stores TEXT_COLOR. All
 * three write through the AppPreferences made in onCreate, using the same keys the main settings
 * screen writes.
 */
package com.caldano.keypad.lock.screen.preferences;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.provider.MediaStore;

import com.caldano.keypad.lock.screen.R;

public class VisualPreferences extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private ColorPickerDialog colorPicker;

	private Preference colorPickerPref;

	private Preference galleryAppPref;

	private Preference galleryChooserPref;

	private Intent pickImageIntent;

	private AppPreferences prefs;

	private String selectedKey;

	/**
	 * Searches external images when external storage is mounted, internal images otherwise.
	 */
	private Uri getImageUri() {

		return Environment.getExternalStorageState().equalsIgnoreCase(
				Environment.MEDIA_MOUNTED) ? MediaStore.Images.Media.EXTERNAL_CONTENT_URI
				: MediaStore.Images.Media.INTERNAL_CONTENT_URI;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every successful result is read as an image pick, since 1001 is the only request this
		// screen starts.
		if (resultCode == Activity.RESULT_OK) {
			Uri uri = data.getData();
			String picturePath = "";

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				// For "image:42" the id becomes "42". Without a colon, indexOf is -1 and the whole
				// segment is used.
				String wholeID = uri.getLastPathSegment();
				// Document URI last segment is "type:id"; a media URI's last segment is the id.
				String id = wholeID.substring(wholeID.indexOf(':') + 1);
				String[] column = { MediaStore.Images.Media.DATA };
				// where id is equal to

				String sel = MediaStore.Images.Media._ID + "=?";
				// managedQuery leaves the cursor to the activity to manage, whereas the older
				// branch closes its own cursor.
				Cursor cursor = managedQuery(getImageUri(), column, sel,
						new String[] { id }, null);
				String filePath = "";

				int columnIndex;
				if (cursor.moveToFirst()) {
					columnIndex = cursor
							.getColumnIndex(MediaStore.Images.Media.DATA);
					filePath = cursor.getString(columnIndex);
				} else {
					// An unmatched id leaves the stored wallpaper as it was.
					return;
				}

				picturePath = filePath;
				prefs.put("wallpaper_custom", picturePath);
				// 0 marks the custom path as the active wallpaper, the reverse of the bundled
				// choice further down.
				prefs.put("wallpaper", 0);

			} else {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(uri,
						filePathColumn, null, null, null);
				// No cursor, no row or no data column leaves the stored wallpaper as it was.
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = new AppPreferences(getApplicationContext());
		addPreferencesFromResource(R.xml.preference_visual);

		galleryChooserPref = getPreferenceScreen().findPreference(
				"pref_gallery_choser");
		galleryChooserPref.setOnPreferenceClickListener(this);

		galleryAppPref = getPreferenceScreen().findPreference(
				"pref_gallery_app");
		galleryAppPref.setOnPreferenceClickListener(this);

		colorPickerPref = getPreferenceScreen().findPreference(
				"pref_color_picker");
		colorPickerPref.setOnPreferenceClickListener(this);

	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		return false;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		selectedKey = preference.getKey();

		// API 19 and up get the document picker, whose "type:id" URI onActivityResult parses;
		// older systems use GET_CONTENT and query the URI directly.
		if (selectedKey.equals("pref_gallery_choser")) {

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
				pickImageIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
				pickImageIntent.setType("image/*");
				pickImageIntent.addCategory(Intent.CATEGORY_OPENABLE);
			} else {
				pickImageIntent = new Intent();
				pickImageIntent.setType("image/*");
				pickImageIntent.setAction(Intent.ACTION_GET_CONTENT);
			}

			startActivityForResult(
					Intent.createChooser(pickImageIntent, "Select Picture"),
					1001);
		}

		if (selectedKey.equals("pref_color_picker")) {

			colorPicker = new ColorPickerDialog(
					VisualPreferences.this,
					0xffffff,
					new ColorPickerDialog.OnColorSelectedListener() {

						@Override
						public void onOk(Integer color) {

							// Negative ints are colors with the top alpha bit set, such as
							// 0xff0000ff, and keep their value; any value from 0 up is saved as
							// white.
							if (color >= 0x000000) {

								color = Color.WHITE;
							}

							prefs.put("TEXT_COLOR", color);

						}

					});
			colorPicker.setTitle(getString(R.string.pick_a_color));

			colorPicker.show();

		}

		if (selectedKey.equals("pref_gallery_app")) {

			// A bundled wallpaper is stored as its resource id, and the custom path is cleared so
			// that the lock shows it.
			TypedArray imgs = getResources().obtainTypedArray(
					R.array.images_resource);
			// Ids and names are read up front so the array can be recycled before the dialog
			// opens. The which index from the dialog points to the same position in wallpaperIds.
			final int[] wallpaperIds = new int[imgs.length()];
			String[] names = new String[wallpaperIds.length];
			for (int i = 0; i < wallpaperIds.length; i++) {
				wallpaperIds[i] = imgs.getResourceId(i, 0);
				// The dialog shows each image's resource entry name, not a separate label.
				names[i] = getResources().getResourceEntryName(wallpaperIds[i]);
			}
			imgs.recycle();
			new AlertDialog.Builder(this).setTitle(preference.getTitle())
					.setItems(names, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							prefs.put("wallpaper", wallpaperIds[which]);
							prefs.put("wallpaper_custom", "");
						}

					}).show();

		}

		// Returning false leaves the rest of the click handling to the framework.
		return false;
	}

}
