/*
 * Checks BoundedStore's size limit: a put that finds the store at its limit empties it before
 * adding, and the constructor without a limit drops nothing.
 */
package com.ralrelix.proximity.core.cache;

import org.junit.Test;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class BoundedStoreTest
{
    @Test
    public void clearsWhenThePutFindsItFull()
    {
        BoundedStore<String> store = new BoundedStore<String>("BoundedStoreTest.full", 2);
        store.put("a", "A");
        store.put("b", "B");
        assertEquals(Arrays.asList("A", "B"), store.getAll(String.class));

        // With a limit of 2 and two entries held, this put clears both, leaving only c.
        store.put("c", "C");
        assertEquals(1, store.size());
        assertNull(store.get("a", String.class));
        assertEquals("C", store.get("c", String.class));
    }

    @Test
    public void withoutALimitNothingIsDropped()
    {
        BoundedStore<String> store = new BoundedStore<String>("BoundedStoreTest.unbounded");
        for (int i = 0; i < 5; i++) {
            store.put("k" + i, "v" + i);
        }
        // remove takes out only k0, so five puts leave 4.
        store.remove("k0");
        assertEquals(4, store.size());
        assertEquals("v4", store.get("k4", String.class));
    }
}
