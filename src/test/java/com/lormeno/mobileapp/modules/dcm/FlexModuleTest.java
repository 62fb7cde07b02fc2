/*
 * Drives the flex (DCM) modules through the real app UI in Robolectric while AppHost serves the
 * module data from a local HTTP server, then checks both the screens and what that server holds
 * afterwards. Each test starts the server in start(), opens the app and a module through open(),
 * and acts only by tapping, typing and pressing back or menu items. The helpers rowTitles() and
 * viewFragment() read the module's current fragment, while content() and post() talk to the server
 * directly over HTTP, outside the app. The server is stopped only after the app has been shut down
 * in stop().
 */
package com.lormeno.mobileapp.modules.dcm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.lormeno.mobileapp.AppHost;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.fragments.mapfragments.SmartButtonMapFragment;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.OverlayViewFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowGeocoder;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The flex (DCM) modules of the app config, run in the host with the back-office stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FlexModuleTest
{
    /**
     * JUnit builds a new instance of the class for every test, so each test gets its own AppHost
     * and nothing held here carries over between tests.
     */
    private final AppHost mHost = new AppHost();

    @Before
    public void start() throws Exception
    {
        // Only the server starts here; the app itself is started by open(), so a test can first
        // change the device, as with setLocation or the disabled location services below.
        mHost.startServer();
    }

    @After
    public void stop() throws Exception
    {
        // The app is shut down before its server is stopped.
        mHost.shutDown();
        mHost.stopServer();
    }

    /**
     * Starts the app and opens the home screen button with the given label, leaving the module's
     * first screen on top.
     */
    private void open(String module)
    {
        mHost.start();
        // At the first start the instructions cover the home screen, and their Done button has to
        // be tapped before any module button can be reached.
        mHost.tap("Done");
        mHost.tap(module);
    }

    @Test
    public void theListShowsTheServedItemsAndItemsAddedEditedOrDeletedInTheAppReachTheServer() throws Exception
    {
        open("Flex list");
        // The served items are listed in title order; rowTitles() reads the first text of each row
        // from top to bottom.
        assertEquals(Arrays.asList("Blue Bottle", "Corner Books", "Leaf and Cup"), rowTitles());
        mHost.tap("Corner Books");
        assertTrue(mHost.texts().contains("New and used books, open late."));
        // Delete asks for a confirmation, and only its OK removes the item and sends the deletion,
        // which the server's items.xml must then no longer contain.
        mHost.tap("Delete");
        mHost.tap("OK");
        assertFalse(content("/dcm/3001/items.xml").contains("Corner Books"));

        mHost.tap("Add");
        mHost.tap("Save");
        // A save with an empty Title is refused with this toast, and the form stays open, which is
        // why the title is typed next and Save tapped again.
        assertEquals("Please fill in the required fields.", mHost.newToast());
        mHost.type("Title", "Aardvark Deli");
        mHost.tap("Save");
        mHost.tap("Blue Bottle");
        mHost.tap("Edit");
        mHost.type("Title", "Blue Bottle Cafe");
        mHost.tap("Save");
        String served = content("/dcm/3001/items.xml");
        // The whole served file goes into the failure message, so a failing run shows what the
        // server actually holds.
        assertTrue(served, served.contains("<title>Aardvark Deli</title>") && served.contains("<title>Blue Bottle Cafe</title>"));

        // Opened again, the module shows what the server now holds.
        mHost.back();
        // Two backs leave the item and then the module, so tapping Flex list below opens the
        // module again and it downloads its items anew.
        mHost.back();
        mHost.tap("Flex list");
        // The new item sorts first and the edited title replaces the old one in place, both as
        // they now are on the server.
        assertEquals(Arrays.asList("Aardvark Deli", "Blue Bottle Cafe", "Leaf and Cup"), rowTitles());
    }

    @Test
    public void anItemAddedOfflineReachesTheServerOnceTheDeviceIsOnlineAgain() throws Exception
    {
        open("Flex list");
        // With the network off, the save is kept in the app rather than sent.
        mHost.setNetwork(false);
        mHost.tap("Add");
        mHost.type("Title", "Offline Deli");
        mHost.tap("Save");
        // Firing the pending alarms runs the app's scheduled sending, which must fail to deliver
        // while the device is offline.
        mHost.fireAlarms();
        assertFalse(content("/dcm/3001/items.xml").contains("Offline Deli"));

        mHost.setNetwork(true);
        // The same alarms, fired again once online, now deliver the queued item, so the send is
        // retried instead of dropped after the first failure.
        mHost.fireAlarms();
        assertTrue(content("/dcm/3001/items.xml").contains("<title>Offline Deli</title>"));
    }

    @Test
    public void searchAndRefineNarrowTheListToActiveItems() throws Exception
    {
        open("Flex list");
        // Leaving the module first means the deletion below is picked up by a fresh download when
        // the module is opened again.
        mHost.back();
        // Another user deletes an item; the app keeps it as inactive after the next download.
        post("/dcm/3001/delete", "GUID=a2");
        mHost.tap("Flex list");
        // Leaf and Cup, the deleted item, is no longer listed even though the app keeps it.
        assertEquals(Arrays.asList("Blue Bottle", "Corner Books"), rowTitles());

        mHost.tap("Refine");
        mHost.tap("Shops");
        mHost.tap("OK");
        // Only Corner Books is in the Shops category, so a filter on Shops alone keeps just that
        // row.
        assertEquals(Arrays.asList("Corner Books"), rowTitles());
        mHost.tap("Refine");
        mHost.tap("Match all");
        mHost.tap("Cafes");
        mHost.tap("Shops");
        mHost.tap("OK");
        // With Match all, an item must carry both Cafes and Shops, and none does, so the list is
        // empty.
        assertEquals(Arrays.asList(), rowTitles());
        mHost.tap("Refine");
        // Clear drops the chosen categories, so the search below runs against the whole active
        // list.
        mHost.tap("Clear");
        mHost.tap("OK");

        mHost.tap("Search");
        mHost.tap("coffee");
        mHost.tap("tea");
        mHost.tap("OK");
        // The search terms are picked as offered options rather than typed; of the active items,
        // only Blue Bottle matches.
        assertEquals(Arrays.asList("Blue Bottle"), rowTitles());
    }

    @Test
    public void aSingleItemModuleOpensOnItsItem() throws Exception
    {
        open("Flex item");
        // The module goes straight to its single item's detail, with an Edit action, and shows no
        // list.
        assertTrue(mHost.texts().containsAll(Arrays.asList("Opening hours", "Monday to Friday 8:00 to 18:00, Saturday 9:00 to 13:00.", "Edit")));
    }

    @Test
    public void theLocationsListShowsTheNearestLocationsWithTheirDistanceAndOnTheMap() throws Exception
    {
        // The location is set before the app starts, so the module finds it on its first request.
        mHost.setLocation(37.7749, -122.4194);
        open("Flex locations");
        // Back from another app, the location is followed again.
        mHost.leaveAndReturn();
        // Reads the shadow LocationManager's registered listeners: after the trip to another app,
        // at least one must be listening again.
        assertFalse(shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).getLocationUpdateListeners().isEmpty());
        // Within 50 miles (not Los Angeles), nearest first, at most 4 (not San Jose).
        assertEquals(Arrays.asList("Mission store", "Market Street store", "Oakland store", "Palo Alto store"), rowTitles());
        // Each row shows its distance from the current location.
        assertTrue(mHost.texts().containsAll(Arrays.asList("0.86 mi", "1.91 mi", "8.08 mi", "26.78 mi")));

        mHost.tap("Map");
        // The Map action swaps the module's view fragment for a map fragment.
        assertTrue(viewFragment() instanceof SmartButtonMapFragment);
        // The marker's label begins with a bullet, U+25CF; tapping the marker shows its title, and
        // tapping that title opens the location's detail.
        mHost.tap("\u25CF Oakland store");
        mHost.tap("Oakland store");
        assertTrue(mHost.texts().containsAll(Arrays.asList("Oakland store", "400 Broadway, Oakland, CA", "8.08 mi")));
        mHost.back();
        // The first back leaves the detail and the second leaves the map, returning to the list.
        mHost.back();

        // Moved to San Jose, the user asks for the current location in the location settings.
        mHost.setLocation(37.3382, -121.8863);
        // OK in the location settings takes the current position, so the list is sorted around San
        // Jose and its store comes first.
        mHost.menu("Location");
        mHost.tap("OK");
        assertEquals("San Jose store", rowTitles().get(0));
    }

    @Test
    public void withoutLocationServicesTheLocationsAreSortedAroundTheZipCodeTheUserEnters() throws Exception
    {
        // Location services off and no geocoder: the zip code is found in the app's locations database.
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        // With no Geocoder present, the zip code cannot be resolved by the platform.
        ShadowGeocoder.setIsPresent(false);
        open("Flex locations");
        mHost.menu("Location");
        mHost.type("City or zip code", "95113");
        mHost.tap("OK");
        // The module is left and opened again so that the list is built around the location just
        // entered.
        mHost.back();
        mHost.tap("Flex locations");
        assertEquals(Arrays.asList("San Jose store", "Palo Alto store", "Oakland store", "Mission store"), rowTitles());
        // The San Jose store is 0.11 mi from the entered zip code and Palo Alto 16.77 mi.
        assertTrue(mHost.texts().containsAll(Arrays.asList("0.11 mi", "16.77 mi")));
    }

    @Test
    public void anArPhotoGetsTheOverlayAndIsSavedToTheServer() throws Exception
    {
        open("Flex AR");
        mHost.tap("New photo");
        // New photo opens the Overlay screen, which would normally ask the camera or gallery for a
        // picture.
        assertEquals("Overlay", mHost.title());
        // The host has no camera; the photo comes from the gallery, as the picker answers.
        Fragment overlay = viewFragment();
        assertTrue(overlay instanceof OverlayViewFragment);
        // The result is handed to the fragment directly, with request code 2, as the gallery's
        // answer carrying the sample image's file URI.
        overlay.onActivityResult(2, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(new File("stubs/server/data/dcm/3003/sample.png").getAbsoluteFile())));
        // Settling runs the work that the result queued, so the Edit screen is on top before it is
        // checked.
        mHost.settle();
        assertEquals("Edit", mHost.title());
        mHost.tap("OK");
        // Next in the menu moves Edit to Crop, then Crop to the title form.
        mHost.menu("Next");
        assertEquals("Crop", mHost.title());
        mHost.menu("Next");
        mHost.type("Title", "My photo");
        mHost.tap("Save");

        // The saved photo is listed under its title at once.
        assertTrue(rowTitles().contains("My photo"));
        String served = content("/dcm/3003/photos.xml");
        // The (?s) flag lets .* run across line breaks in the XML. The image URL must lie under
        // the server's uploads folder and end in -compositeImage.jpg, with any name before that;
        // the expected URL names port 8765 literally, while content() builds its URL from
        // AppHost.SERVER_PORT.
        assertTrue(served, served.matches("(?s).*<title>My photo</title><image>http://127.0.0.1:8765/dcm/3003/uploads/[^<]*-compositeImage.jpg</image>.*"));
    }

    /**
     * Returns the fragment in the top activity's view_content container, where each module puts
     * its current screen; the top activity must be a FragmentActivity or the cast fails.
     */
    private Fragment viewFragment()
    {
        return ((FragmentActivity) mHost.top()).getSupportFragmentManager().findFragmentById(R.id.view_content);
    }

    /** The texts of the list's rows that are item titles (the first text of each row). */
    private List<String> rowTitles()
    {
        // The module's list fragment must hold a ListView with the platform id android.R.id.list.
        android.widget.ListView list = (android.widget.ListView) viewFragment().getView().findViewById(android.R.id.list);
        java.util.ArrayList<String> titles = new java.util.ArrayList<>();
        // A ListView has children only for the rows it has laid out, so rows scrolled out of view
        // are not counted.
        for (int i = 0; i < list.getChildCount(); i++)
        {
            List<String> texts = AppHost.texts(list.getChildAt(i));
            // A row with no text at all would make get(0) throw.
            titles.add(texts.get(0));
        }
        return titles;
    }

    private static String content(String path) throws Exception
    {
        // A plain GET on the server, made by the test and not by the app.
        try (InputStream in = new URL("http://127.0.0.1:" + AppHost.SERVER_PORT + path).openStream())
        {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body in one token; an empty body makes next() throw.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    private static void post(String path, String form) throws Exception
    {
        // Sends a form-encoded POST to the server outside the app, as another user's change would
        // arrive.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.SERVER_PORT + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST rather than a GET.
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = connection.getOutputStream())
        {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code completes the request, so the test fails here unless the
        // server accepted the change.
        assertEquals(200, connection.getResponseCode());
    }
}
