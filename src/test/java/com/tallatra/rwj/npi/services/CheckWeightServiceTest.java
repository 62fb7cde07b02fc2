/*
 * Calls CheckWeightService's onHandleIntent directly on the test thread, collects bus alerts in
 * onEvent, and checks the service twice around storing today's weight. The first call posts the
 * reminder and schedules the next alarm; the second stays quiet. setUp clears the static
 * ServiceManger and DatabaseManager state by reflection, so the service starts with an empty
 * database.
 */
package com.tallatra.rwj.npi.services;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.tallatra.dao.DatabaseManager;
import com.tallatra.dao.TrackerTypes;
import com.tallatra.dao.TrackerValues;
import com.tallatra.dao.TrackerWrapper;
import com.tallatra.dao.Trackers;
import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.events.BusEvent;
import com.tallatra.rwj.npi.events.EventType;
import com.tallatra.rwj.npi.manager.ServiceManger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The daily weight reminder: at its alarm it warns when no weight was entered today, and sets the
 * next alarm for 10:00.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CheckWeightServiceTest {

    /**
     * A plain list, so the asserts right after each onHandleIntent count on the alert being
     * delivered before that call returns.
     */
    private final List<BusEvent> mAlerts = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        ServiceManger previous = (ServiceManger) setStatic(ServiceManger.class, "sInstance", null);
        if (previous != null) {
            previous.disconnectFromBus();
        }
        // sDatabaseManager is cleared too, so ServiceManger keeps no handle to the database that
        // mDb held.
        setStatic(ServiceManger.class, "sDatabaseManager", null);
        setStatic(DatabaseManager.class, "mDb", null);
        setStatic(DatabaseManager.class, "bSessionStarted", false);
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * Other bus events are ignored; only ALERT events count as reminders.
     */
    public void onEvent(BusEvent event) {
        if (event.type == EventType.ALERT) {
            mAlerts.add(event);
        }
    }

    @Test
    public void remindsOnlyWhileNoWeightIsEnteredToday() throws Exception {
        // create() runs the service's onCreate; no intent is started, so onHandleIntent below is
        // an ordinary call.
        CheckWeightService service = Robolectric.buildService(CheckWeightService.class).create().get();

        service.onHandleIntent(new Intent());

        assertEquals(1, mAlerts.size());
        assertEquals(service.getString(R.string.weight_notification_message), mAlerts.get(0).data);
        // The alarm must be at 10:00 local time and still ahead, so a run after 10:00 finds it on
        // the next day.
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) service.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar next = Calendar.getInstance();
        next.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(10, next.get(Calendar.HOUR_OF_DAY));
        assertEquals(0, next.get(Calendar.MINUTE));
        assertTrue(alarm.getTriggerAtMs() > System.currentTimeMillis());

        // The weight is stored straight through DatabaseManager, under the type named by the
        // weight_tracker_value_type string, dated now.
        DatabaseManager database = DatabaseManager.getInstance(service);
        TrackerTypes weight = database.readTrackerType(new TrackerTypes(null, service.getString(R.string.weight_tracker_value_type)));
        TrackerWrapper entry = new TrackerWrapper();
        entry.tracker = new Trackers(null, "", new Date(), weight.getId());
        TrackerValues value = new TrackerValues();
        value.setValue(180f);
        entry.values.add(value);
        database.create(entry);

        service.onHandleIntent(new Intent());

        // No new alert: the count stays at the one from the first call.
        assertEquals(1, mAlerts.size());
    }

    /**
     * Sets a static field by reflection and returns its previous value.
     */
    private static Object setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object previous = field.get(null);
        field.set(null, value);
        return previous;
    }
}
