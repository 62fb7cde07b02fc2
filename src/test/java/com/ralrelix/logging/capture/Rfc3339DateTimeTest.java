/*
 * Checks that Rfc3339DateTime writes an instant in UTC or with a fixed offset, and that parse
 * turns the text back into epoch milliseconds, returning 0 for text not in that exact shape.
 */
package com.ralrelix.logging.capture;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class Rfc3339DateTimeTest
{
    // 2024-01-02 03:04:05.123 UTC
    private static final long TIME = 1704164645123L;

    @Test
    public void zuluFormatsAndParsesBack()
    {
        // Output uses lowercase t and z, and the true flag adds the .123 milliseconds.
        assertEquals("2024-01-02t03:04:05.123z", Rfc3339DateTime.zulu(TIME, true));
        assertEquals(TIME, Rfc3339DateTime.parse(Rfc3339DateTime.zulu(TIME, true)));
        assertEquals(TIME - 123, Rfc3339DateTime.parse("2024-01-02T03:04:05Z"));
    }

    @Test
    public void offsetsKeepTheirSignBothWays()
    {
        String east = Rfc3339DateTime.zoned(TIME, 3600000);
        assertEquals("2024-01-02t04:04:05+01:00", east);
        assertEquals(TIME - 123, Rfc3339DateTime.parse(east));

        // An offset of -19800000 ms is written -05:30, so 03:04:05 UTC reads as 21:34:05 on the
        // day before.
        String west = Rfc3339DateTime.zoned(TIME, -19800000, true);
        assertEquals("2024-01-01t21:34:05.123-05:30", west);
        assertEquals(TIME, Rfc3339DateTime.parse(west));
    }

    @Test
    public void otherShapesParseToZero()
    {
        // A bare date, slashes, or an offset without its colon each give 0.
        assertEquals(0L, Rfc3339DateTime.parse("2024-01-02"));
        assertEquals(0L, Rfc3339DateTime.parse("2024/01/02t03:04:05z"));
        assertEquals(0L, Rfc3339DateTime.parse("2024-01-02T03:04:05+0100"));
    }
}
