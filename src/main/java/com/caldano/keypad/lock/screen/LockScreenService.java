package com.caldano.keypad.lock.screen;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.IBinder;

/**
 * Keeps one LockScreenReceiver registered while it runs: screen on and off reach only a receiver
 * registered in code, and the receiver's screenOn flag needs the one instance.
 */
public class LockScreenService extends Service {

    private LockScreenReceiver receiver;

    @Override
    public void onCreate() {
        super.onCreate();
        // Screen on and off drive locking. The other actions feed the receiver's other checks and
        // status lines. Battery changes are sticky, so the current level arrives as soon as the
        // receiver is registered.
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new LockScreenReceiver();
        registerReceiver(receiver, filter);
    }

    @Override
    public void onDestroy() {
        // The receiver was registered in onCreate, so it is always set here; unregistering before
        // super lets no broadcast reach it while the service is being torn down.
        unregisterReceiver(receiver);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound, so a bind gets no binder.
        return null;
    }
}
