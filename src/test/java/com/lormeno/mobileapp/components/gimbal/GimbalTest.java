/*
 * Exercises the app's place-monitoring integration inside a Robolectric-run app. Each test starts
 * the local HTTP server through AppHost, launches the app and taps Done. Tests then either feed
 * visits and communications straight into the PlaceManager and CommunicationManager singletons or
 * tap through settings and an opt-in prompt. Results are read back from the files the server
 * serves (through served()), from the screen texts and title, or from isMonitoring on
 * PlaceManager.
 */
package com.lormeno.mobileapp.components.gimbal;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.lormeno.mobileapp.AppHost;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.ralrelix.android.Communication;
import com.ralrelix.android.CommunicationManager;
import com.ralrelix.android.Place;
import com.ralrelix.android.PlaceManager;
import com.ralrelix.android.Visit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Gimbal (the SDK stand-in reports visits and communications) and Cellforce (on the back-office stand-in). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GimbalTest
{
    /**
     * JUnit builds a new test-class instance for each test method, so each test gets its own
     * AppHost.
     */
    private final AppHost mHost = new AppHost();

    /**
     * Runs before every test, so the server is listening before any test launches the app.
     */
    @Before
    public void startServer() throws Exception
    {
        mHost.startServer();
    }

    /**
     * The app is shut down before the server is stopped, the reverse of the start-up order.
     */
    @After
    public void stop() throws Exception
    {
        mHost.shutDown();
        mHost.stopServer();
    }

    @Test
    public void cellforceRegistersTheDeviceAndHearsOfVisitsToItsFences() throws Exception
    {
        // A push token from an earlier run: Cellforce registration needs one.
        AppConfigDataPrefs.getInstance(RuntimeEnvironment.getApplication()).saveGcmToken("push-token-1");
        mHost.start();
        mHost.tap("Done");

        // The device list is what the server holds after the app registered: exactly one entry,
        // carrying the saved token and the app's MDG credential as its device id.
        JSONArray devices = new JSONArray(served("cellforce/devices.json"));
        assertEquals(1, devices.length());
        assertEquals("push-token-1", devices.getJSONObject(0).getString("pushtoken"));
        assertEquals(SmartApplication.sAppCredentials.getMDG(), devices.getJSONObject(0).getString("deviceid"));

        // Visits reported by the SDK: only the fence on Cellforce's target list is told, with the device's location.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled on the shadow LocationManager before any location is simulated for that
        // provider.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(52.5);
        here.setLongitude(13.25);
        // Two visits are reported, to places "999" and "4711"; only the second is expected to
        // produce an event. The location fix arrives only after both visits are reported, yet the
        // expected event still carries it.
        PlaceManager.getInstance().reportVisitStart(new Visit(new Place("999", "Park", null), System.currentTimeMillis()));
        PlaceManager.getInstance().reportVisitStart(new Visit(new Place("4711", "Store", null), System.currentTimeMillis()));
        shadowOf(locations).simulateLocation(here);
        // Lets the app's pending work finish before the server's events file is read.
        mHost.settle();

        JSONArray events = new JSONArray(served("cellforce/events.json"));
        assertEquals(1, events.length());
        JSONObject event = events.getJSONObject(0);
        // The four fields are joined with spaces so one comparison checks them all: event "at",
        // type "fence", id "4711" and location "52.5,13.25" give "at fence 4711 52.5,13.25", and a
        // mismatch prints the whole line.
        assertEquals("at fence 4711 52.5,13.25", event.getString("event") + " " + event.getString("type") + " " + event.getString("id") + " " + event.getString("location"));
    }

    @Test
    public void aCommunicationInTheForegroundShowsAnAlertWhoseGoOpensItsLink() throws Exception
    {
        mHost.start();
        mHost.tap("Done");

        Place store = new Place("4711", "Store", null);
        long now = System.currentTimeMillis();
        // The communication is reported together with a visit to the same store place the fence
        // test uses, while the app is in the foreground.
        CommunicationManager.getInstance().reportCommunication(new Communication("c1", "20% off today",
                "Show this at the counter", "comlormenomobileapp://launch/6002", null, now, now + 3600000), new Visit(store, now), 1);
        mHost.settle();
        assertTrue(mHost.texts().contains("20% off today"));
        assertTrue(mHost.texts().contains("Show this at the counter"));

        // Go follows the communication's launch link, which the test expects to land on the screen
        // titled Events.
        mHost.tap("Go");
        assertEquals("Events", mHost.title());
    }

    @Test
    public void theNearbySettingsTurnGimbalOffAndOn() throws Exception
    {
        mHost.start();
        mHost.tap("Done");
        // Gimbal is on in the app config: it starts with the app.
        assertTrue(PlaceManager.getInstance().isMonitoring());

        mHost.tap("Nearby");
        mHost.tap("Location services");
        // The first tap on the switch turns off both place monitoring and communications; after
        // the second tap only monitoring is checked.
        assertFalse(PlaceManager.getInstance().isMonitoring());
        assertFalse(CommunicationManager.getInstance().isReceivingCommunications());
        mHost.tap("Location services");
        assertTrue(PlaceManager.getInstance().isMonitoring());
    }

    @Test
    @Config(application = AppHost.EditedConfigApp.class)
    public void aCustomOptInAsksAtTheFirstStartAndItsAllowTurnsGimbalOn() throws Exception
    {
        // editConfig must run before start so that the edited config, with its configUrl on the
        // local server, is the one the app loads; that config is expected to bring up the custom
        // prompt instead of starting monitoring.
        AppHost.editConfig("{appFeatures: {gimbal: {configUrl: 'http://127.0.0.1:8765/config/6001.json'}}}");
        mHost.start();
        mHost.tap("Done");
        assertFalse(PlaceManager.getInstance().isMonitoring());
        assertTrue(mHost.texts().contains("Let this app use your location to tell you about offers and places nearby?"));

        mHost.tap("Allow");
        assertTrue(PlaceManager.getInstance().isMonitoring());
        assertEquals("Home", mHost.title());
        // Besides starting monitoring and returning to Home, Allow records the one-shot opt-in as
        // taken in GimbalPrefs.
        assertTrue(GimbalPrefs.isOneShotOptInTaken(mHost.top()));
    }

    @Test
    @Config(application = AppHost.EditedConfigApp.class)
    public void backClosesTheCustomOptIn() throws Exception
    {
        AppHost.editConfig("{appFeatures: {gimbal: {configUrl: 'http://127.0.0.1:8765/config/6001.json'}}}");
        mHost.start();
        mHost.tap("Done");
        // Back removes the prompt and leaves the Home screen showing; this test does not check
        // monitoring.
        mHost.back();
        assertFalse(mHost.texts().contains("Let this app use your location to tell you about offers and places nearby?"));
        assertEquals("Home", mHost.title());
    }

    /** A file of the stand-in's folder, as it serves it. */
    private static String served(String path) throws Exception
    {
        // Reads from the same local server on AppHost.SERVER_PORT that the app talks to, so it
        // sees what the app uploaded.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.SERVER_PORT + "/" + path).openConnection();
        try (InputStream in = connection.getInputStream())
        {
            // The "\A" delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body makes next() throw NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
