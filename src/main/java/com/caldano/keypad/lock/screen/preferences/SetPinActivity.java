/*
 * Takes a four-digit PIN twice from ten digit images and saves it only when both entries match.
 * onClick maps each image to its digit for addDigit, which appends it, fills one of four dots and
 * calls checkPin after the fourth digit. checkPin keeps the first entry and asks again, or
 * compares the second. A match stores the PIN under pref_pin and finishes with RESULT_OK; a
 * mismatch clears both entries and starts over. initViews must run after setContentView and after
 * instructionsView is found, since it sets that view's font.
 */
package com.caldano.keypad.lock.screen.preferences;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldano.keypad.lock.screen.R;

public class SetPinActivity extends Activity implements View.OnClickListener {

	/**
	 * size is the count of digits entered, 1 to 4, so dot size-1 is the one just filled.
	 */
	public void updateDot(int size) {

		dotViews[size - 1].setImageResource(R.drawable.dot);

	}

	/**
	 * The instructions line of this screen.
	 */
	protected TextView instructionsView;

	AppPreferences prefs;

	String logTag = "SET_PIN_ACTIVITY";

	/**
	 * digitViews[d] holds the image for digit d; dotViews show how many of the four digits are in.
	 */
	protected ImageView[] digitViews = new ImageView[10], dotViews = new ImageView[4];

	private String enteredPin = "";

	private String firstPin = "";

	private boolean isFirstEntry = true;

	/**
	 * Example: after "1", "2", "3", "4" the length reaches 4 and checkPin runs on "1234". The
	 * entry is cleared only after checkPin, because checkPin reads enteredPin.
	 */
	public void addDigit(String digit) {

		enteredPin += digit;

		updateDot(enteredPin.length());

		if (enteredPin.length() == 4) {
			checkPin();
			enteredPin = "";
		}

	}

	public void checkPin() {
		Log.e(logTag, "first try: " + isFirstEntry);
		if (isFirstEntry) {

			// The first entry lives only in firstPin, and the dots are cleared for the second
			// entry.
			firstPin = enteredPin;

			for (int i = 0; i < 4; i++) {

				dotViews[i].setImageResource(R.drawable.empty);

			}

			isFirstEntry = false;
			instructionsView.setText("enter your passcode again");

		} else {
			// A mismatch returns to the first-entry state, so both entries must be typed again.
			if (!firstPin.equals(enteredPin)) {
				isFirstEntry = true;

				for (int i = 0; i < 4; i++) {

					dotViews[i].setImageResource(R.drawable.empty);

				}

				enteredPin = "";

				firstPin = "";
				instructionsView.setText("passcode didn't match \n enter your passcode");

				Log.e(logTag, "PIN NIEZGODNY");

			} else {
				// Only a matching second entry is saved; leaving before that gives the caller the
				// default RESULT_CANCELED.
				prefs.put("pref_pin", enteredPin);
				setResult(RESULT_OK, new Intent());
				finish();

			}

		}

	}

	public void initViews() {

		digitViews[0] = (ImageView) findViewById(R.id.iv_zero);
		digitViews[1] = (ImageView) findViewById(R.id.iv_one);
		digitViews[2] = (ImageView) findViewById(R.id.iv_two);
		digitViews[3] = (ImageView) findViewById(R.id.iv_three);
		digitViews[4] = (ImageView) findViewById(R.id.iv_four);
		digitViews[5] = (ImageView) findViewById(R.id.iv_five);
		digitViews[6] = (ImageView) findViewById(R.id.iv_six);
		digitViews[7] = (ImageView) findViewById(R.id.iv_seven);
		digitViews[8] = (ImageView) findViewById(R.id.iv_eight);
		digitViews[9] = (ImageView) findViewById(R.id.iv_nine);

		dotViews[0] = (ImageView) findViewById(R.id.iv_dot1);
		dotViews[1] = (ImageView) findViewById(R.id.iv_dot2);
		dotViews[2] = (ImageView) findViewById(R.id.iv_dot3);
		dotViews[3] = (ImageView) findViewById(R.id.iv_dot4);

		Typeface myFont = Typeface.createFromAsset(getAssets(), "font/Roboto-Thin.ttf");

		instructionsView.setTypeface(myFont);

		// Every digit image sends its clicks to onClick; the dots get no listener.
		for (int i = 0; i < digitViews.length; i++) {

			digitViews[i].setOnClickListener(this);

		}

	}

	@Override
	public void onClick(View v) {

		// Each id maps to its digit string; clicks from any other view add nothing.
		switch (v.getId()) {

		case R.id.iv_one:

			addDigit("1");

			break;

		case R.id.iv_two:

			addDigit("2");

			break;

		case R.id.iv_three:

			addDigit("3");

			break;

		case R.id.iv_four:

			addDigit("4");
			break;

		case R.id.iv_five:

			addDigit("5");

			break;

		case R.id.iv_six:

			addDigit("6");

			break;

		case R.id.iv_seven:

			addDigit("7");

			break;

		case R.id.iv_eight:

			addDigit("8");

			break;

		case R.id.iv_nine:

			addDigit("9");

			break;

		case R.id.iv_zero:
			addDigit("0");
			break;

		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_pin);

		instructionsView = ((TextView) findViewById(R.id.pin_view_instructions));
		prefs = new AppPreferences(this);

		initViews();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
