/*
 * Checks that the launcher modules hand their work to other apps. Home-screen buttons, direct
 * ModuleUtilities calls and module fragments each send one intent outside the app, and
 * AppHost.outsideIntents records them in order. After each launch the test goes back, so the next
 * one starts from the same screen. The order of the steps fixes the list positions the assertions
 * read: three buttons, then video, audio, calendar and sharing.
 */
package com.lormeno.mobileapp.modules.activitylauncher;

import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.v4.app.Fragment;

import com.lormeno.mobileapp.AppHost;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.activitylauncher.activities.AddToCalendarModule;
import com.lormeno.mobileapp.modules.activitylauncher.activities.sharemodule.SharingModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The launcher modules start another app: call, email and map from the home screen; video, audio,
 * calendar and sharing as flex and page buttons start them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LaunchersTest
{
    private final AppHost mHost = new AppHost();

    /**
     * The server is started for every test; the app itself is launched inside the test.
     */
    @Before
    public void start() throws Exception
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
    public void eachLauncherStartsItsApp()
    {
        // start returns the launched activity; it must be a SmartModuleActivity, as the launcher
        // calls and launchModuleContainer need one, or the cast throws ClassCastException.
        SmartModuleActivity activity = (SmartModuleActivity) mHost.start();
        mHost.tap("Done");
        // Each button is tapped and then backed out of, giving outside intents 0, 1 and 2 in this
        // order.
        for (String button : new String[]{"Call", "Email", "Map"})
        {
            mHost.tap(button);
            mHost.back();
        }
        // Video and audio are launched directly with server URLs; settle lets each launch run
        // before going back.
        ModuleUtilities.launchVideoPlayer(activity, "http://127.0.0.1:8765/media/clip.mp4");
        mHost.settle();
        mHost.back();
        ModuleUtilities.launchAudioPlayer(activity, "http://127.0.0.1:8765/media/song.mp3");
        mHost.settle();
        mHost.back();
        // The calendar module reads its start, end and name from these argument keys; the name is
        // expected back as the event title.
        Bundle event = new Bundle();
        event.putString("datestart", "2024-05-01");
        event.putString("timestart", "10:00");
        event.putString("dateend", "2024-05-01");
        event.putString("timeend", "11:00");
        event.putString("name", "Open day");
        launch(activity, new AddToCalendarModule(), event);
        Bundle share = new Bundle();
        share.putString("name", "Open day");
        share.putString("link", "http://127.0.0.1:8765/pages/about.html");
        launch(activity, new SharingModule(), share);

        List<Intent> sent = mHost.outsideIntents();
        // Seven intents in total: three buttons plus video, audio, calendar and share. The share
        // entry is a chooser whose EXTRA_INTENT holds the ACTION_SEND carrying the name as subject
        // and the link inside its text.
        assertEquals(7, sent.size());
        assertEquals(Intent.ACTION_DIAL, sent.get(0).getAction());
        assertEquals("tel:5551234", sent.get(0).getDataString());
        assertEquals("mailto:info@example.com", sent.get(1).getDataString());
        assertEquals("geo:0,0?q=1600 Amphitheatre Parkway, Mountain View, CA", sent.get(2).getDataString());
        assertEquals("video/*", sent.get(3).getType());
        assertEquals("audio/*", sent.get(4).getType());
        assertEquals(Intent.ACTION_INSERT, sent.get(5).getAction());
        assertEquals("Open day", sent.get(5).getStringExtra(CalendarContract.Events.TITLE));
        Intent shared = sent.get(6).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        assertEquals("Open day", shared.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(String.valueOf(shared.getCharSequenceExtra(Intent.EXTRA_TEXT)).contains("http://127.0.0.1:8765/pages/about.html"));
    }

    /**
     * Arguments are set before the fragment is handed to the container, the point at which a
     * Fragment's arguments are meant to be fixed; settle runs the launch, and back returns to the
     * starting screen.
     */
    private void launch(SmartModuleActivity activity, Fragment module, Bundle args)
    {
        module.setArguments(args);
        activity.launchModuleContainer(module, true);
        mHost.settle();
        mHost.back();
    }
}
