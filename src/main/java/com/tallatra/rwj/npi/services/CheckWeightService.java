/*
 * Checks once a day whether a weight has been recorded for today and, if not, alerts the user.
 * scheduleAlarm sets a wake-up alarm for the next 10:00 that starts this service, and stores that
 * time in the "weight_tracker" preferences so repeated calls do nothing until the stored time has
 * passed. When the alarm fires, onHandleIntent reads today's weight from ServiceManger, calls
 * sendNotification when no weight is found, and then calls scheduleAlarm again so the daily cycle
 * goes on. sendNotification shows a system notification and also posts an ALERT event on the
 * default EventBus.
 */
package com.tallatra.rwj.npi.services;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.events.BusEvent;
import com.tallatra.rwj.npi.events.EventType;
import com.tallatra.rwj.npi.manager.ServiceManger;

import de.greenrobot.event.EventBus;

import java.util.Calendar;

/**
 * Weight Check
 */
public class CheckWeightService extends IntentService {

    public CheckWeightService() {
        super("CheckWeightService");
    }

    /**
     * Preference key for the epoch-millisecond time of the pending alarm; only scheduleAlarm reads
     * and writes it.
     */
    protected static final String WEIGHT_ALARM_TIME = "weight_alarm_time";

    public static void scheduleAlarm(Context context) {
        // only schedule if doesn't already exist
        if (context != null) {
            SharedPreferences preferences = context.getSharedPreferences("weight_tracker", Context.MODE_PRIVATE);
            long lastAlarmTime = preferences.getLong(WEIGHT_ALARM_TIME, 0);
            Calendar today = Calendar.getInstance();
            // The default of 0 makes the first call schedule an alarm. While the stored alarm time
            // is still in the future, this check fails, so calls from every fragment's onCreate
            // add no duplicate alarms.
            if (today.getTimeInMillis() > lastAlarmTime) {
                Calendar alarm = (Calendar) today.clone();
                alarm.set(Calendar.HOUR_OF_DAY, 10);
                alarm.set(Calendar.MINUTE, 0);
                alarm.set(Calendar.SECOND, 0);
                alarm.set(Calendar.MILLISECOND, 0);
                // Example: at 09:30 the alarm stays at 10:00 today. At 10:00:00.000 exactly, or at
                // 14:00, it moves to 10:00 tomorrow, because an equal time also counts as passed.
                if (alarm.compareTo(today) <= 0)
                    alarm.add(Calendar.DATE, 1);

                AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                Intent intent = new Intent(context, CheckWeightService.class);
                PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);
                // Cancelling the matching PendingIntent first means at most one alarm for this
                // service is left with the AlarmManager.
                am.cancel(pendingIntent);
                am.set(AlarmManager.RTC_WAKEUP, alarm.getTimeInMillis(), pendingIntent);
                SharedPreferences.Editor editor = preferences.edit();
                // The stored value becomes the gate for the check above, until this alarm time has
                // passed.
                editor.putLong(WEIGHT_ALARM_TIME, alarm.getTimeInMillis());
                editor.apply();
            }
        }
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Class<?> activity = null;

        // Class.forName fails quietly here. In that case activity stays null and the next block
        // tries a second class name.
        try {
            activity = Class.forName("com.lormeno.mobileapp.SmartApplicationImpl");
        } catch (Exception e) {
        }

        try {
            // If neither class can be loaded, activity stays null. sendNotification then skips the
            // system notification but still posts the bus event.
            if (activity == null) {
                activity = Class.forName("com.tallatra.rwj.MainActivity");
            }
        } catch (Exception e) {
        }

        float weight = ServiceManger.getInstance(this).getWeightToday();
        // Any value below 1, such as 0 when nothing was logged today, counts as a missing entry.
        if (weight < 1)
            sendNotification(activity, R.drawable.ic_warning);

        // schedule next alarm
        scheduleAlarm(getApplicationContext());

    }

    /**
     * Builds a notification whose tap opens the given activity class, then posts a BusEvent of
     * type ALERT carrying the same message text. Fragments handling BusEvent, such as
     * BaseFragment, show that text in an alert dialog if they accept the event.
     */
    protected void sendNotification(Class<?> activity, int resId) {
        if (activity != null) {
            Intent dailyIntent = new Intent(this, activity);

            PendingIntent mPendingIntent = PendingIntent.getActivity(this, 0, dailyIntent, 0);

            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Since Android 8 a notification is shown only in a channel.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
                mNotificationManager.createNotificationChannel(new NotificationChannel("weight_tracker", getString(R.string.weight_notification_title), NotificationManager.IMPORTANCE_DEFAULT));
            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, "weight_tracker");

            mBuilder.setContentTitle(getString(R.string.weight_notification_title));
            mBuilder.setContentText(getString(R.string.weight_notification_message));
            mBuilder.setSmallIcon(resId);
            mBuilder.setContentIntent(mPendingIntent);

            Notification mNotification = mBuilder.build();
            // FLAG_AUTO_CANCEL removes the notification from the shade once the user taps it.
            mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
            // A fixed id of 0 means a later alert replaces the one still showing, so the
            // notifications do not pile up.
            mNotificationManager.notify(0, mNotification);
        }

        // post event
        EventBus.getDefault().post(new BusEvent("CheckWeightService",
                EventType.ALERT,
                getString(R.string.weight_notification_message)));
    }
}
