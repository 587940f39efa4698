/*
 * Turns an alarm broadcast that carries notification_id, title and message extras into a shown
 * notification. onReceive wraps the work so that an exception is only logged. The work makes sure
 * the channel exists, builds a tap action that opens the app's activity class, looks up icons and
 * a colour by resource name, and posts the notification under the given id. Subclasses supply the
 * app config that names the activity to open.
 */
package com.telsaro.base.localpushes;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.telsaro.base.IAppConfig;

public abstract class LocalPushesReceiver extends BroadcastReceiver {

    private static final String TAG = LocalPushesReceiver.class.getSimpleName();

    private String getChannelId() {
        return "telsaro_channel";
    }

    /**
     * Looks up a drawable by name in the app's own package at run time; getIdentifier returns 0
     * when no such resource exists.
     */
    private int getResourceId(Context context, String name) {
        return context.getResources().getIdentifier(name, "drawable",
                context.getPackageName());
    }

    private int getColorId(Context context, String name) {
        return context.getResources().getIdentifier(name, "color",
                context.getPackageName());
    }

    /**
     * Implemented by the app's concrete receiver; the activity class from this config is what a
     * tap on the notification launches.
     */
    protected abstract IAppConfig getAppConfig();

    private void createNotificationChannel(Context context) {
        // Channels exist only from Android O onward; this runs on every broadcast, and creating a
        // channel whose id already exists does not add a second one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel =
                    new NotificationChannel(getChannelId(), "telsaro", NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(channel);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            onReceiveInt(context, intent);
        } catch (Exception e) {
            Log.e(TAG, "onReceive error", e);
        }
    }

    private void onReceiveInt(Context context, Intent intent) {
        Log.d(TAG, "onReceive");

        createNotificationChannel(context);

        // A missing id falls back to 0, and posting under an id that is already shown replaces
        // that notification instead of adding another.
        int notificationId = intent.getIntExtra("notification_id", 0);
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");

        Log.d(TAG, "onReceive " + title + " - " + message);

        Intent intentOnClick = new Intent(context, getAppConfig().getAppActivityClass());
        // NEW_TASK is needed to start an activity from a receiver context, and CLEAR_TASK drops
        // the existing task so the activity starts fresh.
        intentOnClick.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Every notification uses request code 0, so all of them share one PendingIntent that
        // opens the same activity.
        PendingIntent contextIntent = PendingIntent.getActivity(context, 0, intentOnClick, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(),
                getResourceId(context, "push_large_icon"));

        final NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(context, getChannelId());
        notificationBuilder.setContentTitle(title);
        notificationBuilder.setContentText(message);
        // From Lollipop onward the small icon is white_icon tinted with push_color; older versions
        // get the push_email drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(getResourceId(context, "white_icon"));
            notificationBuilder.setColor(context.getResources().getColor(getColorId(context, "push_color")));
        } else {
            notificationBuilder.setSmallIcon(getResourceId(context, "push_email"));
        }
        notificationBuilder.setLargeIcon(bitmap);
        notificationBuilder.setTicker(message);
        notificationBuilder.setAutoCancel(true);
        notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
        notificationBuilder.setContentIntent(contextIntent);
        Notification notification = notificationBuilder.build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(notificationId, notification);
    }
}
