/*
 * Opens the menu list module and taps one of its rows to check that the row opens the module it
 * points at. The Photos module is known by its title and by its Landscapes folder.
 */
package com.lormeno.mobileapp.modules.lists.menulist;

import com.lormeno.mobileapp.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The menu list module: each row opens the module it targets. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MenuListModuleTest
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
    public void aRowOpensTheModuleItTargets()
    {
        mHost.tap("Menu list");
        mHost.tap("Photos");

        // Tapping the row opens the Photos module itself, whose title is then the screen's title.
        assertEquals("Photos", mHost.title());
        assertTrue(mHost.texts().contains("Landscapes"));
    }
}
