/*
 * Acts as the messaging platform: the tests call MessagingService's onNewToken and
 * onMessageReceived the way the platform would, with messages built from key and value pairs. The
 * token test reads the server's devices.json to see that the token and the package id were
 * registered. It then sends a message while the app is up and expects an alert showing the link,
 * with a Go button that opens the linked module. The background test shuts the app down, runs the
 * application's onCreate again and sends a message whose fields carry a title, a text and a link.
 * It then checks the single notification: its texts, its intent for SmartModuleActivity with the
 * link as data, and that sending the intent opens that module.
 */
package com.lormeno.mobileapp.services.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;
import com.lormeno.mobileapp.AppHost;
import com.lormeno.mobileapp.activities.SmartModuleActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Firebase's part played by the test: it hands MessagingService a token and messages, as Firebase would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MessagingServiceTest
{
    /**
     * A deep link in the app's own scheme; the module it opens has the title Events.
     */
    private static final String EVENTS_LINK = "comlormenomobileapp://launch/6002";

    private final AppHost mHost = new AppHost();

    @Before
    public void start() throws Exception
    {
        mHost.startServer();
        mHost.start();
        mHost.tap("Done");
    }

    @After
    public void stop() throws Exception
    {
        mHost.shutDown();
        mHost.stopServer();
    }

    @Test
    public void theTokenRegistersTheDeviceAndAMessageInTheForegroundShowsAnAlertWhoseGoOpensItsModule() throws Exception
    {
        // Created by Robolectric outside the app's screens, the way the platform would start it.
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        service.onNewToken("push-token-1");
        mHost.settle();
        // The first device the server recorded; the registration is read back over HTTP rather
        // than from the app.
        JSONObject device = new JSONArray(served("devices.json")).getJSONObject(0);
        assertEquals("push-token-1", device.getString("deviceId"));
        assertEquals("com.lormeno.mobileapp", device.getJSONObject("application").getString("packageId"));

        service.onMessageReceived(message("Message", EVENTS_LINK));
        mHost.settle();
        assertTrue(mHost.texts().contains(EVENTS_LINK));
        mHost.tap("Go");
        assertEquals("Events", mHost.title());
    }

    @Test
    public void aMessageInTheBackgroundPostsANotificationWhoseTapOpensItsModule() throws Exception
    {
        // The app has gone; the message starts its process again.
        mHost.shutDown();
        // Runs the application's start-up again, as a new process would, before the service is
        // created.
        RuntimeEnvironment.getApplication().onCreate();
        MessagingService service = Robolectric.buildService(MessagingService.class).create().get();
        // Keys and values alternate, and the COMM value is JSON that carries the link under URL.
        service.onMessageReceived(message("NT", "IC", "TL", "Summer fair", "DESC", "Tickets are on sale", "COMM", "{\"URL\":\"" + EVENTS_LINK + "\"}"));
        mHost.settle();

        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        // Exactly one notification is expected to be showing.
        assertEquals(1, shown.size());
        assertEquals("Summer fair", shadowOf(shown.get(0)).getContentTitle().toString());
        assertEquals("Tickets are on sale", shadowOf(shown.get(0)).getContentText().toString());
        // The saved intent is the one the pending intent would deliver, so its target and data can
        // be checked without sending it.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(SmartModuleActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(EVENTS_LINK, tap.getDataString());

        // Sending the pending intent stands for the user's tap.
        shown.get(0).contentIntent.send();
        mHost.settle();
        assertEquals("Events", mHost.title());
    }

    private static RemoteMessage message(String... keysAndValues)
    {
        Bundle data = new Bundle();
        // Every message gets the same from field, followed by the data keys.
        data.putString("from", "1234567890");
        // Steps two at a time over keys and values; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < keysAndValues.length; i += 2)
        {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return new RemoteMessage(data);
    }

    private static String served(String path) throws Exception
    {
        try (InputStream in = new URL("http://127.0.0.1:" + AppHost.SERVER_PORT + "/" + path).openStream())
        {
            // Returns the whole response as one string; an empty body makes next throw
            // NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }
}
