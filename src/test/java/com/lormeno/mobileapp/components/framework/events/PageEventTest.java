/*
 * Builds PageEventData for a GOTO from a page's values, a tapped row and three URL argument
 * mappings, then checks the values it produces for the next page.
 */
package com.lormeno.mobileapp.components.framework.events;

import android.app.Application;
import android.content.ContentValues;

import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/** A GOTO's URL arguments become the next page's values: from the tapped row, or passed through from the page. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PageEventTest
{
    @Test
    public void gotoArgumentsAreMappedFromTheRowOrPassedThroughFromThePage() throws Exception
    {
        ContentValues page = new ContentValues();
        page.put("category", "fruit");
        ContentValues row = new ContentValues();
        row.put("id", "12");
        // The row holds the whole response JSON under this key. $.shop.name can only be resolved
        // from that JSON, since the row's own fields hold just id.
        row.put("com.tallatra.entire_response_json", "{\"id\":\"12\",\"shop\":{\"name\":\"Corner\"}}");
        // A rest_mapping that starts with passThrough_ takes the named value from the page instead
        // of reading the row.
        ConfigRESTRequestUrlArgs args = new ConfigRESTRequestUrlArgs(new JSONArray(
                "[{\"argument_name\":\"itemId\",\"rest_mapping\":\"$.id\"},"
                + "{\"argument_name\":\"shop\",\"rest_mapping\":\"$.shop.name\"},"
                + "{\"argument_name\":\"category\",\"rest_mapping\":\"passThrough_category\"}]"), false);

        ContentValues next = new PageEvent.PageEventData("restitem", "itemList", page, row, args).mPageContentValues;

        assertEquals("12", next.getAsString("itemId"));
        assertEquals("Corner", next.getAsString("shop"));
        assertEquals("fruit", next.getAsString("category"));
        // Only the three mapped arguments end up in the next values. The row's and the page's
        // other entries are not copied.
        assertEquals(3, next.size());
    }
}
