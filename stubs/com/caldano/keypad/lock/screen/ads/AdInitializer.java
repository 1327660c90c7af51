package com.caldano.keypad.lock.screen.ads;

import android.app.Activity;

/**
 * Stand-in for the app's ad set-up, which only the ad network fills: it does nothing.
 */
public class AdInitializer {

    public AdInitializer(Activity activity, boolean showAtStart) {
    }
}
