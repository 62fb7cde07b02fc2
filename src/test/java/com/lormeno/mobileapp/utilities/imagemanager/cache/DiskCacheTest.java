/*
 * Checks that CacheUtils keeps image streams on disk together with their header metadata, and
 * drops them on clear. After initDiskCache, one stream is stored with a Last-Modified header and
 * one without. Reading back must give the same bytes and an equal metadata map for the first, and
 * null metadata for the second; after clearCache the first stream is gone.
 */
package com.lormeno.mobileapp.utilities.imagemanager.cache;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DiskCacheTest
{
    /**
     * Reads the whole stream as UTF-8 through the \A delimiter; an empty stream makes next throw.
     */
    private static String read(InputStream in)
    {
        return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
    }

    @Test
    public void imageStreamsAndTheirHeadersAreKeptOnDiskUntilCleared() throws Exception
    {
        // Set up on the application's context before any put or get in this test.
        CacheUtils.initDiskCache(RuntimeEnvironment.getApplication());
        String url = "http://127.0.0.1:8000/img/lake.jpg";
        Map<String, Serializable> metadata = new HashMap<String, Serializable>();
        metadata.put("Last-Modified", "Mon, 01 Jan 2018 10:00:00 GMT");

        CacheUtils.putInputStream(url, new ByteArrayInputStream("lake".getBytes("UTF-8")), metadata);
        CacheUtils.putInputStream("http://127.0.0.1:8000/img/sea.jpg", new ByteArrayInputStream("sea".getBytes("UTF-8")));

        DiskCache.InputStreamEntry entry = CacheUtils.getInputStreamEntry(url);
        assertEquals("lake", read(entry.getInputStream()));
        // Compared with equals, so the keys and values must match, not the map instance.
        assertEquals(metadata, entry.getMetadata());
        // Stored without metadata, the entry still exists but reports null metadata.
        assertNull(CacheUtils.getInputStreamEntry("http://127.0.0.1:8000/img/sea.jpg").getMetadata());

        CacheUtils.clearCache();
        // After clearing, the stream for the url comes back as null.
        assertNull(CacheUtils.getInputStream(url));
    }
}
