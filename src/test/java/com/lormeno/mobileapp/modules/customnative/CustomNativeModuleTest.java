/*
 * Tests the tracker modules that run inside the app as CustomNative modules of its config. The
 * weight test fires the tracker's scheduled reminder alarm by hand, reads the notification it
 * posts, adds a weight, and relaunches the app from the notification's intent. The medicine test
 * registers a camera activity so the capture intent resolves, answers that intent with a small
 * bitmap, and checks that the saved entry shows its name and photo.
 */
package com.lormeno.mobileapp.modules.customnative;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.lormeno.mobileapp.AppHost;
import com.lormeno.mobileapp.SmartApplicationImpl;
import com.tallatra.rwj.npi.services.CheckWeightService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The tracker plug-in inside the app: each tracker is a CustomNative module of the app config. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CustomNativeModuleTest
{
    private final AppHost mHost = new AppHost();
    /**
     * The Robolectric application context, used for the alarm, notification and package manager
     * services.
     */
    private final Context mApp = RuntimeEnvironment.getApplication();

    @Before
    public void startServer() throws Exception
    {
        mHost.startServer();
    }

    @After
    public void stop() throws Exception
    {
        mHost.shutDown();
        mHost.stopServer();
    }

    @Test
    public void theWeightTrackerRemindsThroughTheAppAndTakesAWeight() throws Exception
    {
        mHost.start();
        mHost.tap("Done");
        mHost.tap("Weight");
        assertEquals("Weight Tracker", mHost.title());

        // The tracker has set its daily reminder; when it goes off, no weight has been entered.
        AlarmManager alarms = (AlarmManager) mApp.getSystemService(Context.ALARM_SERVICE);
        // Only alarms whose PendingIntent targets CheckWeightService are fired, found through the
        // component of the intent each one saved; send() runs it now instead of at its scheduled
        // time.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms())
        {
            if (CheckWeightService.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName()))
            {
                alarm.operation.send();
            }
        }
        mHost.settle();
        // The reminder is expected as the notification posted with id 0.
        Notification reminder = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
        assertEquals("Weight Reminder", shadowOf(reminder).getContentTitle().toString());
        mHost.tap("OK");

        mHost.tap("Add Weight");
        mHost.type("Weight", "180");
        mHost.tap("Save");
        // The typed "180" is shown as "180.0", so the weight is kept as a floating-point number.
        assertTrue(mHost.texts().contains("180.0"));

        // The reminder opens the app.
        Intent open = shadowOf(reminder.contentIntent).getSavedIntent();
        // The reminder's content intent targets SmartApplicationImpl; starting the app with that
        // intent lands on Home.
        assertEquals(SmartApplicationImpl.class.getName(), open.getComponent().getClassName());
        mHost.start(open);
        assertEquals("Home", mHost.title());
    }

    @Test
    public void theMedicineTrackerGetsItsPhotoFromTheCameraThroughTheApp()
    {
        // Registered before the app starts, so a query for ACTION_IMAGE_CAPTURE finds an activity;
        // the package and class names only need to be present.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        shadowOf(mApp.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        mHost.start();
        mHost.tap("Done");
        mHost.tap("Medicine");
        mHost.tap("Add Medicine");
        mHost.type("Medicine name", "Aspirin");
        mHost.tap("Take Photo");

        // The capture request is the first intent sent outside the app in this test.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, mHost.outsideIntents().get(0).getAction());
        // A camera returns its thumbnail as a Bitmap under the "data" extra of an
        // ACTION_IMAGE_CAPTURE result; an 8x8 bitmap is enough for the medicine image view to get
        // a drawable.
        mHost.answerOutside(Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
        mHost.tap("Save");

        assertTrue(mHost.texts().contains("Aspirin"));
        assertNotNull(((ImageView) mHost.top().findViewById(com.tallatra.rwj.npi.R.id.medicineImageView)).getDrawable());
        mHost.back();
        assertEquals("Home", mHost.title());
    }
}
