/*
 * Shows a full-screen interstitial ad from a transparent, title-less activity whenever the
 * app-specific ADS_SHOW broadcast arrives while the activity is resumed. onCreate only builds the
 * receiver and its filter. onResume registers the receiver and onPause unregisters it, so
 * broadcasts are heard only in the foreground. The ad's confirmation type is logged to Flurry.
 */
package com.caldano.keypad.lock.screen;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Window;

import com.flurry.android.FlurryAgent;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

public class AdsActivity extends Activity{
    BroadcastReceiver receiver;
    IntentFilter intentFilter;
    boolean active=true;
    String tag = "ADS_ACTIVITY";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.transparent);

        intentFilter = new IntentFilter();
        intentFilter.addAction("com.caldano.keypad.lock.screen.ADS_SHOW");
        // Created here but registered only in onResume, so it must exist before the first
        // onResume.
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showAds();
            }
        };
    }
    /**
     * Passes this activity as the ad host; the callback runs once the ad reports its result.
     */
    public void showAds(){
        MobileCore.showInterstitial(this, new CallbackResponse() {
            public void onConfirmation(TYPE type) {
                FlurryAgent.logEvent("ADS ACTIVITY: " + type.toString());
            }
        });
    }
    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registration in onResume; each pause must follow a resume that registered
        // it.
        unregisterReceiver(receiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerReceiver(receiver, intentFilter);
    }

}
