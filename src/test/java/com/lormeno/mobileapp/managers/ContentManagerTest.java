/*
 * Checks that ContentManager.getContent, when its fetch gets no answer, returns null instead of
 * parsing whatever XML was cached last. The test builds module 2001's list table from its stub
 * config, inserts one news row, then stores another module's content as the latest cache before
 * calling getContent on an address where no server runs.
 */
package com.lormeno.mobileapp.managers;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.content_xml.CacheXmlFile;
import com.lormeno.mobileapp.database.tables.ListDataTable;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ContentManagerTest
{
    @Test
    public void aListModulesFailedFetchKeepsItsStoredRowsRatherThanParsingTheLastCachedContent() throws Exception
    {
        // Relative paths in read() resolve against the test's working directory, so the stub files
        // must be reachable from there.
        Context context = RuntimeEnvironment.getApplication();
        ConfigJsonDCMData news = new ConfigJsonDCMData(new JSONObject(read("stubs/server/data/config/2001.json")), false);
        ListDataTable table = new ListDataTable(context, "2001");
        // The table's columns come from the module config's fields, so the table must be created
        // before the row is inserted.
        table.createTableIfNotExists(news.fields);
        ContentValues row = new ContentValues();
        row.put("guid", "news-1");
        row.put("title", "New opening hours");
        table.insertContentsToDataTable(new ArrayList<>(Collections.singletonList(row)), true, true);
        // The content downloaded last is another module's.
        new CacheXmlFile(context, null, null).storeCacheXml(read("stubs/server/data/feeds/api/users/smartapp/uploads"));

        // No server answers: nothing to store, so the news rows stay.
        assertNull(new ContentManager(context, "2001", news).getContent("http://127.0.0.1:8765/content/news.xml", true, false));
    }

    private static String read(String path) throws Exception
    {
        // Reads the whole file as UTF-8; a missing file throws and fails the test.
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
