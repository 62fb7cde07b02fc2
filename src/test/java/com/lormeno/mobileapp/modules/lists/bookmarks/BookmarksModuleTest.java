/*
 * Bookmarks items in the News and Videos modules, directly and through the detail menu, and checks
 * how the Bookmarks module lists them. Every test starts from the home screen, with the
 * instructions dismissed in start(). The Bookmarks list puts each module's title followed by its
 * bookmarked items, so the tests read the text that comes right after a module's title. Because
 * the app's bookmarks table lives on after a test, stop() removes the groups these tests write to
 * before it shuts the app down.
 */
package com.lormeno.mobileapp.modules.lists.bookmarks;

import android.view.View;

import com.lormeno.mobileapp.AppHost;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.SmartBookmarks;
import com.lormeno.mobileapp.database.tables.BookmarksDataTable;
import com.lormeno.mobileapp.fragments.ListRowViewHolder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The Bookmarks module: items bookmarked in the News and Videos modules, grouped by module. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class BookmarksModuleTest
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
        // The app's database outlives a test in this JVM: the next one starts without these.
        BookmarksDataTable.getInstance(RuntimeEnvironment.getApplication()).deleteBookmarkGroup("2001");
        BookmarksDataTable.getInstance(RuntimeEnvironment.getApplication()).deleteBookmarkGroup("2002");
        mHost.shutDown();
        mHost.stopServer();
    }

    @Test
    public void anItemBookmarkedInItsDetailIsListedUnderItsModuleUntilALongPressRemovesIt()
    {
        mHost.tap("News");
        mHost.tap("Summer festival");
        // The bookmark is added from the open item's detail, through its menu.
        mHost.menu("Add bookmark");
        mHost.back();
        mHost.back();

        mHost.tap("Bookmarks");
        List<String> texts = mHost.texts();
        // The bookmarked item's title must come straight after the News heading; if News were
        // missing, indexOf would give -1 and get(0) would be compared instead.
        assertEquals("Summer festival", texts.get(texts.indexOf("News") + 1));

        // A long press on the row, then the confirmation.
        View row = mHost.findByText("Summer festival");
        // findByText returns the inner text view, so this climbs its parents until it reaches the
        // row root, the one tagged with a ListRowViewHolder.
        while (!(row.getTag() instanceof ListRowViewHolder))
        {
            row = (View) row.getParent();
        }
        ((ListRowViewHolder) row.getTag()).mRowOverlay.performLongClick();
        // Settling lets the confirmation dialog appear before its OK is tapped.
        mHost.settle();
        mHost.tap("OK");

        assertFalse(mHost.texts().contains("Summer festival"));
    }

    @Test
    public void aBookmarkedItemThatItsModuleNoLongerHoldsLeavesTheOthersUnderTheirOwnTitles()
    {
        mHost.tap("News");
        mHost.back();
        mHost.tap("Videos");
        mHost.back();
        // After the back from Videos the top activity is a SmartModuleActivity, which
        // SmartBookmarks is built from so that it writes to the app's own bookmarks table.
        SmartBookmarks bookmarks = new SmartBookmarks((SmartModuleActivity) mHost.top());
        // The id news-withdrawn names no item in the News feed, unlike news-2.
        bookmarks.insertBookmark("2001", "news-withdrawn");
        bookmarks.insertBookmark("2001", "news-2");
        bookmarks.insertBookmark("2002", "video-1");

        mHost.tap("Bookmarks");

        List<String> texts = mHost.texts();
        // The unknown bookmark must not take or shift the place of news-2, so Summer festival
        // still follows the News heading and Welcome to SmartApp follows Videos.
        assertEquals("Summer festival", texts.get(texts.indexOf("News") + 1));
        assertEquals("Welcome to SmartApp", texts.get(texts.indexOf("Videos") + 1));
    }
}
