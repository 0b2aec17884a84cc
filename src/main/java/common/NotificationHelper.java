/*
 * Builds and posts a single notification titled with the app name that opens the app's launch
 * activity when tapped and clears itself once tapped. From Android 8 a notification needs a
 * channel, so the channel is created here on every call before the builder uses it. Older versions
 * build without one.
 */
package common;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.mivazo.games.zhizhudemo.R;

/**
 * Posts the app's reminder notification; tapping it opens the app.
 */
public class NotificationHelper {

    public static void showNotification(Context context, String channelId, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        String appName = context.getString(R.string.app_name);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not add a second one, so calling
            // this repeatedly is fine.
            manager.createNotificationChannel(new NotificationChannel(channelId, appName, NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, channelId);
        } else {
            builder = new Notification.Builder(context);
        }
        Intent open = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // The notification id is also the request code, so each id gets its own PendingIntent.
        PendingIntent tap = PendingIntent.getActivity(context, notificationId, open, PendingIntent.FLAG_IMMUTABLE);
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(appName)
                .setContentText(context.getString(R.string.notification_text))
                .setContentIntent(tap)
                .setAutoCancel(true);
        // Posting again with the same id replaces the earlier notification rather than adding one.
        manager.notify(notificationId, builder.build());
    }
}
