package com.flurry.android;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the Flurry analytics SDK, which is not served and whose service has ended: each
 * call only writes what it gets to the log.
 */
public class FlurryAgent {

    private static final String TAG = "FlurryAgent";

    /**
     * The API key is ignored here; the real SDK starts a session with it.
     */
    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session start: " + context.getClass().getName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end: " + context.getClass().getName());
    }

    public static void logEvent(String event) {
        Log.i(TAG, event);
    }
}
