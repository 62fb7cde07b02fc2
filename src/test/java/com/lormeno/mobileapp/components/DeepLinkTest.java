/*
 * Drives the app's link handling through AppHost, which starts a local config server before each
 * test and shuts down the app and the server afterwards. One test opens the app from a launch link
 * that names a module's mboid and checks the title shown. The other calls launchDeepLinkUri on a
 * running module and checks three cases: a web link goes out to the browser, the home link keeps
 * the current screen, and any other scheme is refused with a toast.
 */
package com.lormeno.mobileapp.components;

import android.content.Intent;
import android.net.Uri;

import com.lormeno.mobileapp.AppHost;
import com.lormeno.mobileapp.activities.SmartModuleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Links into the app: <scheme>://launch/<mboid> opens that module, /home the home screen, a web link the browser. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DeepLinkTest
{
    private final AppHost mHost = new AppHost();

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
    public void aLaunchLinkStartsTheAppAtTheModuleWithThatMboid()
    {
        // The path segment WeightTracker is the mboid, and the module it names is titled Weight
        // Tracker.
        mHost.start(new Intent(Intent.ACTION_VIEW, Uri.parse("comlormenomobileapp://launch/WeightTracker")));

        assertEquals("Weight Tracker", mHost.title());
    }

    @Test
    public void aModuleHandsWebLinksToTheBrowserKeepsItsScreenForHomeAndRejectsOthers()
    {
        SmartModuleActivity activity = (SmartModuleActivity) mHost.start();
        // Tapping Done and then Food brings up the Food Tracker module before any link is tried.
        mHost.tap("Done");
        mHost.tap("Food");

        assertTrue(activity.launchDeepLinkUri(Uri.parse("http://127.0.0.1:8765/config/2006.json")));
        // settle runs pending work, so the browser intent is recorded before outsideIntents is
        // read.
        mHost.settle();
        assertEquals(Intent.ACTION_VIEW, mHost.outsideIntents().get(0).getAction());
        assertEquals("http://127.0.0.1:8765/config/2006.json", mHost.outsideIntents().get(0).getDataString());
        assertTrue(activity.launchDeepLinkUri(Uri.parse("comlormenomobileapp://launch/home")));
        // The latest toast is taken here, so the newToast below reads the one raised by the ftp
        // link.
        mHost.newToast();
        assertFalse(activity.launchDeepLinkUri(Uri.parse("ftp://example.org/")));
        assertEquals("Invalid link", mHost.newToast());
        // Neither the home link nor the refused link changes the module on screen.
        assertEquals("Food Tracker", mHost.title());
    }
}
