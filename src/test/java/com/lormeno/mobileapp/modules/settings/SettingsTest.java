/*
 * Drives the whole app through AppHost against a local server: each test starts the server first,
 * and afterwards shuts the app down before stopping the server. The single test first checks that
 * the contact form locks the activity to portrait by default. It then turns on automatic rotation
 * and picks an hourly feed refresh in Settings, and checks both on the activity and in
 * SettingsPrefs. Finally it checks that the registration entry stays on Settings when nobody has
 * registered, and that the instructions entry shows the instructions again, whose Done returns to
 * Settings.
 */
package com.lormeno.mobileapp.modules.settings;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.lormeno.mobileapp.AppHost;
import com.lormeno.mobileapp.preferences.SettingsPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The settings screen: its settings take effect in the modules, its entries open registration and instructions. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SettingsTest
{
    /**
     * JUnit makes a new test instance for each test method, so this host never carries state from
     * one test to the next.
     */
    private final AppHost mHost = new AppHost();

    @Before
    public void start() throws Exception
    {
        mHost.startServer();
    }

    @After
    public void stop() throws Exception
    {
        // The app is shut down first, and only then the server it talks to.
        mHost.shutDown();
        mHost.stopServer();
    }

    @Test
    public void changedSettingsTakeEffectAndTheEntriesOpenTheirModules()
    {
        Activity activity = mHost.start();
        // Done dismisses the instructions shown on the first start, the same screen the
        // instructions entry brings back further down.
        mHost.tap("Done");
        mHost.tap("Contact form");
        // Before any setting changes, the module asks for portrait orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        mHost.back();

        mHost.tap("Settings");
        // Turning automatic rotation on later shows up as an unspecified orientation request.
        mHost.tap("Rotate the screen automatically");
        mHost.tap("Refresh feeds");
        mHost.tap("Every hour");
        // The picked interval appears as text on the settings screen.
        assertTrue(mHost.texts().contains("Every hour"));
        mHost.back();
        // The module is opened again so that it applies the changed rotation setting.
        mHost.tap("Contact form");

        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        // One hour in milliseconds: 60 × 60 × 1000 = 3,600,000.
        assertEquals(3600000L, SettingsPrefs.getAutoRefreshIntervalMillis(activity));
        mHost.back();

        // Nobody has registered yet: the entry stays on the settings.
        mHost.tap("Settings");
        mHost.tap("View or change your registration");
        assertEquals("Settings", mHost.title());

        mHost.tap("Show the app instructions again");
        // Passing the screen's texts as the message means a failure shows what was on screen
        // instead.
        assertTrue(mHost.texts().toString(), mHost.findByText("Done") != null);
        mHost.tap("Done");
        assertEquals("Settings", mHost.title());
    }
}
