package com.caldano.keypad.lock.screen;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.CallLog;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.caldano.keypad.lock.screen.pages.PinPage;
import com.caldano.keypad.lock.screen.preferences.AppPreferences;
import com.caldano.keypad.lock.screen.widget.WidgetPage;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;
import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class LockTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(app);

    @Before
    public void startService() {
        // Sent before the service starts, so its receiver gets this sticky battery state as soon
        // as it registers. The expected "50%" and "usb charging" come from here.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 50)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING)
                .putExtra(BatteryManager.EXTRA_PLUGGED, BatteryManager.BATTERY_PLUGGED_USB));
        Robolectric.buildService(LockScreenService.class).create();
    }

    @After
    public void clearLock() {
        LockScreenActivity.dismissLockScreen(app);
        // The receiver's static flags outlive the application between tests, so each test resets
        // them here.
        LockScreenReceiver.lockActivityStarted = false;
        LockScreenReceiver.callActive = false;
    }

    private void send(String action) {
        app.sendBroadcast(new Intent(action));
        // Runs the queued broadcasts, so receivers have acted before the next assert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The screen goes off, and the lock the receiver asked for is built. */
    private LockScreenActivity lock() {
        send(Intent.ACTION_SCREEN_OFF);
        // The receiver starts the lock activity; the test builds it from the intent the receiver
        // started.
        return Robolectric.buildActivity(LockScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
    }

    /** The lock overlays laid on the window manager, apart from the activities' own windows. */
    private List<View> overlay() {
        List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        // Keeps only windows holding the pager, which are the lock overlays.
        return views.stream().filter(v -> v.findViewById(R.id.pager) != null).collect(Collectors.toList());
    }

    private String text(int id) {
        return ((TextView) overlay().get(0).findViewById(id)).getText().toString();
    }

    private static void type(PinPage page, int... keys) {
        for (int key : keys) page.getPinView().findViewById(key).performClick();
    }

    private static View widgetView(LockScreenActivity lock, int id) {
        return ((WidgetPage) lock.pagerAdapter.getPage(1)).getWidgetView().findViewById(id);
    }

    private static TextView clock(LockScreenActivity lock) {
        return (TextView) widgetView(lock, R.id.widget_time);
    }

    private static void tapFirstRow(LockScreenActivity lock) {
        ((ViewGroup) widgetView(lock, R.id.widget_notifications)).getChildAt(0).performClick();
    }

    @Test
    public void screenOffLaysLockOnceWithBundledWallpaper() {
        // Set before the lock is built; the wallpaper is read when the activity sets up.
        prefs.put("wallpaper", R.drawable.wallpaper_green);
        LockScreenActivity lock = lock();
        // A second screen-off while locked must start no second lock.
        send(Intent.ACTION_SCREEN_OFF);
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(1, overlay().size());
        assertEquals(R.drawable.wallpaper_green, shadowOf(lock.wallpaperView.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void customWallpaperFileIsShown() throws Exception {
        // Points to a file that doesn't exist yet. The lock is shown, then dismissed by swiping to
        // page 0.
        prefs.put("wallpaper_custom", new File(app.getCacheDir(), "gone.png").getPath());
        lock().pager.setCurrentItem(0);
        File file = new File(app.getCacheDir(), "custom.png");
        ImageIO.write(new BufferedImage(40, 60, BufferedImage.TYPE_INT_RGB), "png", file);
        prefs.put("wallpaper_custom", file.getPath());
        LockScreenActivity lock = lock();
        assertTrue(lock.wallpaperView.getDrawable() instanceof BitmapDrawable);
        // A custom picture hides the blur layer.
        assertEquals(View.GONE, lock.blurView.getVisibility());
    }

    @Test
    public void swipeToFirstPageUnlocksWithoutPin() {
        LockScreenActivity lock = lock();
        lock.pager.setCurrentItem(0);
        assertTrue(overlay().isEmpty());
        assertTrue(lock.isFinishing());
    }

    @Test
    public void onlyTheRightPinUnlocks() {
        prefs.put("pref_pin_enable", true);
        prefs.put("pref_pin", "2468");
        LockScreenActivity lock = lock();
        lock.pager.setCurrentItem(0);
        PinPage pin = (PinPage) lock.pagerAdapter.getPage(0);
        // 2469 differs only in the last digit, so a wrong PIN is checked only once four digits are
        // in.
        type(pin, R.id.iv_two, R.id.iv_four, R.id.iv_six, R.id.iv_nine);
        assertEquals(1, overlay().size());
        assertTrue(((TextView) pin.getPinView().findViewById(R.id.pin_view_instructions)).getText().toString().contains("wrong"));
        type(pin, R.id.iv_two, R.id.iv_four, R.id.iv_six, R.id.iv_eight);
        assertTrue(overlay().isEmpty());
    }

    @Test
    public void statusLinesFollowTheirBroadcasts() {
        lock();
        assertEquals("50%", text(R.id.batter_lvl));
        assertEquals("usb charging", text(R.id.batter_state));
        assertEquals("wifi disconnected", text(R.id.wifi_connected));
        assertEquals("Bluetooth off", text(R.id.bluetooth_state));

        // This is not sticky and isn't idled here; the idle inside send below delivers it along
        // with the connectivity change.
        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING));
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        send(ConnectivityManager.CONNECTIVITY_ACTION);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSignalStrength(Shadow.newInstanceOf(SignalStrength.class));
        assertEquals("80%", text(R.id.batter_lvl));
        // Discharging leaves the charge line empty.
        assertEquals("", text(R.id.batter_state));
        assertEquals("wifi connected", text(R.id.wifi_connected));
        assertEquals("Bluetooth on", text(R.id.bluetooth_state));
        assertTrue(text(R.id.signal_strength).contains("signal"));
    }

    @Test
    public void clockFollowsFormatAndColorSettings() {
        LockScreenActivity lock = lock();
        // With no setting saved, the clock uses 24-hour "HH:mm".
        assertTrue(clock(lock).getText().toString().matches("\\d\\d:\\d\\d"));
        // No colour has been saved, so the stored 0 falls back to white.
        assertEquals(Color.WHITE, clock(lock).getCurrentTextColor());
        // Unlocks first, because the page reads both settings when it is shown.
        lock.pager.setCurrentItem(0);

        prefs.put("pref_hours_format", false);
        prefs.put("TEXT_COLOR", Color.RED);
        lock = lock();
        // "h:mm a" gives one or two hour digits and an AM/PM marker.
        assertTrue(clock(lock).getText().toString().matches("\\d{1,2}:\\d\\d \\S+"));
        assertEquals(Color.RED, clock(lock).getCurrentTextColor());
    }

    @Test
    public void tappedMissedCallIsMarkedReadAndCalledAfterUnlock() {
        DeviceProvider calls = DeviceProvider.register(CallLog.AUTHORITY, "number TEXT, type INTEGER, new INTEGER, is_read INTEGER")
                .add("number", "555", "type", CallLog.Calls.MISSED_TYPE, "new", 1, "is_read", 0);
        // The tap queues the call and moves to page 0. With no PIN that unlocks, and the queued
        // call is then started.
        tapFirstRow(lock());
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:555", call.getDataString());
        // The call is no longer new once it is acted on.
        assertEquals(0, calls.intAt("new"));
        assertTrue(overlay().isEmpty());
    }

    @Test
    public void tappedMessageOpensItsThreadAfterUnlock() {
        DeviceProvider sms = DeviceProvider.register("sms", "address TEXT, body TEXT, read INTEGER")
                .add("address", "777", "body", "see you", "read", 0);
        tapFirstRow(lock());
        assertEquals("sms:777", shadowOf(app).getNextStartedActivity().getDataString());
        assertEquals(1, sms.intAt("read"));
    }

    @Test
    public void backToWidgetsCancelsQueuedAction() {
        DeviceProvider.register(CallLog.AUTHORITY, "number TEXT, type INTEGER, new INTEGER, is_read INTEGER")
                .add("number", "555", "type", CallLog.Calls.MISSED_TYPE, "new", 1, "is_read", 0);
        prefs.put("pref_pin_enable", true);
        prefs.put("pref_pin", "1111");
        LockScreenActivity lock = lock();
        tapFirstRow(lock);
        // Going back to the widget page drops the queued call, so unlocking with the PIN starts
        // nothing.
        lock.pager.setCurrentItem(1);
        type((PinPage) lock.pagerAdapter.getPage(0), R.id.iv_one, R.id.iv_one, R.id.iv_one, R.id.iv_one);
        assertTrue(overlay().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void bootCompletedStartsService() {
        send(Intent.ACTION_BOOT_COMPLETED);
        assertEquals(LockScreenService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void screenOnWithLockOnTopLaunchesNoOtherAndLandscapeDismisses() {
        lock();
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = new ComponentName(app, LockScreenActivity.class);
        // Reports the lock as the top task, so screen-on must not launch another one.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        send(Intent.ACTION_SCREEN_ON);
        assertNull(shadowOf(app).getNextStartedActivity());
        // Landscape plus a configuration broadcast removes the lock overlay.
        RuntimeEnvironment.setQualifiers("+land");
        send(Intent.ACTION_CONFIGURATION_CHANGED);
        assertTrue(overlay().isEmpty());
    }

    @Test
    public void ringingRemovesLockAndIdleBringsItBack() {
        // Locks and unlocks once before taking the lock that the call state acts on.
        lock().pager.setCurrentItem(0);
        LockScreenActivity lock = lock();
        TelephonyManager telephony = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        // A ringing call removes the overlay and finishes the activity. Going back to idle lays
        // the overlay again, without a new screen-off.
        assertTrue(overlay().isEmpty());
        assertTrue(lock.isFinishing());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(1, overlay().size());
    }

    private static long flurry(String event) {
        // Counts log lines under the tag whose message starts with the event text.
        return ShadowLog.getLogsForTag("FlurryAgent").stream().filter(l -> l.msg.startsWith(event)).count();
    }

    @Test
    public void everySeventhShowingWaitsForTheInterstitial() {
        // The first showing raises the counter from 0 to 1 and logs no ad event.
        lock().pager.setCurrentItem(0);
        assertEquals(1, prefs.getInt("pref_ads_count"));
        assertEquals(0, flurry("LOCK SCREEN: "));
        // With the counter at 6, the next showing logs the event, keeps the overlay up and leaves
        // the counter at 0.
        prefs.put("pref_ads_count", 6);
        lock();
        assertEquals(1, flurry("LOCK SCREEN: "));
        assertEquals(1, overlay().size());
        assertEquals(0, prefs.getInt("pref_ads_count"));
    }

    @Test
    public void adsShowReachesShowAdsOnceOnlyWhileInFront() {
        ActivityController<AdsActivity> ads = Robolectric.buildActivity(AdsActivity.class).setup();
        // The activity is resumed, so it handles the broadcast once.
        send("com.caldano.keypad.lock.screen.ADS_SHOW");
        assertEquals(1, flurry("ADS ACTIVITY: "));
        // Once paused, a further ADS_SHOW adds no event.
        ads.pause();
        send("com.caldano.keypad.lock.screen.ADS_SHOW");
        assertEquals(1, flurry("ADS ACTIVITY: "));
    }
}
