/*
 * Checks that AppLifecycleManager tracks whether the app is in the foreground and which activity
 * is active. It then checks that a notification sent while the app is in the background holds an
 * intent that reopens the app at the module named by its launch link. The notification is read
 * back from Robolectric's shadow NotificationManager by the id that sendNotification returns. Its
 * saved content intent is then started through AppHost.
 */
package com.lormeno.mobileapp.components;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.lormeno.mobileapp.AppHost;
import com.lormeno.mobileapp.AppLifecycleManager;
import com.lormeno.mobileapp.activities.SmartModuleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A message for the user while the app is in the background: its notification opens the app at its link. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SmartNotificationTest
{
    private final AppHost mHost = new AppHost();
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
    public void theNotificationOfAMessageOpensTheAppAtItsLink()
    {
        // Before any activity starts, the app counts as being in the background.
        assertFalse(AppLifecycleManager.getInstance().isInForeground());
        mHost.start();
        mHost.tap("Done");
        assertTrue(AppLifecycleManager.getInstance().isInForeground());
        assertSame(mHost.top(), AppLifecycleManager.getInstance().getActiveActivity());
        // Backing out of the only screen puts the app in the background again, which is the state
        // the notification is sent in.
        mHost.back();
        assertFalse(AppLifecycleManager.getInstance().isInForeground());

        // The returned int is the id the notification is posted under. The text argument is
        // checked below, and the launch link decides where the notification opens the app.
        int id = new SmartNotification(mApp).sendNotification("Food", "Enter today's meals", "comlormenomobileapp://launch/FoodTracker", "0", true);

        Notification shown = shadowOf((NotificationManager) mApp.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
        assertEquals("Enter today's meals", shadowOf(shown).getContentText().toString());
        // getSavedIntent gives the Intent wrapped in the notification's PendingIntent. That Intent
        // is started directly instead of simulating a tap.
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        // The FoodTracker link opens a SmartModuleActivity that shows the Food Tracker module.
        assertTrue(mHost.start(open) instanceof SmartModuleActivity);
        assertEquals("Food Tracker", mHost.title());
    }
}
