/*
 * Text view that sets din.ttf from the assets on each instance, whichever constructor is used,
 * since the two shorter ones chain to the three-argument one.
 */
package com.caldano.keypad.lock.screen.preferences;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view that applies the DIN font from the assets.
 */

public class TextViewWithFont extends TextView {

	/**
	 * Shared by all instances and loaded by the first one built, so later instances do not read
	 * the asset again.
	 */
	private static Typeface typeface;

	public TextViewWithFont(Context context) {
		this(context, null);
		
	}

	public TextViewWithFont(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		
	}

	public TextViewWithFont(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		if (typeface == null) {
			typeface = Typeface.createFromAsset(context.getAssets(),
					"font/din.ttf");
			}

		setTypeface(typeface);
	}
}
