package com.ironsource.mobilcore;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the MobileCore ad SDK, which is not served; ads are not rebuilt. There is never an
 * ad to show, and an interstitial request says so at once through its callback.
 */
public class MobileCore {

    public enum LOG_TYPE { DEBUG }

    public enum AD_UNITS { INTERSTITIAL }

    private static final String TAG = "MobileCore";

    public static void init(Context context, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
        Log.i(TAG, "init: " + context.getClass().getName());
    }

    public static void showInterstitial(Activity activity, CallbackResponse callback) {
        Log.i(TAG, "no interstitial to show on " + activity.getClass().getName());
        callback.onConfirmation(CallbackResponse.TYPE.NO_AD_TO_SHOW);
    }
}
