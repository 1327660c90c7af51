package com.caldano.keypad.lock.screen.preferences;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Red, green and blue sliders that start at the initial colour; OK hands the chosen opaque colour
 * to the listener.
 */
public class ColorPickerDialog extends AlertDialog {

	public interface OnColorSelectedListener {
		void onOk(Integer color);
	}

	private SeekBar[] channels = new SeekBar[3];

	public ColorPickerDialog(Context context, int initialColor,
			final OnColorSelectedListener listener) {
		super(context);
		// The initial colour's alpha is dropped; only the three channels seed the sliders.
		int[] start = { Color.red(initialColor), Color.green(initialColor),
				Color.blue(initialColor) };
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < 3; i++) {
			channels[i] = new SeekBar(context);
			// Each slider covers one channel, 0 to 255.
			channels[i].setMax(255);
			channels[i].setProgress(start[i]);
			layout.addView(channels[i]);
		}
		setView(layout);
		setButton(BUTTON_POSITIVE, "OK", new OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Color.rgb sets alpha to 0xFF, so the chosen colour is always opaque and its int
				// is negative. WidgetPage.textColor relies on this.
				listener.onOk(Color.rgb(channels[0].getProgress(),
						channels[1].getProgress(), channels[2].getProgress()));
			}
		});
	}
}
