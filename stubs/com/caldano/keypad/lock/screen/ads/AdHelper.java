package com.caldano.keypad.lock.screen.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

/**
 * Stand-in for the app's ad glue, which only the ad network fills: showAd asks MobileCore for an
 * interstitial on the activity given to init.
 */
public class AdHelper {

    private static Activity activity;

    public static void init(Activity adActivity, Context context) {
        activity = adActivity;
    }

    public static void showAd() {
        MobileCore.showInterstitial(activity, new CallbackResponse() {
            public void onConfirmation(TYPE type) {
            }
        });
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
