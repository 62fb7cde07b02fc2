/*
 * Exercises the app lock with a config that is edited before each test to enable the lock with a
 * timeout of 300. With a secure keyguard, the app sets FLAG_SECURE on its window and asks for the
 * device credential through an outside intent. After a confirmed answer, the app goes on and does
 * not ask again when it is restarted right away. Without a secure keyguard, the app shows a
 * message and closes once the user taps OK.
 */
package com.lormeno.mobileapp.components.applock;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.view.WindowManager;

import com.lormeno.mobileapp.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app lock of a config that enables it (the shared config leaves it off). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = AppHost.EditedConfigApp.class)
public class AppLockManagerTest
{
    private final AppHost mHost = new AppHost();

    @Before
    public void startServer() throws Exception
    {
        mHost.startServer();
        AppHost.editConfig("{application: {configuration: {appLock: {isEnabled: true, timeout: 300}}}}");
    }

    @After
    public void stop() throws Exception
    {
        mHost.shutDown();
        mHost.stopServer();
    }

    @Test
    public void theAppAsksForTheDeviceCredentialAndNotAgainWithinTheTimeout() throws Exception
    {
        // The shadow KeyguardManager has to report a secure device, or the app takes the
        // no-screen-lock path tested below.
        shadowOf((KeyguardManager) RuntimeEnvironment.getApplication().getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        Activity activity = mHost.start();
        // FLAG_SECURE is checked as a bit of the window's flags.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE) != 0);
        assertEquals(KeyguardManager.ACTION_CONFIRM_DEVICE_CREDENTIAL, mHost.outsideIntents().get(0).getAction());

        // The user confirms the screen lock: the app goes on to its first screen.
        mHost.answerOutside(Activity.RESULT_OK, null);
        // Once the credential result is OK, the app shows its first screen, and Done leads on to
        // Home.
        mHost.tap("Done");
        assertEquals("Home", mHost.title());

        mHost.back();
        // The restart comes right after backing out, well inside the timeout, so the outside
        // intents still number only the one from the first start.
        mHost.start();
        assertEquals(1, mHost.outsideIntents().size());
        assertEquals("Home", mHost.title());
    }

    @Test
    public void withoutAScreenLockTheAppSaysSoAndCloses() throws Exception
    {
        // isDeviceSecure is not set in this test, so the app reports the missing screen lock.
        mHost.start();
        assertTrue(mHost.texts().contains("This device must have a screen lock enabled to use this app."));
        mHost.tap("OK");
        // After OK, no activity is left on top.
        assertNull(mHost.top());
    }
}
