package com.caldano.keypad.lock.screen.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.provider.CallLog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caldano.keypad.lock.screen.LockScreenActivity;
import com.caldano.keypad.lock.screen.R;
import com.caldano.keypad.lock.screen.pages.ScreenPage;
import com.caldano.keypad.lock.screen.preferences.AppPreferences;
import com.caldano.keypad.lock.screen.preferences.TextViewWithFont;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The middle page of the lock: the time and date, kept current while shown, and a row for each
 * new missed call and unread message. Tapping a row queues its action for after the unlock.
 */
public class WidgetPage implements ScreenPage {

    private LockScreenActivity activity;
    private AppPreferences prefs;
    private View widgetView;
    private TextView timeView;
    private TextView dateView;
    private LinearLayout notificationsView;
    /**
     * Tracks the tick registration, because unregistering a receiver that isn't registered throws.
     */
    private boolean tickRegistered = false;
    /**
     * ACTION_TIME_TICK arrives once a minute, only to receivers registered in code.
     */
    private BroadcastReceiver timeTickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            updateTime();
        }
    };

    public WidgetPage(Context context) {
        // The page calls into the lock activity, so the context must be a LockScreenActivity.
        activity = (LockScreenActivity) context;
        prefs = new AppPreferences(context);
        widgetView = LayoutInflater.from(context).inflate(R.layout.widget_page, null);
        timeView = (TextView) widgetView.findViewById(R.id.widget_time);
        dateView = (TextView) widgetView.findViewById(R.id.widget_date);
        notificationsView = (LinearLayout) widgetView.findViewById(R.id.widget_notifications);
    }

    public View getWidgetView() {
        return widgetView;
    }

    @Override
    public void onShow() {
        // The time and rows are refreshed on every showing; rows come from the providers' state at
        // that moment.
        updateTime();
        loadNotifications();
        // Showing twice without a hide would otherwise register the receiver a second time.
        if (!tickRegistered) {
            activity.registerReceiver(timeTickReceiver, new IntentFilter(Intent.ACTION_TIME_TICK));
            tickRegistered = true;
        }
    }

    @Override
    public void onHide() {
        if (tickRegistered) {
            activity.unregisterReceiver(timeTickReceiver);
            tickRegistered = false;
        }
    }

    /**
     * The colour picker stores only opaque colours, so a non-negative value means none was picked.
     */
    private int textColor() {
        int color = prefs.getInt("TEXT_COLOR");
        // Opaque colours are negative ints, for example Color.RED is 0xFFFF0000. A stored 0 means
        // no colour was saved, and it falls back to white.
        return color >= 0x000000 ? Color.WHITE : color;
    }

    private void updateTime() {
        Date now = new Date();
        // A missing setting means 24-hour time.
        String format = prefs.getBoolean("pref_hours_format", true) ? "HH:mm" : "h:mm a";
        timeView.setText(new SimpleDateFormat(format).format(now));
        dateView.setText(new SimpleDateFormat("EEEE, d MMMM").format(now));
        int color = textColor();
        timeView.setTextColor(color);
        dateView.setTextColor(color);
    }

    private void loadNotifications() {
        // Old rows are removed first, so a reload doesn't duplicate them.
        notificationsView.removeAllViews();
        // Only calls that are both missed and still new get a row, one per call-log entry.
        Cursor calls = activity.getContentResolver().query(CallLog.Calls.CONTENT_URI,
                new String[] { CallLog.Calls.NUMBER },
                CallLog.Calls.TYPE + " = ? AND " + CallLog.Calls.NEW + " = ?",
                new String[] { String.valueOf(CallLog.Calls.MISSED_TYPE), "1" }, null);
        // A null cursor means no provider answered, so no rows are added.
        if (calls != null) {
            while (calls.moveToNext()) {
                final String number = calls.getString(0);
                addRow("Missed call: " + number, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The call waits until the lock is gone. Going to page 0 unlocks, or shows
                        // the PIN page when a PIN is set.
                        activity.setPendingAction("action_call", number);
                        activity.pager.setCurrentItem(0);
                    }
                });
            }
            calls.close();
        }
        // Only unread inbox messages get a row; column 0 is the sender and column 1 the body.
        Cursor messages = activity.getContentResolver().query(Uri.parse("content://sms/inbox"),
                new String[] { "address", "body" }, "read = ?", new String[] { "0" }, null);
        if (messages != null) {
            while (messages.moveToNext()) {
                final String number = messages.getString(0);
                final String body = messages.getString(1);
                addRow(number + ": " + body, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The message is marked read at the tap, before the unlock.
                        activity.markSmsRead(number, body);
                        activity.setPendingAction("action_message", number);
                        activity.pager.setCurrentItem(0);
                    }
                });
            }
            messages.close();
        }
    }

    private void addRow(String text, View.OnClickListener onClick) {
        // Each row takes the current text colour, the same as the clock.
        TextView row = new TextViewWithFont(activity);
        row.setText(text);
        row.setTextColor(textColor());
        row.setTextSize(18);
        row.setPadding(0, 12, 0, 12);
        row.setOnClickListener(onClick);
        notificationsView.addView(row);
    }
}
