/*
 * Tests the REST list, item and input pages against the local server's item collection; each test
 * starts on the list page after the instructions are dismissed. The scroll helper moves every
 * visible ListView to its last or first row, and reaching the last row makes the list ask for its
 * next page. The get and post helpers read and change the collection over HTTP directly. That lets
 * tests check what the app sent, and change the data without the app knowing. Together the tests
 * cover paging, opening an item, creating, editing and deleting, sharing, adding to the calendar,
 * and refreshing from the first page.
 */
package com.lormeno.mobileapp.pages;

import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.widget.ListView;

import com.lormeno.mobileapp.AppHost;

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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * REST pages in the app, on the stand-in's item collection (stubs/server/data/rest/items.json):
 * the list page "REST page", the item page it opens, the input pages that create and edit items.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RestPageTest
{
    private final AppHost mHost = new AppHost();

    @Before
    public void startAppOnListPage() throws Exception
    {
        // Every test begins on the list page, so each test's first steps and assertions are about
        // that page.
        mHost.startServer();
        mHost.start();
        mHost.tap("Done");
        mHost.tap("REST page");
    }

    @After
    public void stop() throws Exception
    {
        mHost.shutDown();
        mHost.stopServer();
    }

    @Test
    public void theListShowsTheCollectionPageByPageAndATappedRowOpensItsItem()
    {
        assertEquals("REST page", mHost.title());
        assertTrue(mHost.texts().containsAll(java.util.Arrays.asList("Apples", "2.40", "Fruit, 1 kg", "Bread")));
        // Lemons lies beyond the first page, so it is not shown yet.
        assertFalse(mHost.texts().contains("Lemons"));

        // The last row in sight asks for the next page, at the response's "next" link.
        scroll(true);
        scroll(true);
        assertTrue(mHost.texts().contains("Lemons"));

        // Back to the top, so that Bread, which is on the first page, is in sight to tap.
        scroll(false);
        mHost.tap("Bread");

        assertEquals("REST item", mHost.title());
        // The market day is shown as a day name, month, day and a time with AM/PM.
        assertTrue(mHost.texts().containsAll(java.util.Arrays.asList("Bread", "Bakery, 500 g", "1.90",
                "Market: Saturday, June 06 at 10:30 AM")));
    }

    @Test
    public void theInputPageCancelsChecksItsRequiredFieldResetsAndCreatesAnItemThatTheListThenShows() throws Exception
    {
        mHost.menu("More");
        mHost.tap("Add item");
        assertEquals("REST input page", mHost.title());
        mHost.tap("Cancel");
        assertEquals("REST page", mHost.title());
        mHost.menu("More");
        mHost.tap("Add item");

        // Saving with empty fields is refused with a toast.
        mHost.tap("Save");
        assertEquals("Please fill in all fields.", mHost.newToast());
        mHost.type("Description", "Fruit, 2 pieces");
        // Reset empties the field back to its hint, which is shown in brackets, here
        // [Description].
        mHost.tap("Reset");
        assertTrue(mHost.texts().contains("[Description]"));

        mHost.type("Name", "Mangoes");
        mHost.type("Price", "3.10");
        mHost.tap("Category");
        mHost.tap("Fruit");
        mHost.tap("Save");

        assertEquals("Done", mHost.newToast());
        assertEquals("REST page", mHost.title());
        // Read back from the server, so the check covers what the app sent rather than what it
        // shows.
        JSONObject created = new JSONObject(get("/rest/items/13"));
        // Joining the three fields into one string means a failure shows all of them; the category
        // arrives as fruit for the tapped Fruit.
        assertEquals("Mangoes 3.10 fruit", created.getString("title") + " " + created.getString("price") + " " + created.getString("category"));
        scroll(true);
        scroll(true);
        assertTrue(mHost.texts().contains("Mangoes"));
    }

    @Test
    public void theItemPageEditsItsItemWithPutAndDeletesIt() throws Exception
    {
        mHost.tap("Bread");
        mHost.menu("More");
        mHost.tap("Edit");
        assertEquals("Edit item", mHost.title());
        assertTrue(mHost.texts().contains("Bakery, 500 g"));

        mHost.type("Name", "Rye bread");
        // On the edit page, Save is a menu item rather than a button as on the input page.
        mHost.menu("Save");

        assertEquals("REST item", mHost.title());
        assertTrue(mHost.texts().containsAll(java.util.Arrays.asList("Rye bread", "Bakery, 500 g")));

        mHost.menu("More");
        mHost.tap("Delete");

        assertEquals("REST page", mHost.title());
        assertFalse(mHost.texts().contains("Rye bread"));
        // For a missing item the server answers with a text that contains "no item" and the id.
        assertTrue(get("/rest/items/2").contains("no item 2"));
    }

    @Test
    public void theItemPageSharesItsItemAndAddsItsMarketDayToTheCalendar()
    {
        mHost.tap("Bread");
        mHost.tap("Share");
        // Share sends a chooser that wraps the send intent, so the subject is read from the
        // wrapped intent.
        Intent chooser = last(mHost.outsideIntents());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Bread", send.getStringExtra(Intent.EXTRA_SUBJECT));

        mHost.back();
        mHost.tap("Add to calendar");
        // The newest outside intent, which comes after the share's chooser.
        Intent event = last(mHost.outsideIntents());
        assertEquals(Intent.ACTION_INSERT, event.getAction());
        assertEquals("Bread", event.getStringExtra(CalendarContract.Events.TITLE));
        java.util.Calendar begin = java.util.Calendar.getInstance();
        begin.setTimeInMillis(event.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        // Year, month and day are packed into one number as yyyymmdd, so one comparison checks all
        // three; Calendar counts months from 0, hence the +1.
        assertEquals(2026 * 10000 + 6 * 100 + 6, begin.get(java.util.Calendar.YEAR) * 10000
                + (begin.get(java.util.Calendar.MONTH) + 1) * 100 + begin.get(java.util.Calendar.DAY_OF_MONTH));
    }

    @Test
    public void refreshReloadsTheListFromItsFirstPage() throws Exception
    {
        scroll(true);
        scroll(true);
        // Added on the server directly, without the app knowing.
        post("/rest/items", "{\"title\":\"Apricots\",\"subtitle\":\"Fruit, 500 g\",\"price\":\"2.90\"}");
        mHost.settle();
        // The list already loaded does not fetch again on its own, so the new item stays unseen.
        assertFalse(mHost.texts().contains("Apricots"));

        mHost.menu("More");
        mHost.tap("Refresh");
        // Apples, which is on the first page, is back in sight after the refresh.
        assertTrue(mHost.texts().contains("Apples"));
        scroll(true);
        scroll(true);

        assertTrue(mHost.texts().contains("Apricots"));
    }

    /** A swipe to the list's end (its last row comes into sight, and with it the next page if any) or back to its top. */
    private void scroll(boolean toEnd)
    {
        // Every visible ListView is moved; the last position is the count minus one.
        for (View view : mHost.visibleViews())
        {
            if (view instanceof ListView)
            {
                ((ListView) view).setSelection(toEnd ? ((ListView) view).getCount() - 1 : 0);
            }
        }
        // Settling lets the load that the new position triggers finish before the test looks.
        mHost.settle();
    }

    private static Intent last(List<Intent> intents)
    {
        // The most recent intent; an empty list throws IndexOutOfBoundsException.
        return intents.get(intents.size() - 1);
    }

    private static String get(String path) throws IOException
    {
        return send("GET", path, null);
    }

    private static String post(String path, String json) throws IOException
    {
        return send("POST", path, json);
    }

    private static String send(String method, String path, String json) throws IOException
    {
        // Goes to the same local server the app uses, on AppHost's port.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + AppHost.SERVER_PORT + path).openConnection();
        connection.setRequestMethod(method);
        // Only post passes a body, while get sends none.
        if (json != null)
        {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = connection.getOutputStream())
            {
                out.write(json.getBytes("UTF-8"));
            }
        }
        // Responses with codes of 400 and up keep their body in the error stream, so reading it
        // lets a missing item's message be checked.
        InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
        try (Scanner scanner = new Scanner(in, "UTF-8"))
        {
            // The \A delimiter matches only at the start of the input, so next returns the whole
            // body; an empty body gives the empty string.
            return scanner.useDelimiter("\\A").hasNext() ? scanner.next() : "";
        }
    }
}
