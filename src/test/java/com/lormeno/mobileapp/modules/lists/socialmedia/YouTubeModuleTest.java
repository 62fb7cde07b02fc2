/*
 * Opens the Videos module, whose list the local server fills with the uploads of its configured
 * YouTube user, checks that both served videos are listed, and taps one to see its detail. The
 * detail is recognised by its description text.
 */
package com.lormeno.mobileapp.modules.lists.socialmedia;

import com.lormeno.mobileapp.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

import static org.junit.Assert.assertTrue;

/** The Videos module (YouTube): the uploads feed of its configured user, from the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class YouTubeModuleTest
{
    private final AppHost mHost = new AppHost();

    @Before
    public void start() throws Exception
    {
        mHost.startServer();
        mHost.start();
        // Done dismisses the instructions shown at the first start.
        mHost.tap("Done");
    }

    @After
    public void stop() throws Exception
    {
        mHost.shutDown();
        mHost.stopServer();
    }

    @Test
    public void theVideosListShowsTheUsersUploadsAndAVideoOpensItsDetail()
    {
        mHost.tap("Videos");
        assertTrue(mHost.texts().containsAll(Arrays.asList("Welcome to SmartApp", "Festival highlights")));

        mHost.tap("Festival highlights");
        // The detail shows the tapped video's description, which the list does not show.
        assertTrue(mHost.texts().contains("The best moments of the summer festival."));
    }
}
