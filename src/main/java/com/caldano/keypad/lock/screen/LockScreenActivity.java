/*
 * Shows the lock screen as a full-screen window-manager overlay rather than as the activity's own
 * content. The overlay view and its flags are static, so the broadcast receiver's static update
 * methods can write battery, Wi-Fi and Bluetooth text onto it. onCreate reads preferences, builds
 * the two-page pager adapter and loads the wallpaper, then showLockScreen inflates and adds the
 * overlay, sometimes only after an interstitial ad. Swiping to page 0 without a PIN calls
 * removeLockScreen, which takes the overlay down, resets the shared flags and runs any pending
 * call, SMS or store action. A phone-state listener removes the lock when a call rings and shows
 * it again once the line is idle.
 */
package com.caldano.keypad.lock.screen;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.CallLog;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.caldano.keypad.lock.screen.pages.PinPage;
import com.caldano.keypad.lock.screen.pages.ScreenPage;
import com.caldano.keypad.lock.screen.preferences.AppPreferences;
import com.caldano.keypad.lock.screen.widget.WidgetPage;
import com.ironsource.mobilcore.CallbackResponse;
import com.ironsource.mobilcore.MobileCore;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class LockScreenActivity extends FragmentActivity implements ViewPager.OnPageChangeListener {

    /**
     * True while the overlay is attached. It stops showLockScreen from adding it twice, gates the
     * static updaters and dismissLockScreen, and is reset by removeLockScreen.
     */
    private static boolean lockShown                                        = false;
    /**
     * Holds the activity itself, not the application context: dismissLockScreen casts it back to
     * LockScreenActivity.
     */
    private static Context appContext                                       = null;
    /**
     * Root of the overlay. It is static so the static update methods can reach its text views, and
     * it is set to null after removal.
     */
    private static LinearLayout lockView                                    = null;
    /**
     * Full-screen system-alert window that shows over the keyguard and dismisses it; used when the
     * notification bar is not blocked.
     */
    private static final WindowManager.LayoutParams lockParams              = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ALERT, WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD, PixelFormat.TRANSLUCENT);
    /**
     * Full-screen window on the system-error layer, laid out in screen; chosen when
     * block_notification_bar is true.
     */
    private static final WindowManager.LayoutParams lockParamsTop           = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_ERROR, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN, PixelFormat.TRANSLUCENT);
    /**
     * Must be set before the adapter is built, because the adapter constructor and onPageScrolled
     * unbox it.
     */
    private Boolean pinEnabled                                              = null;
    private AppPreferences prefs                                            = null;
    public ViewPager pager                                                  = null;
    public LockPagerAdapter pagerAdapter                                    = null;
    public ImageView wallpaperView                                          = null;
    public ImageView blurView                                               = null;
    private Bitmap customWallpaper;
    /**
     * Pending action, run by removeLockScreen after the overlay is gone; set by setPendingAction
     * and cleared when page 1 is selected.
     */
    private String actionType                                               = null;
    private String actionData                                               = null;
    /**
     * Set once the overlay is laid; the static update methods write the status texts only then.
     */
    private static boolean lockReady                                        = false;
    /**
     * When true, onPageScrolled skips the dim-and-blur fade entirely.
     */
    public boolean darkBackground                                           = false;
    /**
     * Starts at 1 to match the initial setCurrentItem(1), so the first onPageSelected hides the
     * right page.
     */
    private int currentPage                                                 = 1;


    /**
     * Decoded at most once per activity instance from the blurred.jpeg file in external storage;
     * it stays null if that file is missing.
     */
    public Bitmap blurredWallpaper;


    private TelephonyManager telephony;
    private PhoneCallListener phoneListener;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Log.e("LockScreenActivity", "LOCK SCREEN ACTIVITY ON CREATE");
        // Assigned first, because MobileCore, the adapter and the static methods all rely on it.
        appContext          = this;

        prefs               = new AppPreferences(LockScreenActivity.this);


        telephony           = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneListener       = new PhoneCallListener(this);



        MobileCore.init(appContext,
                "YOUR_MOBILECORE_DEV_HASH",
                MobileCore.LOG_TYPE.DEBUG,MobileCore.AD_UNITS.INTERSTITIAL);


        // Prevent rotate.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Read before the adapter, which picks the PIN view or an empty view from this flag.
        pinEnabled          = prefs.getBoolean("pref_pin_enable",false);

        pagerAdapter        = new LockPagerAdapter(appContext);

        // Besides decoding, loadWallpaper stores the average bottom colour under
        // wallpaper_bg_color.
        customWallpaper     = loadWallpaper(prefs.getString("wallpaper_custom"));


        // Each showing raises the count once, toward the threshold of 7.
        incrementAdCount();
        showLockScreen(appContext);
        prefs.putValue("ads_activity_show",false);
    }


    // display the lockscreen
    public void showLockScreen(final Context context) {
        // Showing is skipped while an overlay is already attached, so repeated calls from the
        // phone listener add nothing.
        if (!lockShown) {
            // Cleared so the static updaters write nothing until the view has been added to the
            // window.
            if(prefs != null)
                lockReady       = false;

            // Starts call-state and signal listening; removeLockScreen stops it again unless a
            // call is in progress.
            telephony.listen(phoneListener, PhoneStateListener.LISTEN_CALL_STATE | PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);

            /**
             * initalize the lockscreen view
             */
            lockView            = (LinearLayout)LayoutInflater.from(context).inflate(R.layout.lockscreen_layout, null);
            // The blur image sits above the wallpaper; onPageScrolled changes its alpha during
            // swipes.
            wallpaperView       = (ImageView)lockView.findViewById(R.id.imageView1);
            blurView            = (ImageView)lockView.findViewById(R.id.imageView2);

            wallpaperView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            blurView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            pager               = (ViewPager) lockView.findViewById(R.id.pager);


            // A custom wallpaper takes precedence, and the blur layer is hidden in that case.
            if (customWallpaper != null) {
                Log.e("LockScreenActivity","CUSTOM ! NULL");
                wallpaperView.setImageDrawable(new BitmapDrawable(getResources(),customWallpaper));
                blurView.setVisibility(View.GONE);
            } else {
                int backgroundId = prefs.getInt("wallpaper");
                if (backgroundId > 0) {
                    Log.e("BACK", "BACKGROUDN: " + wallpaperView);

                }

                try {
                    // The blur starts fully transparent (alpha 0), so it appears only while
                    // swiping toward the PIN page.
                    if (blurredWallpaper == null) {
                        String filepath = Environment.getExternalStorageDirectory().toString();
                        File f = new File(filepath + "/Caldano/" + "blurred.jpeg");
                        Log.e("LockScreenActivity", "FILE EXIST: " + f.exists());
                        if (f.exists()) {
                            blurredWallpaper = BitmapFactory.decodeFile(f.getAbsolutePath());
                        }
                        setViewAlpha(blurView,0);
                        blurView.setImageBitmap(blurredWallpaper);
                    }
                } catch (OutOfMemoryError ignored) {

                }

                wallpaperView.setImageResource(backgroundId);

            }



            // The listener is attached after setCurrentItem(1), so this initial move to the widget
            // page does not trigger onPageSelected.
            pager.setAdapter(pagerAdapter);
            pager.setCurrentItem(1);
            pager.setOnPageChangeListener(this);
            // Gravity is written into the shared static params before each addView.
            lockParamsTop.gravity  = Gravity.TOP;
            lockParams.gravity     = Gravity.CENTER;

            // Taken from the application context so the overlay is not tied to this activity's own
            // window.
            final WindowManager windowManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

            // With the count reset to 0, six showings raise it to 6 and add the overlay at once.
            // The seventh raises it to 7, resets it to 0 and defers adding the overlay to the ad's
            // confirmation callback. Until that callback runs, lockShown stays false.
            int adsCount = prefs.getInt("pref_ads_count");
            if (adsCount>=7){
                FlurryAgent.logEvent("ADS LOCK SCREEN");
                prefs.putValue("pref_ads_count",0);
                MobileCore.showInterstitial(this,
                        new CallbackResponse() {
                            public void onConfirmation(TYPE type)  {
                                FlurryAgent.logEvent("LOCK SCREEN: " + type.toString());
                                if (prefs.getBoolean("block_notification_bar", false))
                                    windowManager.addView(lockView, lockParamsTop);
                                else
                                    windowManager.addView(lockView, lockParams);
                                lockShown = true;
                                lockReady = true;
                            }
                        });
            } else {
                // Below the threshold, the overlay is added at once.
                if (prefs.getBoolean("block_notification_bar", false))
                    windowManager.addView(lockView, lockParamsTop);
                else
                    windowManager.addView(lockView, lockParams);
                lockShown = true;
                lockReady = true;
            }




            // If the interstitial callback has not yet run, lockReady is still false and these
            // initial Wi-Fi, Bluetooth and battery updates write nothing.
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = connManager.getActiveNetworkInfo();
            if (activeNetwork != null && activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                updateWifiState(true);
            } else {
                updateWifiState(false);
            }

            // A device with no Bluetooth adapter is reported the same as Bluetooth off.
            BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (mBluetoothAdapter == null) {
                updateBluetoothState(BluetoothAdapter.STATE_OFF);
            } else {
                if (!mBluetoothAdapter.isEnabled()) {
                    updateBluetoothState(BluetoothAdapter.STATE_OFF);
                } else {
                    updateBluetoothState(BluetoothAdapter.STATE_ON);
                }
            }

            refreshBattery();


        }
    }
    // Scroll state changes are ignored.
    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Called statically by the receiver and by refreshBattery. Status CHARGING or FULL counts as
     * charging. USB power shows "usb charging" and any other plug shows "ac charging"; for
     * example, FULL on AC shows "ac charging". When not charging, the state text is set to null,
     * which clears it.
     */
    public static void updateBattery(int level, int chargeState, int chargePlugged) {
        if (lockShown && appContext != null && lockView != null && lockReady == true) {
            ((TextView)lockView.findViewById(R.id.batter_lvl)).setText(String.valueOf(level) + "%");
            String chargeStateText              = null;
            boolean isCharging                  = chargeState == BatteryManager.BATTERY_STATUS_CHARGING || chargeState == BatteryManager.BATTERY_STATUS_FULL;
            boolean usbCharge                   = chargePlugged == BatteryManager.BATTERY_PLUGGED_USB;
            if (isCharging) chargeStateText     = (usbCharge ? "usb charging" : "ac charging");
            ((TextView)lockView.findViewById(R.id.batter_state)).setText(chargeStateText);
        }
    }

    /**
     * Used by the receiver when the device turns to landscape; it removes the overlay and finishes
     * the activity.
     */
    public static void dismissLockScreen(Context context) {
        if (lockShown && appContext != null) {
            ((LockScreenActivity)appContext).removeLockScreen(context,true);
        }
    }


    public static void updateWifiState(boolean state) {
        if (lockShown && appContext != null && lockView != null && lockReady == true) {
            if (state) {
                ((TextView)lockView.findViewById(R.id.wifi_connected)).setText("wifi connected");
            } else {
                ((TextView)lockView.findViewById(R.id.wifi_connected)).setText("wifi disconnected");
            }
        }
    }
    /**
     * States not listed, such as the ERROR default the receiver passes, leave the text unchanged.
     */
    public static void updateBluetoothState(int state) {
        if (lockShown && appContext != null && lockView != null && lockReady == true) {
            switch (state) {
                case BluetoothAdapter.STATE_OFF:
                    ((TextView)lockView.findViewById(R.id.bluetooth_state)).setText("Bluetooth off");
                    break;
                case BluetoothAdapter.STATE_ON:
                    ((TextView)lockView.findViewById(R.id.bluetooth_state)).setText("Bluetooth on");
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    ((TextView)lockView.findViewById(R.id.bluetooth_state)).setText("Turning Bluetooth off...");
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    ((TextView)lockView.findViewById(R.id.bluetooth_state)).setText("Turning Bluetooth on...");
                    break;
            }
        }
    }

    /**
     * Removes the overlay, then clears lockView, lockShown and the receiver's lockActivityStarted
     * so a later screen event can launch the lock again. After that it starts any pending action.
     * With finish set, the activity also finishes.
     */
    public void removeLockScreen(Context context,boolean finish) {
        if (lockView != null) {
            WindowManager windowManager = (WindowManager)context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
            windowManager.removeView(lockView);
        }
        // A finished lock stops listening for calls, unless a ringing call took it down and idle
        // is to bring it back.
        if (finish && !phoneListener.inCall) telephony.listen(phoneListener, PhoneStateListener.LISTEN_NONE);
        lockView = null;
        lockShown = false;
        LockScreenReceiver.lockActivityStarted = false;

        // Missed-call entries for the number are marked read before the number is dialled directly
        // with ACTION_CALL.
        if ("action_call".equals(actionType) && actionData != null) {
            markCallLogRead(actionData);
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + actionData));
            startActivity(intent);
        } else if ("action_message".equals(actionType) && actionData != null) {
            // Opens the messaging app addressed to the pending number.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", actionData, null));
            startActivity(intent);
        } else if ("action_ads".equals(actionType)) {
            Log.e("LockScreenActivity", "ADS");


            // actionData is used as the package id in a store details link, and the
            // pref_dads_showads flag is cleared.
            String app42url = "market://details?id=" + actionData;
            Log.e("URL2", "URL2: " + app42url);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(app42url));
            prefs.putValue("pref_dads_showads", false);
            appContext.startActivity(intent);

        }
        // Finishes only after any pending action's activity has been started.
        if (finish)
            finish();
        Log.i("LockScreenActivity", "lockScreen removed");
    }
    /**
     * Scans the SMS inbox for the first unread message from exactly this number whose body starts
     * with the given text. It marks that message read by its _id and then stops. A null cursor or
     * any other failure is logged rather than thrown, and the cursor is closed in every case.
     */
    public void markSmsRead(String number,String body) {
        Log.i("LockScreenActivity", "number: " + number+" body: "+body);
        Uri uri = Uri.parse("content://sms/inbox");

        Cursor cursor = appContext.getContentResolver().query(uri, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                if ((cursor.getString(cursor.getColumnIndex("address")).equals(number)) && (cursor.getInt(cursor.getColumnIndex("read")) == 0)) {
                    if(cursor.getString(cursor.getColumnIndex("body")).startsWith(body)){
                        String smsMessageId = cursor.getString(cursor.getColumnIndex("_id"));
                        ContentValues values = new ContentValues();
                        values.put("read", true);
                        Log.i("LockScreenActivity", "update: "+appContext.getContentResolver().update(Uri.parse("content://sms/inbox"), values, "_id=" + smsMessageId, null));
                        break;
                    }
                }
            }
        } catch (Exception e) {
            Log.e("Mark Read", "Error in Read: " + e.toString());
        } finally {
            if (cursor != null) cursor.close();
        }
    }


    @SuppressLint("NewApi")
    public void setViewAlpha(View v,float x){
        // Before Honeycomb, views have no setAlpha, so a 100 ms animation from x to x with
        // fillAfter holds the alpha instead.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
            AlphaAnimation animation = new AlphaAnimation(x, x);
            animation.setDuration(100);
            animation.setFillAfter(true);
            v.startAnimation(animation);
        }else{
            v.setAlpha(x);
        }

    }
    // Page scroll callback: fades the blurred wallpaper in while swiping to the pin page.
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        // The fade applies only when page 0 is the PIN page and the background is not marked dark.
        if(pinEnabled && !darkBackground){
            // The dim alpha is 255 minus the offset scaled to 255, with the scaled value floored
            // at 100, so the dim never exceeds 155. For example, an offset of 0.2 gives 51,
            // floored to 100, so the dim is 155; an offset of 0.8 gives 204, so the dim is 51.
            backgroundAlpha = (int) (255 * positionOffset);
            if(backgroundAlpha<100)backgroundAlpha=100;
            // Position 0 with a non-zero offset means the pager sits between the PIN page and the
            // widget page.
            if (positionOffset != 0 && position == 0) {

                pager.setBackgroundColor(Color.argb(255 - backgroundAlpha, 0, 0, 0));
                blurView.setImageBitmap(blurredWallpaper);
                // This equals 3 - 4 * positionOffset. For example, an offset of 0.5 gives 1, clamped
                // to 1, and 0.75 gives 0. The blur is fully opaque until halfway through the swipe.
                float blurAlpha = (1 - positionOffset) * 2 + 1 - positionOffset;
                Log.e("OF", "OF: " + blurAlpha);
                if (blurAlpha > 1) blurAlpha = 1;
                setViewAlpha(blurView, blurAlpha);
            } else if (position == 1) {
                pager.setBackgroundColor(Color.argb(0, 0, 0, 0));
                blurView.setImageBitmap(null);
            }
        }
    }
    int backgroundAlpha=0;
    /**
     * Builds each page view once in the constructor and reuses it. Page 0 is the PIN view, or an
     * empty view when no PIN is set; page 1 is the widget view.
     */
    public class LockPagerAdapter extends PagerAdapter {

        private View firstPage                                      = null;
        private PinPage pinPage                                     = null;
        private WidgetPage widgetPage                               = null;
        private View widgetView                                     = null;
        private View lastPage                                       = null;

        public LockPagerAdapter(Context context) {
            // With the PIN disabled, pinPage stays null, so getPage(0) returns null and receives
            // no show or hide calls.
            if (pinEnabled == false) {
                firstPage   = new View(context);
            } else {
                pinPage     = new PinPage(context);
                firstPage   = pinPage.getPinView();
            }
            widgetPage      = new WidgetPage(context);
            widgetView      = widgetPage.getWidgetView();
            lastPage        = new View(context);
        }

        public int getCount() {
            return 2;
        }

        /**
         * Attaches the prebuilt view and returns the view itself as the page key. The widget
         * page's onShow runs each time its view is attached.
         */
        public Object instantiateItem(ViewGroup container, int position) {
            View view = null;
            if (position == 0) {
                view = firstPage;
                container.addView(view, 0);
            }       else if (position==2) {
                view = lastPage;
                container.addView(view, 0);
            }   else {
                view = widgetView;
                container.addView(view, 0);
                widgetPage.onShow();
            }
            return view;
        }
        /**
         * Returns the page controllers used for the ScreenPage show and hide hooks; the empty
         * first page has none.
         */
        public Object getPage(int position){
            switch (position){
                case 0: return  pinPage;
                case 1: {
                    return widgetPage;
                }
                default: return null;
            }
        }


        public void destroyItem(ViewGroup container, int position, Object view) {
            container.removeView((View)view);
        }

        /**
         * Identity comparison works because instantiateItem returns the view itself as the key.
         */
        public boolean isViewFromObject(View view, Object obj) {
            return view == obj;
        }

        public int getItemPosition(Object object) {
            if (object == firstPage) { return 0; } else if(object == lastPage){ return 2; }else{
                return 1;
            }
        }
    }

    /**
     * Hides the previous page and shows the new one. Reaching page 0 without a PIN is the
     * swipe-to-unlock: it removes the overlay and finishes. Returning to page 1 cancels any
     * pending action.
     */
    @Override
    public void onPageSelected(int position) {
        ScreenPage oldPage = ((ScreenPage)pagerAdapter.getPage(currentPage));
        ScreenPage newPage = ((ScreenPage)pagerAdapter.getPage(position));
        if(oldPage!=null)oldPage.onHide();
        if(newPage!=null)newPage.onShow();
        currentPage=position;
        if(position==2)pager.setCurrentItem(1);
        if(position==0 && !pinEnabled){
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    }
            });

            removeLockScreen(appContext, true);
        }
        if(position==1){
            actionType = null;
            actionData = null;
        }
    }




    @Override
    protected void onResume() {
        // Tells the current page it is shown on resume; onPause mirrors this with onHide.
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
        if(pager!=null && pagerAdapter!=null){
            ScreenPage screenPage = (ScreenPage)pagerAdapter.getPage(pager.getCurrentItem());
            if(screenPage!=null)screenPage.onShow();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        FlurryAgent.onEndSession(this);
        if(pager!=null && pagerAdapter!=null){
            ScreenPage screenPage = (ScreenPage)pagerAdapter.getPage(pager.getCurrentItem());
            if(screenPage!=null)screenPage.onHide();
        }
        super.onPause();
    }
    /**
     * The action is stored only; removeLockScreen carries it out.
     */
    public void setPendingAction(String type, String data) {
        actionType      = type;
        actionData      = data;
    }
    /**
     * Sets inCall before calling removeLockScreen, so removal keeps listening through the call.
     * Ringing removes a shown lock and sets pendingShow, and the next idle state shows the lock
     * again through showLockScreen. The receiver's callActive flag is kept in step so it does not
     * relaunch the lock during a call.
     */
    private class PhoneCallListener extends PhoneStateListener {
        private boolean pendingShow     = false;
        private Context context;
        public boolean inCall           = false;
        public PhoneCallListener(Context context) {
            this.context = context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE: {
                    Log.i("LockScreenActivity", "idle");
                    inCall                              = false;
                    LockScreenReceiver.callActive       = false;
                    if (pendingShow) {
                        // Cleared first: showLockScreen listens again, and that may report the idle
                        // state at once.
                        pendingShow = false;
                        if (!lockShown) showLockScreen(context);
                    }
                    break;
                }
                // An answered or outgoing call only sets the flags; it does not remove the lock.
                case TelephonyManager.CALL_STATE_OFFHOOK: {
                    Log.i("LockScreenActivity", "offhook");
                    inCall                              = true;
                    LockScreenReceiver.callActive       = true;

                    break;
                }
                case TelephonyManager.CALL_STATE_RINGING: {
                    Log.i("LockScreenActivity", "Ringing");
                    inCall                              = true;
                    LockScreenReceiver.callActive       = true;
                    if (lockShown) {
                        removeLockScreen(context,true);
                        pendingShow = true;
                    }
                    break;
                }
                default:
                    break;
            }
        }

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength)
        {
            // Shows the operator name with the raw GSM signal value, but only while the overlay is
            // ready.
            if (lockView != null && lockReady == true) {
                ((TextView)lockView.findViewById(R.id.signal_strength)).setText(telephony.getNetworkOperatorName() + " signal " + signalStrength.getGsmSignalStrength());
            }
            super.onSignalStrengthsChanged(signalStrength);
        }
    }
    /**
     * Persists the incremented count immediately, so it accumulates across activity instances.
     */
    public void incrementAdCount(){
        Log.e("LockScreenActivity","COUNT ADS");
        int count = prefs.getInt("pref_ads_count")+1;
        prefs.putValue("pref_ads_count",count);
    }
    public void setDarkBackground(boolean b){
        if(b)darkBackground=true;
        if(!b)darkBackground=false;
        Log.e("LockScreenActivity","DARKER BACKGROUND = "+darkBackground);
    }

    /**
     * Clears the NEW flag on every new call-log entry whose number matches exactly. On API 14 and
     * later it also sets IS_READ.
     */
    public void markCallLogRead(String number){
        ContentValues values = new ContentValues();
        // Mark as read
        values.put(CallLog.Calls.NEW, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            values.put(CallLog.Calls.IS_READ, 1);
        }
        // The number is bound through the ? placeholder rather than concatenated into the query.
        String where = CallLog.Calls.NEW + " = 1 AND " + CallLog.Calls.NUMBER + " = ?";
        appContext.getContentResolver().update(CallLog.Calls.CONTENT_URI,values, where, new String[]{number});
    }
    /**
     * A path shorter than 2 characters means no custom wallpaper. Otherwise the bitmap is decoded,
     * and the average colour of its bottom 30% is saved under wallpaper_bg_color.
     */
    private Bitmap loadWallpaper(String path){
        Bitmap bm = null;
        Log.e("LockScreenActivity",path.toString());
        if(path != null && path.length()>=2){
            bm =  decodeSampledBitmap(path);
            // A missing or undecodable file gives no wallpaper, and no colour to average.
            if (bm == null) return null;
            int[] rgb = averageBottomColor(bm);
            int color = Color.rgb(rgb[0], rgb[1], rgb[2]);
            prefs.putValue("wallpaper_bg_color",color);
        }
        return bm;
    }
    public Bitmap getBlurredWallpaper() {
        return blurredWallpaper;
    }

    /**
     * Reads only the bounds first, then doubles the sample size while both halved dimensions stay
     * at least 200. For example, a 1080x1920 image goes to 2 (270 and 480 are both at least 200),
     * then to 4, and stops because 135 is below 200, so it decodes at about 270x480. An
     * IOException, such as a missing file, returns null.
     */
    private Bitmap decodeSampledBitmap(String path) {
        Bitmap bm=null;
        try {
            File f = new File(path);

            // First decode with inJustDecodeBounds=true to check dimensions
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            FileInputStream boundsStream = new FileInputStream(f);
            BitmapFactory.decodeStream(boundsStream, null, options);
            boundsStream.close();

            // Calculate inSampleSize
            int inSampleSize =1;
            while (((options.outWidth / inSampleSize) / 2) >= 200
                    && ((options.outHeight / inSampleSize) / 2) >= 200) {
                inSampleSize *= 2;
            }
            BitmapFactory.Options optionsReal = new BitmapFactory.Options();
            optionsReal.inSampleSize = inSampleSize;
            FileInputStream stream = new FileInputStream(f);
            bm = BitmapFactory.decodeStream(stream, null, optionsReal);
            stream.close();
        } catch(IOException e) {
        }
        return bm;
    }

    /**
     * Averages every pixel from 70% of the height down to the bottom row using integer division
     * per channel. For example, a 100-pixel-tall bitmap uses rows 70 to 99.
     */
    private int[] averageBottomColor(Bitmap mBitmap) {
        int redBucket       = 0;
        int greenBucket     = 0;
        int blueBucket      = 0;
        int pixelCount      = 0;
        int[] rgb           = new int[3];
        for (int y = (int) (mBitmap.getHeight() * 0.7); y < mBitmap.getHeight(); y++) {
            for (int x = 0; x < mBitmap.getWidth(); x++) {
                int c = mBitmap.getPixel(x, y);
                pixelCount++;
                redBucket += Color.red(c);
                greenBucket += Color.green(c);
                blueBucket += Color.blue(c);
            }
        }
        rgb[0] = redBucket / pixelCount;
        rgb[1] = greenBucket / pixelCount;
        rgb[2] = blueBucket / pixelCount;
        return rgb;
    }
    /**
     * Registering with a null receiver returns the current sticky battery intent; missing extras
     * read as -1.
     */
    public void refreshBattery() {
        Intent batteryIntent = appContext.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        updateBattery(batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1), batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1), batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1));
    }
}
