/*
 * Lets page JavaScript schedule and cancel local notifications. Each request builds a broadcast
 * PendingIntent aimed at the receiver class named in the app config, keyed by the notification id,
 * and hands it to AlarmManager; when the alarm fires, that receiver shows the notification. Both
 * entry points return an empty string on success and an error text otherwise, so the page only has
 * to test whether the result is empty.
 */
package com.telsaro.base.localpushes;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.telsaro.base.BaseAppActivity;
import com.telsaro.base.plugins.AndroidWebViewPlugin;

import java.util.Calendar;

public class LocalPushesPlugin extends AndroidWebViewPlugin {

    private static final String TAG = LocalPushesPlugin.class.getSimpleName();

    public LocalPushesPlugin(WebView webView, BaseAppActivity activity) {
        super(webView, activity);
    }

    @JavascriptInterface
    public String scheduleNotification(String title, String message, int interval, int notificationId) {
        try {
            // Any alarm already set under this id is cleared first, so scheduling twice with one
            // id leaves a single pending notification, the latest one.
            cancel(notificationId);

            Log.d(TAG, "scheduleNotification " + notificationId + " interval " + interval +
                    " title " + title + " message " + message);

            PendingIntent pendingIntent = getPendingIntent(title, message, notificationId);

            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // interval is in milliseconds from now; for example, 60000 sets the alarm about one
            // minute ahead.
            calendar.add(Calendar.MILLISECOND, interval);

            AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
            am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);

            return "";
        } catch (Throwable e) {
            Log.e(TAG, "Error schedule notification", e);

            return "Error schedule notification " + e.getMessage();
        }
    }

    @JavascriptInterface
    public String cancelNotification(int notificationId) {
        try {
            Log.d(TAG, "cancelNotification " + notificationId);

            cancel(notificationId);

            return "";
        } catch (Throwable e) {
            Log.e(TAG, "Error cancel notification", e);

            return "Error cancel notification " + e.getMessage();
        }
    }

    private void cancel(int notificationId) {
        // Title and message can be null here because PendingIntent matching ignores extras, so the
        // same target class and request code still find the alarm set earlier.
        PendingIntent pendingIntent = getPendingIntent(null, null, notificationId);
        pendingIntent.cancel();
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        am.cancel(pendingIntent);
    }

    private PendingIntent getPendingIntent(String title, String message, int notificationId) {
        Intent alarmIntent = new Intent(activity.getApplicationContext(), activity.getAppConfig().getLocalPushesReceiverClass());
        alarmIntent.putExtra("notification_id", notificationId);
        alarmIntent.putExtra("title", title);
        alarmIntent.putExtra("message", message);
        // The notification id is also the request code, so each id gets its own PendingIntent, and
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one.
        return PendingIntent.getBroadcast(activity, notificationId,
                alarmIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }
}
