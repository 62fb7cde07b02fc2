package com.lormeno.mobileapp.utilities;

import com.lormeno.mobileapp.config_json.ConfigJsonDateRangeData;
import com.lormeno.mobileapp.config_json.ConfigJsonRangeData;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * A utility for working with times, dates, etc.
 */
public class TimeDateUtility
{
    private static final long UNLIMITED = -1;
    private static final long MILLIS_IN_SECONDS = 1000;

    /**
     * Formats seconds since the epoch in the device's default time zone; e.g. 90 becomes 90,000 ms
     * before formatting.
     */
    public static String getDateTimeString(long timeSeconds)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Calendar calendar = Calendar.getInstance();
        long timeMilliSeconds = timeSeconds * MILLIS_IN_SECONDS;
        calendar.setTimeInMillis(timeMilliSeconds);

        return dateFormat.format(calendar.getTime());
    }

    /**
     * The result is in whole seconds, truncated. The UTC zone changes only the Calendar's fields,
     * not the epoch value.
     */
    public static long getCurrentUtcTimeInSeconds()
    {
        final Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        return calendar.getTimeInMillis() / MILLIS_IN_SECONDS;
    }

    /**
     * Calculate the time in millisecond units for the date and time provided.
     *
     * @param year scheduled
     * @param month scheduled
     * @param day scheduled
     * @param hours scheduled
     * @param minute scheduled
     * @param second scheduled
     * @return time in ms
     */
    public static long getMillis(int year, int month, int day, int hours, int minute, int second)
    {
        Calendar calendar = Calendar.getInstance();
        // clear() zeroes the millisecond field, so the result is a whole second. Month is
        // zero-based, as in Calendar.
        calendar.clear();
        calendar.set(year, month, day, hours, minute, second);

        return calendar.getTimeInMillis();
    }

    /**
     * Get the difference in time between now and the date and time provided.
     *
     * @param year scheduled
     * @param month scheduled
     * @param day scheduled
     * @param hours scheduled
     * @param minute scheduled
     * @param second scheduled
     * @return difference in ms
     */
    public static long compareCurrentMillis(int year, int month, int day, int hours, int minute, int second)
    {
        // Unlike getMillis, this Calendar is not cleared, so the current millisecond carries into
        // the result. A positive result means the time is in the future.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, month, day, hours, minute, second);

        long scheduledMillis = calendar.getTimeInMillis();
        long currrentMillis = System.currentTimeMillis();

        return (scheduledMillis - currrentMillis);
    }

    /**
     * Determine if a schedule date lies in the past, future, or outside of a defined range.
     *
     * @param range defines the scope of valid datetimes
     * @param year scheduled
     * @param month scheduled
     * @param day scheduled
     * @param hours scheduled
     * @param minute scheduled
     * @param second scheduled
     * @return the error message if any, an empty string otherwise
     */
    public static String validateDateInRange(ConfigJsonDateRangeData range, int year, int month, int day, int hours, int minute, int second)
    {
        long futureIncrement = range.futureRange.increment;
        long pastIncrement = range.pastRange.increment;

        // Every date is accepted without further work only when both sides are UNLIMITED.
        if (futureIncrement == UNLIMITED && pastIncrement == UNLIMITED)
            return "";

        ConfigJsonRangeData futureRange = range.futureRange;
        // Duration in ms is unit * increment * 1000; e.g. unit 60 and increment 5 give 300,000 ms.
        long futureDuration = futureRange.unit * futureRange.increment * MILLIS_IN_SECONDS;
        ConfigJsonRangeData pastRange = range.pastRange;
        long pastDuration = pastRange.unit * pastRange.increment * MILLIS_IN_SECONDS;

        String message = "";
        long scheduledTime = getMillis(year, month, day, hours, minute, second);
        long compareToNow = compareCurrentMillis(year, month, day, hours, minute, second);

        // A time equal to now, to the millisecond, gives no message.
        if (compareToNow < 0)
        {
            if (pastIncrement != UNLIMITED)
            {
                // The past message is returned only when the time lies earlier than now minus
                // pastDuration.
                if (scheduledTime < (System.currentTimeMillis() - pastDuration))
                    message = range.pastRange.message;
            }
        } else if (compareToNow > 0)
        {
            if (futureIncrement != UNLIMITED)
            {
                if (scheduledTime > (System.currentTimeMillis() + futureDuration))
                    message = range.futureRange.message;
            }
        }

        return message;
    }
}
