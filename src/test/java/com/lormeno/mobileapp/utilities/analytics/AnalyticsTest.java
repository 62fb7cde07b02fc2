/*
 * Checks that one app session reaches each analytics agent that the edited app config names. The
 * test notes how many Flurry events already exist and halts Countly. It then edits the config,
 * starts the app, opens a module and shuts the app down, which must start and then end the Flurry
 * session. It reads the new Flurry events from the recorded list. It polls the server's Countly
 * request log and the Firebase Analytics database for up to ten seconds each, looking in both for
 * the launch and the opened module. Both served and firebaseEvents return an empty result rather
 * than fail while nothing has been written yet, so the polling loops can keep trying.
 */
package com.lormeno.mobileapp.utilities.analytics;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.flurry.android.FlurryAgent;
import com.lormeno.mobileapp.AppHost;

import ly.count.android.sdk.Countly;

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

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app config's analytics agents: Flurry (its stand-in records), Google (Firebase) and Countly (to the back-office stand-in). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", application = AppHost.EditedConfigApp.class)
public class AnalyticsTest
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
    public void theAppsSessionLaunchAndOpenedModulesReachEveryAgent() throws Exception
    {
        // Events recorded before this test are skipped by starting the slice at this count.
        int flurryEvents = FlurryAgent.getEvents().size();
        // Countly's own state goes with the process of an earlier test.
        Countly.sharedInstance().halt();
        // The app config's agents, and Google (Firebase Analytics), which the shipped config leaves out.
        AppHost.editConfig("{application: {configuration: {analytics: {analyticsEnabled: true, analyticsAgents: ["
                + "{agentName: 'Flurry', apiKey: 'FLURRY-SMARTAPP'}, {agentName: 'Google', apiKey: 'google-smartapp'},"
                + "{agentName: 'Countly', apiKey: 'countly-smartapp', hostUrl: 'http://127.0.0.1:8765/countly'}]}}}}");
        // Started after the edit, so the app reads the edited agents.
        mHost.start();
        mHost.tap("Done");
        mHost.tap("Events");
        assertTrue(FlurryAgent.isSessionActive());
        // Shutting the app down must end the Flurry session, and Countly sends its events when the
        // session ends.
        mHost.shutDown();
        assertFalse(FlurryAgent.isSessionActive());

        List<String> flurry = new ArrayList<>();
        for (FlurryAgent.Event event : FlurryAgent.getEvents().subList(flurryEvents, FlurryAgent.getEvents().size()))
        {
            // Each event as its name, page name and page type; the opened module gives PageView
            // Events RSS.
            flurry.add(event.name + " " + event.parameters.get("PageName") + " " + event.parameters.get("PageType"));
        }
        assertTrue(flurry.toString(), flurry.contains("PageView Events RSS"));

        // Countly sends the session's events when it ends.
        String countly = "";
        // Polls every 200 ms until the module's event shows or ten seconds pass; the text is
        // rebuilt on each pass, so no event is counted twice.
        for (long end = System.currentTimeMillis() + 10000; !countly.contains("AppBlocks Events") && System.currentTimeMillis() < end; Thread.sleep(200))
        {
            countly = "";
            JSONArray requests = new JSONArray(served("countly/requests.json"));
            for (int i = 0; i < requests.length(); i++)
            {
                // Requests without an events array are skipped.
                JSONArray events = requests.getJSONObject(i).optJSONArray("events");
                for (int j = 0; events != null && j < events.length(); j++)
                {
                    JSONObject event = events.getJSONObject(j);
                    JSONObject segment = event.getJSONObject("segmentation");
                    // Module events carry AppBlock and AppBlock Type, and the launch carries
                    // packageID and build type instead, so each optString falls back to the other
                    // key. The launch therefore reads App Launch com.lormeno.mobileapp debug,
                    // followed by an empty id.
                    countly += event.getString("key") + " " + segment.optString("AppBlock", segment.optString("packageID")) + " "
                            + segment.optString("AppBlock Type", segment.optString("build type")) + " " + segment.optString("AppBlock Id") + "\n";
                }
            }
        }
        // The space before the newline is where the launch's empty AppBlock Id goes.
        assertTrue(countly, countly.contains("App Launch com.lormeno.mobileapp debug \n"));
        assertTrue(countly, countly.contains("AppBlocks Events RSS 6002\n"));

        // Firebase Analytics (the Google agent) keeps the events it takes until it uploads them.
        String firebase = "";
        // The same polling: every 200 ms for up to ten seconds, until the module's name shows.
        for (long end = System.currentTimeMillis() + 10000; !firebase.contains("name Events") && System.currentTimeMillis() < end; Thread.sleep(200))
        {
            firebase = firebaseEvents();
        }
        assertTrue(firebase, firebase.contains("\nApp_Launch "));
        // (?s) lets .* cross lines, while [^\n]* keeps moduleId and name on the AppBlocks event's
        // own line.
        assertTrue(firebase, firebase.matches("(?s).*\nAppBlocks [^\n]*moduleId 6002 [^\n]*name Events .*"));
    }

    /** The events in Firebase Analytics' store, one a line: the name, then its parameters' words. */
    private static String firebaseEvents()
    {
        // The database that Firebase Analytics writes in the app's databases directory.
        File file = RuntimeEnvironment.getApplication().getDatabasePath("google_app_measurement.db");
        String events = "";
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
             Cursor rows = db.rawQuery("SELECT name, data FROM raw_events", null))
        {
            while (rows.moveToNext())
            {
                // Runs of non-word characters become single spaces, so the stored parameters read
                // as words such as moduleId 6002.
                events += "\n" + rows.getString(0) + " " + new String(rows.getBlob(1), StandardCharsets.UTF_8).replaceAll("\\W+", " ");
            }
        }
        catch (SQLiteException e)
        {
            // not written yet
        }
        // Empty while the database or its table is missing, since the exception is ignored.
        return events;
    }

    private static String served(String path) throws Exception
    {
        try (InputStream in = new URL("http://127.0.0.1:" + AppHost.SERVER_PORT + "/" + path).openStream())
        {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        catch (IOException e)
        {
            // When the request fails, an empty JSON array is returned, so the poll sees no events
            // yet instead of failing.
            return "[]";
        }
    }
}
