/*
 * Drives custom alerts through the UI via AppHost, which is started and taken past its first
 * screen before each test. The tests read the alarms held by Robolectric's shadow AlarmManager and
 * keep only those whose PendingIntent targets CustomAlertNotifyService. They compare the trigger
 * times with wall-clock times parsed in the default time zone. One test sets an alert offset in
 * the Events module's settings, then fires an alarm to check the notification it produces. The
 * other test turns a Reminders item's alert on and off.
 */
package com.lormeno.mobileapp.components.customeralerts;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.lormeno.mobileapp.AppHost;
import com.lormeno.mobileapp.SmartApplicationImpl;
import com.lormeno.mobileapp.services.CustomAlertNotifyService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Custom alerts of the Events (auto) and Reminders (manual) modules, from the stand-in's event list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CustomAlertsTest
{
    private final AppHost mHost = new AppHost();

    @Before
    public void start() throws Exception
    {
        mHost.startServer();
        mHost.start();
        mHost.tap("Done");
    }

    @After
    public void stop() throws Exception
    {
        mHost.shutDown();
        mHost.stopServer();
    }

    @Test
    public void alertSettingsScheduleOneAlarmPerEventAndTheAlarmShowsTheEventsMessage() throws Exception
    {
        mHost.tap("Events");
        mHost.menu("Alerts");
        // Setting Alert 1 to 2 gives alarms two days before each event. The first alarm shows
        // this: 2030-06-13 18:00 for an event at 2030-06-15 18:00.
        mHost.type("Alert 1", "2");
        mHost.tap("Apply");

        ShadowAlarmManager alarms = alarms();
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alertAlarms();
        // The two events each get one alarm.
        assertEquals(2, scheduled.size());
        assertEquals(time("2030-06-13 18:00:00"), scheduled.get(0).triggerAtTime);
        assertEquals(time("2030-09-18 09:30:00"), scheduled.get(1).triggerAtTime);

        // The alarm goes off: the service posts the event's notification, which opens the app.
        alarms.fireAlarm(scheduled.get(0));
        // settle runs the service the alarm started, so its notification is posted before the
        // notifications are read.
        mHost.settle();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Summer fair starts in 2 days (2030-06-15 18:00:00)", shadowOf(shown.get(0)).getContentText().toString());
        // Tapping the notification would start SmartApplicationImpl, the component its content
        // intent targets.
        assertEquals(SmartApplicationImpl.class.getName(), shadowOf(shown.get(0).contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void theAlertToggleOfAnItemSetsAndRemovesItsAlarm() throws Exception
    {
        mHost.tap("Reminders");
        mHost.tap("Summer fair");
        CustomAlertManager alerts = CustomAlertManager.getInstance(RuntimeEnvironment.getApplication());

        mHost.menu("Alert");
        // Alerts are keyed by the module id 6003 and the item id. Only the tapped item, e1, is
        // active.
        assertTrue(alerts.isActiveAlert("6003", "e1"));
        assertFalse(alerts.isActiveAlert("6003", "e2"));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alertAlarms();
        assertEquals(1, scheduled.size());
        // the module's default: one day before
        assertEquals(time("2030-06-14 18:00:00"), scheduled.get(0).triggerAtTime);

        // The same menu item turns the alert off and removes its alarm, which leaves no alert
        // alarms.
        mHost.menu("Alert");
        assertFalse(alerts.isActiveAlert("6003", "e1"));
        assertEquals(0, alertAlarms().size());
    }

    /** The alarms set to post an alert (the app sets others too, such as its sync's check for the network). */
    private static List<ShadowAlarmManager.ScheduledAlarm> alertAlarms()
    {
        List<ShadowAlarmManager.ScheduledAlarm> alerts = new ArrayList<>();
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms())
        {
            // getSavedIntent reads the Intent inside each alarm's PendingIntent, and its component
            // class name marks the alert alarms.
            if (CustomAlertNotifyService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
            {
                alerts.add(alarm);
            }
        }
        return alerts;
    }

    private static ShadowAlarmManager alarms()
    {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static long time(String local) throws Exception
    {
        // parse uses the JVM default time zone and returns epoch milliseconds, the same unit as
        // triggerAtTime.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(local).getTime();
    }
}
