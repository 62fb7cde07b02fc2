package com.lormeno.mobileapp.utilities.analytics;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The app config's analytics agents: Flurry (its stand-in records) and Countly (to the back-office stand-in). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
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
        int flurryEvents = FlurryAgent.getEvents().size();
        // Countly's own state goes with the process of an earlier test.
        Countly.sharedInstance().halt();
        mHost.start();
        mHost.tap("Done");
        mHost.tap("Events");
        assertTrue(FlurryAgent.isSessionActive());
        mHost.shutDown();
        assertFalse(FlurryAgent.isSessionActive());

        List<String> flurry = new ArrayList<>();
        for (FlurryAgent.Event event : FlurryAgent.getEvents().subList(flurryEvents, FlurryAgent.getEvents().size()))
        {
            flurry.add(event.name + " " + event.parameters.get("PageName") + " " + event.parameters.get("PageType"));
        }
        assertTrue(flurry.toString(), flurry.contains("PageView Events RSS"));

        // Countly sends the session's events when it ends.
        String countly = "";
        for (long end = System.currentTimeMillis() + 10000; !countly.contains("AppBlocks Events") && System.currentTimeMillis() < end; Thread.sleep(200))
        {
            countly = "";
            JSONArray requests = new JSONArray(served("countly/requests.json"));
            for (int i = 0; i < requests.length(); i++)
            {
                JSONArray events = requests.getJSONObject(i).optJSONArray("events");
                for (int j = 0; events != null && j < events.length(); j++)
                {
                    JSONObject event = events.getJSONObject(j);
                    JSONObject segment = event.getJSONObject("segmentation");
                    countly += event.getString("key") + " " + segment.optString("AppBlock", segment.optString("packageID")) + " "
                            + segment.optString("AppBlock Type", segment.optString("build type")) + " " + segment.optString("AppBlock Id") + "\n";
                }
            }
        }
        assertTrue(countly, countly.contains("App Launch com.lormeno.mobileapp debug \n"));
        assertTrue(countly, countly.contains("AppBlocks Events RSS 6002\n"));
    }

    private static String served(String path) throws Exception
    {
        try (InputStream in = new URL("http://127.0.0.1:" + AppHost.SERVER_PORT + "/" + path).openStream())
        {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        catch (IOException e)
        {
            return "[]";
        }
    }
}
