package com.caldano.keypad.lock.screen.pages;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.caldano.keypad.lock.screen.LockScreenActivity;
import com.caldano.keypad.lock.screen.R;
import com.caldano.keypad.lock.screen.preferences.AppPreferences;

/**
 * The PIN page: four digits are checked against "pref_pin"; a match unlocks, a mismatch starts a
 * new entry.
 */
public class PinPage implements ScreenPage, View.OnClickListener {

    /**
     * Keys are listed in digit order, so the index of a key is its digit.
     */
    private static final int[] KEY_IDS = { R.id.iv_zero, R.id.iv_one, R.id.iv_two, R.id.iv_three,
            R.id.iv_four, R.id.iv_five, R.id.iv_six, R.id.iv_seven, R.id.iv_eight, R.id.iv_nine };
    private static final int[] DOT_IDS = { R.id.iv_dot1, R.id.iv_dot2, R.id.iv_dot3, R.id.iv_dot4 };

    private Context context;
    private AppPreferences prefs;
    private View pinView;
    private TextView instructionsView;
    /**
     * One dot per digit of the four-digit PIN.
     */
    private ImageView[] dotViews = new ImageView[4];
    private String enteredPin = "";

    public PinPage(Context context) {
        this.context = context;
        prefs = new AppPreferences(context);
        pinView = LayoutInflater.from(context).inflate(R.layout.activity_set_pin, null);
        instructionsView = (TextView) pinView.findViewById(R.id.pin_view_instructions);
        for (int i = 0; i < KEY_IDS.length; i++) {
            View key = pinView.findViewById(KEY_IDS[i]);
            // The tag carries the digit as text, so a click appends it to the entry as is.
            key.setTag(String.valueOf(i));
            key.setOnClickListener(this);
        }
        for (int i = 0; i < DOT_IDS.length; i++) {
            dotViews[i] = (ImageView) pinView.findViewById(DOT_IDS[i]);
        }
    }

    public View getPinView() {
        return pinView;
    }

    @Override
    public void onClick(View v) {
        enteredPin += v.getTag();
        // The first digit lights dot 0 and the fourth lights dot 3. A fifth click can't happen,
        // because the fourth always either unlocks or clears the entry.
        dotViews[enteredPin.length() - 1].setImageResource(R.drawable.dot);
        // The entry is checked only when it is complete. A match removes the lock; any other four
        // digits clear it for a new try.
        if (enteredPin.length() == 4) {
            if (enteredPin.equals(prefs.getString("pref_pin"))) {
                ((LockScreenActivity) context).removeLockScreen(context, true);
            } else {
                startEntry("wrong passcode, try again");
            }
        }
    }

    /**
     * Clears the digits and the dots together, so the dot count always matches the entry length.
     */
    private void startEntry(String instructions) {
        enteredPin = "";
        for (ImageView dot : dotViews) {
            dot.setImageResource(R.drawable.empty);
        }
        instructionsView.setText(instructions);
    }

    @Override
    public void onShow() {
        // Each showing starts from an empty entry.
        startEntry("enter your passcode");
    }

    @Override
    public void onHide() {
        // Digits typed before the page left are dropped, so they can't join a later entry.
        startEntry("enter your passcode");
    }
}
