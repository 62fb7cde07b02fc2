/*
 * Checks how ServerResponseJsonData parses a server reply string: STATUS, MESSAGE and GUID end up
 * in its fields, isStatusSuccess holds only for the exact word "Success", and unparsable text
 * leaves mStatus null instead of throwing.
 */
package com.lormeno.mobileapp.config_json;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServerResponseJsonDataTest
{
    @Test
    public void readsTheFieldsOfASyncReply()
    {
        ServerResponseJsonData reply = new ServerResponseJsonData("{\"STATUS\":\"Success\",\"MESSAGE\":\"saved\",\"GUID\":\"g-1\"}");
        assertTrue(reply.isStatusSuccess());
        assertEquals("saved", reply.mMessage);
        assertEquals("g-1", reply.mGuid);
    }

    @Test
    public void statusMatchesOnlyTheExactWord()
    {
        // Lowercase "success" is refused, so the status comparison is case-sensitive.
        assertFalse(new ServerResponseJsonData("{\"STATUS\":\"success\"}").isStatusSuccess());
        ServerResponseJsonData broken = new ServerResponseJsonData("not json");
        assertFalse(broken.isStatusSuccess());
        assertNull(broken.mStatus);
    }
}
