/*
 * Posts a single expandable notification and, when asked, makes tapping it open a given activity,
 * optionally handing it a URL as intent data; a matching method removes a posted notification by
 * id. Nothing is posted unless context, title and message are all present. On Android O and later
 * the shared channel is registered on each call before notify, since the builder already targets
 * that channel id.
 */
package com.lormeno.mobileapp.utilities;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.lormeno.mobileapp.R;

public class NotificationUtility
{

    /**
     * Used both by the builder and by the channel created on Android O and later; the two must
     * match for the notification to show there.
     */
    private static final String CHANNEL_ID = "most_channel_01";
    private static final String CHANNEL_NAME = "most_channel";
    private static final String DESCRIPTION = "App Channel";
    private static final int NOTIFICATION_ICON = R.drawable.ic_small_notification;

    /**
     *
     * @param context Activity context
     * @param notificationId notification ID
     * @param title title of notification
     * @param message body of notification
     * @param url URL set as the data of the launched intent
     * @param openOnTap open activity or not
     * @param activityNavClass activity to launch when notification is tapped
     */
    public static void showNotification(Context context, int notificationId, String title, String message, String url, boolean openOnTap, Class<?> activityNavClass)
    {
        if (context != null && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(message))
        {
            final NotificationCompat.Builder notificationCompatBuilder = new NotificationCompat.Builder(context, CHANNEL_ID);
            notificationCompatBuilder.setSmallIcon(NOTIFICATION_ICON);
            notificationCompatBuilder.setContentTitle(title);
            notificationCompatBuilder.setContentText(message);

            // BigTextStyle lets a long message expand beyond the single collapsed line.
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(message);
            notificationCompatBuilder.setStyle(bigText);
            notificationCompatBuilder.setAutoCancel(true);

            if (openOnTap)
            {
                Intent navigationIntent = new Intent(context, activityNavClass);
                // NEW_TASK with CLEAR_TASK makes the target activity the root of a fresh task when
                // tapped.
                navigationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);

                if (AppUtility.isValidString(url))
                {
                    navigationIntent.setAction(Intent.ACTION_VIEW);
                    navigationIntent.setData(Uri.parse(url));
                }

                // The notification id doubles as the request code, so each id gets its own
                // PendingIntent; FLAG_CANCEL_CURRENT replaces any earlier one with the same id, so
                // a newer URL is not lost.
                PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, navigationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                notificationCompatBuilder.setContentIntent(pendingIntent);
            }

            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                int importance = NotificationManager.IMPORTANCE_DEFAULT;
                NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance);
                notificationChannel.setDescription(DESCRIPTION);
                notificationChannel.enableVibration(true);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
                notificationChannel.setShowBadge(false);

                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Posting again with the same id replaces the earlier notification.
            notificationManager.notify(notificationId, notificationCompatBuilder.build());
        }
    }

    public static void cancelNotification(Context context, int notificationId)
    {
        // An id of 0 is treated as none, and nothing is cancelled.
        if (notificationId != 0)
        {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(notificationId);
        }
    }
}
