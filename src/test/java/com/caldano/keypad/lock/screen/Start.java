/*
 * Drives the app through one simulated run: it finds the launcher activity from the manifest,
 * creates the service that activity's setup started, then sends battery and screen-off broadcasts
 * to whatever receivers are registered. It then builds the activity those receivers started, and
 * save renders both the pager window and the launcher's decor view. The order matters, because the
 * service must exist before the broadcasts and the looper must idle before the started activity is
 * read.
 */
package com.caldano.keypad.lock.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts the app in Robolectric, playing Android's part: the launcher activity, the service it
 * starts, a screen-off broadcast and the lock it asks for. Writes a picture of each screen.
 * Run it with: mvn test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first match, and get(0) throws if no launcher activity is declared.
        String launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        Activity settings = Robolectric.buildActivity(Class.forName(launcher).asSubclass(Activity.class), launch).setup().get();
        // Calling create runs only onCreate, not onStartCommand.
        Robolectric.buildService(LockScreenService.class, shadowOf(app).getNextStartedService()).create();

        // Because the broadcast is sticky, a later battery receiver registration gets this
        // level-80 intent back.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Running queued main-looper work delivers the broadcasts, so any activity they start is
        // recorded before the next line reads it.
        shadowOf(Looper.getMainLooper()).idle();
        Robolectric.buildActivity(LockScreenActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            // Each matching window overwrites the same file.
            if (view.findViewById(R.id.pager) != null) save(view, "lock.png");
        }
        save(settings.getWindow().getDecorView(), "settings.png");
    }

    /**
     * Measure and layout must come before draw, or the view stays zero-sized.
     */
    private static void save(View view, String name) throws Exception {
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so target must already exist.
        File file = new File("target", name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Wrote " + file.getAbsolutePath());
    }
}
