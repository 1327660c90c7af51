/*
 * Reacts to boot, screen, configuration, battery, Bluetooth and connectivity broadcasts for the
 * lock screen. Boot starts LockScreenService. Screen on or off launches LockScreenActivity in a
 * new task unless it is already flagged as started or a call is active. Landscape dismisses a
 * shown lock. Status broadcasts are forwarded to the activity's static update methods, which write
 * only while its overlay is ready. The static flags are shared with the activity: removeLockScreen
 * clears lockActivityStarted, and the phone listener sets callActive.
 */
package com.caldano.keypad.lock.screen;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.util.Log;

import com.caldano.keypad.lock.screen.preferences.AppPreferences;

import java.util.List;

public class LockScreenReceiver extends BroadcastReceiver {

    /**
     * Set by screen on and cleared by screen off; landscape dismissal requires it.
     */
    public  boolean screenOn;
    public static boolean lockActivityStarted=false;
    public static boolean callActive=false;
    private Intent lockScreenIntent;
    private AppPreferences prefs;
    @Override
    public void onReceive(Context context, Intent intent) {
        prefs = new AppPreferences(context);
        Log.i("LockScreenReceiver", "OnReceive");
        lockScreenIntent = new Intent(context, LockScreenActivity.class);
        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
            Log.i("LockScreenReceiver", "onRecive BOOT");
            lockScreenIntent = new Intent(context, LockScreenService.class);
            context.startService(lockScreenIntent);
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            Log.i("LockScreenReceiver", "onRecive SCREEN_ON");
            screenOn = true;
            // This is the normal launch; the flag is set at once so repeated screen events do not
            // start a second lock.
            if (lockActivityStarted==false && callActive==false) {

                context.startActivity(lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                lockActivityStarted = true;
            } else {
                //have to be catious here, before running activity have to check
                //is it running already or main task is not already pattern activity
                ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                // Only the top task is inspected. The lock is relaunched unless that task's top
                // activity belongs to this app.
                List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
                // This branch runs when the lock is already flagged as started or a call is
                // active; in either case only the top task decides whether to relaunch.
                String packageName = taskInfo.get(0).topActivity.getPackageName();
                if (context.getPackageName().equals(packageName)) {
                } else {
                    context.startActivity(lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                    lockActivityStarted = true;
                }
                Log.i("LockScreenReceiver", "nothing" + packageName);
            }
        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            Log.i("LockScreenReceiver", "onRecive SCREEN_OFF");

            // Launching at screen off means the lock is already in place when the screen next
            // turns on.
            if (callActive==false && lockActivityStarted==false) {
                lockScreenIntent = new Intent(context, LockScreenActivity.class);

                context.startActivity(lockScreenIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                lockActivityStarted = true;
            }
            screenOn = false;
        } else if (intent.getAction().equals(Intent.ACTION_CONFIGURATION_CHANGED)) {
            Log.i("LockScreenReceiver", "action configuration changed");
            int orientation = context.getResources().getConfiguration().orientation;
            // Only landscape triggers a dismissal, and only for a started lock while the screen is
            // on.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                Log.i("LockScreenReceiver", "orientation_landscape "+lockActivityStarted);
                if(lockActivityStarted && screenOn) {
                    Log.i("LockScreenReceiver", "removeLockScreenOrientation");
                    LockScreenActivity.dismissLockScreen(context);
                }
            }
        } else if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {
            // Level defaults to 0 here, whereas refreshBattery defaults missing extras to -1.
            LockScreenActivity.updateBattery(intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0), intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1), intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
        } else if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                // If the extra is missing, ERROR is passed, which matches no case and leaves the
                // text unchanged.
                LockScreenActivity.updateBluetoothState(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR));
        } else if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            // Only an active Wi-Fi network counts as connected; no network or any other type
            // reports disconnected.
            if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                LockScreenActivity.updateWifiState(true);
            } else {
                LockScreenActivity.updateWifiState(false);
            }
        }

    }
}
