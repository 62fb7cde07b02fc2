/*
 * Opens a photo gallery module that has a classes menu and checks that its buttons change which
 * items the list shows. Before any button is tapped, the screen shows the buttons Landscapes and
 * City together with Lake and Hills but not Old town. Tapping City must bring in Old town and
 * remove Lake.
 */
package com.lormeno.mobileapp.modules.lists.classesmenu;

import com.lormeno.mobileapp.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A photo gallery with a classes menu: its buttons filter the list by classification. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ClassesListFragmentTest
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
    public void theListShowsTheItemsOfTheClassificationWhoseButtonIsTapped()
    {
        mHost.tap("Photo topics");
        List<String> texts = mHost.texts();
        assertTrue(texts.containsAll(Arrays.asList("Landscapes", "City", "Lake", "Hills")));
        // Old town is held back until its classification's button is tapped.
        assertFalse(texts.contains("Old town"));

        mHost.tap("City");
        texts = mHost.texts();
        assertTrue(texts.contains("Old town"));
        // Lake no longer showing proves that the list was replaced rather than added to.
        assertFalse(texts.contains("Lake"));
    }
}
