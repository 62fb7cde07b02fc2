/*
 * Checks the News module, which reads an RSS feed from the local server: its list, an item's
 * detail, a search that outlives a cleared refine, and a refetch of the feed by pull-down or by
 * the auto-refresh alarm. The refetch tests open the list, edit the served news.xml on disk
 * through changeFeed(), trigger the refresh, and expect the new title on screen. pullDown() and
 * find() reach the SwipeRefreshLayout's listener directly, and settle() runs the queued work after
 * each trigger.
 */
package com.lormeno.mobileapp.modules.lists.rssfeed;

import android.app.AlarmManager;
import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The News module (RSS) with the stand-in's feed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RssFeedModuleTest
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
    public void theNewsListShowsTheFeedsItemsAndAnItemOpensItsDetail()
    {
        mHost.tap("News");
        List<String> texts = mHost.texts();
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("New opening hours", "Summer festival", "Parking works")));

        mHost.tap("Summer festival");
        assertTrue(mHost.texts().contains("Music and food in the park on Saturday."));
        // The detail shows only the chosen item, so another item's title must be absent.
        assertFalse(mHost.texts().contains("Parking works"));
    }

    @Test
    public void aSearchStaysOnWhenTheRefineIsCleared()
    {
        mHost.tap("News");
        mHost.menu("Search");
        // The search term is picked as an offered option rather than typed.
        mHost.tap("music");
        mHost.tap("OK");
        mHost.menu("Refine");
        mHost.tap("Clear");
        mHost.tap("OK");

        List<String> texts = mHost.texts();
        // After the refine is cleared, the music search still holds: Summer festival stays listed
        // and Parking works stays hidden.
        assertTrue(texts.toString(), texts.contains("Summer festival") && !texts.contains("Parking works"));
    }

    @Test
    public void pullingTheListDownFetchesTheFeedAgain() throws Exception
    {
        mHost.tap("News");
        // The feed is changed after the list is shown, so only a new download can bring the
        // changed title.
        changeFeed("<title>Parking works</title>", "<title>Parking open again</title>");

        pullDown();

        assertTrue(mHost.texts().contains("Parking open again"));
        // The old title being gone shows that the list was replaced rather than added to.
        assertFalse(mHost.texts().contains("Parking works"));
    }

    @Test
    public void withAutoRefreshChosenInTheSettingsTheOpenListIsRefreshedByItsAlarm() throws Exception
    {
        mHost.tap("Settings");
        mHost.tap("Refresh feeds");
        // The refresh interval must be chosen before News is opened, so the list sets up its alarm
        // with that interval.
        mHost.tap("Every hour");
        mHost.back();
        mHost.tap("News");
        ShadowAlarmManager alarms = shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm refresh = null;
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms())
        {
            // Keeps the alarm repeating every 3600000 ms, which is 60 × 60 × 1000, one hour; if
            // several match, the last one wins, and if none match, refresh stays null.
            refresh = alarm.getIntervalMs() == 3600000 ? alarm : refresh;
        }
        changeFeed("<title>Parking works</title>", "<title>Parking open again</title>");

        // Sending the alarm's PendingIntent does what the alarm would do when it went off, without
        // waiting an hour.
        refresh.operation.send();
        mHost.settle();

        assertTrue(mHost.texts().contains("Parking open again"));
    }

    private void changeFeed(String from, String to) throws Exception
    {
        // The served feed is a file in the server's folder, and the server reads the changed file
        // for the next request.
        Path feed = mHost.serverDir().resolve("content/news.xml");
        String xml = new String(Files.readAllBytes(feed), StandardCharsets.UTF_8);
        // Only the first argument's exact text is replaced, so it must match the feed's XML
        // character for character, tags included.
        Files.write(feed, xml.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The user's pull: SwipeRefreshLayout calls its listener when its spinner's animation ends,
     * which Robolectric runs without that end callback, so the listener is called here.
     */
    private void pullDown() throws Exception
    {
        SwipeRefreshLayout swipe = find(mHost.top().getWindow().getDecorView(), SwipeRefreshLayout.class);
        // mListener is a private field of the support SwipeRefreshLayout, so this depends on that
        // field name and type.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        // Settling runs the fetch that onRefresh starts and the list update that follows.
        mHost.settle();
    }

    /**
     * Searches the view tree depth first, checking each view before its children, and returns the
     * first view of the given type; it returns null if the tree has none.
     */
    private static <T> T find(View view, Class<T> type)
    {
        if (type.isInstance(view))
        {
            return type.cast(view);
        }
        // Views that are not ViewGroups end the loop at once, since they have no children.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
        {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null)
            {
                return found;
            }
        }
        return null;
    }
}
