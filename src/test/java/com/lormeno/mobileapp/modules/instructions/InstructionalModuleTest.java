/*
 * Checks that the instructions screen appears over the home screen at the first start and not at
 * later starts, and that the home screen's Instructions button still opens it. The test identifies
 * the screen by the served welcome text, looking it up with findByText, which returns null when no
 * view shows that text.
 */
package com.lormeno.mobileapp.modules.instructions;

import com.lormeno.mobileapp.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/** The app's instructions (module config 5007): over the home screen at the first start only, and from their button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class InstructionalModuleTest
{
    /**
     * The instructions text exactly as the server serves it, used to detect whether the
     * instructions screen is showing.
     */
    private static final String SERVED_TEXT = "Welcome. Every module of this app is a button on the home screen; the menu at the top left opens the flyout.";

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
    public void theInstructionsShowAtTheFirstStartOnlyAndAgainFromTheirButton()
    {
        mHost.start();
        assertNotNull(mHost.findByText(SERVED_TEXT));
        mHost.tap("Done");
        // Done removes the instructions so that nothing on screen shows their text.
        assertNull(mHost.findByText(SERVED_TEXT));

        mHost.tap("Instructions");
        assertNotNull(mHost.findByText(SERVED_TEXT));
        mHost.tap("Done");
        // Done on instructions opened from their button also returns to the Home screen.
        assertEquals("Home", mHost.title());
        // Back from home leaves the app, so the next start() launches it again.
        mHost.back();

        mHost.start();
        // The second start of this test goes straight to Home, so the first-start state is kept
        // between starts.
        assertEquals("Home", mHost.title());
        assertNull(mHost.findByText(SERVED_TEXT));
    }
}
