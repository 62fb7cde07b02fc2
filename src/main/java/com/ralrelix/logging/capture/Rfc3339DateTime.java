/*
 * Formats epoch milliseconds as RFC 3339 date-time text and parses such text back to epoch
 * milliseconds. The three formatting families differ in zone and suffix: local uses the default
 * zone and appends its offset, zoned renders UTC fields shifted by a given offset and appends that
 * offset, and zulu renders UTC fields with a lowercase z. Each writes into one StringBuilder
 * through the shared helpers: fields for real instants, forever for Long.MAX_VALUE, prior for
 * negative values, and number for zero padding. Output uses lowercase t and z, and parse accepts
 * either case.
 */
package com.ralrelix.logging.capture;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Helper class for converting timestamps in milliseconds to RFC 3339 date-time
 * strings.
 * 
 */
public class Rfc3339DateTime {

    public static String local() {
        return local(now());
    }

    public static String local(int seconds) {
        // Multiplying by a long literal widens before the product, so large second counts do not
        // overflow int.
        return local(seconds * 1000l);
    }

    public static String local(long milliseconds) {
        return local(milliseconds, false);
    }

    public static String local(long milliseconds, boolean hasMilliseconds) {

        // getOffset below is taken for this same instant, so daylight saving in effect at that
        // moment is reflected in the suffix.
        TimeZone timeZone = TimeZone.getDefault();

        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(milliseconds);

        StringBuilder builder = new StringBuilder();

        // Long.MAX_VALUE and negative inputs get fixed sentinel text instead of calendar fields,
        // but the zone offset is still appended after them.
        if (milliseconds == Long.MAX_VALUE) {
            forever(builder, hasMilliseconds);
        } else if (milliseconds < 0l) {
            prior(builder, hasMilliseconds);
        } else {
            fields(builder, calendar, hasMilliseconds);
        }

        offset(builder, milliseconds, timeZone);

        return builder.toString();
    }

    public static String zoned(long milliseconds, int offset) {
        return zoned(milliseconds, offset, false);
    }

    public static String zoned(long milliseconds, int offset, boolean hasMilliseconds) {

        TimeZone timeZone = TimeZone.getTimeZone("UTC");

        Calendar calendar = Calendar.getInstance(timeZone);
        // Shifting the instant and then reading UTC fields yields the wall-clock time for that
        // offset; the sentinel checks below still test the unshifted value.
        calendar.setTimeInMillis(milliseconds + offset);

        StringBuilder builder = new StringBuilder();

        if (milliseconds == Long.MAX_VALUE) {
            forever(builder, hasMilliseconds);
        } else if (milliseconds < 0l) {
            prior(builder, hasMilliseconds);
        } else {
            fields(builder, calendar, hasMilliseconds);
        }

        offset(builder, offset);

        return builder.toString();
    }

    /**
     * The offset depends on the instant, so a zone with daylight saving can produce different
     * suffixes for summer and winter values.
     */
    protected static void offset(StringBuilder builder, long milliseconds, TimeZone timeZone) {
        offset(builder, timeZone.getOffset(milliseconds));
    }

    private static void offset(StringBuilder builder, int offset) {

        if (offset < 0) {
            builder.append('-');
            offset = -offset;
        } else {
            builder.append('+');
        }

        // Seconds within the offset are dropped; for example -18000000 ms writes '-', then 300
        // minutes, giving 05:00.
        int minutes = (offset / 1000) / 60;

        number(builder, minutes / 60, 2);

        builder.append(':');

        number(builder, minutes % 60, 2);
    }

    public static String zulu() {
        return zulu(now());
    }

    public static String zulu(int seconds) {
        return zulu(seconds * 1000L);
    }

    public static String zulu(long milliseconds) {
        return zulu(milliseconds, false);
    }

    public static String zulu(long milliseconds, boolean hasMilliseconds) {

        TimeZone timeZone = TimeZone.getTimeZone("UTC");

        Calendar calendar = Calendar.getInstance(timeZone);
        calendar.setTimeInMillis(milliseconds);

        StringBuilder builder = new StringBuilder();

        if (milliseconds == Long.MAX_VALUE) {
            forever(builder, hasMilliseconds);
        } else if (milliseconds < 0l) {
            prior(builder, hasMilliseconds);
        } else {
            fields(builder, calendar, hasMilliseconds);
        }

        // No offset is added here, because the fields were read in UTC.
        return builder.append("z").toString();
    }

    protected static void fields(StringBuilder builder, Calendar calendar, boolean hasMilliseconds) {

        number(builder, calendar.get(Calendar.YEAR), 4);

        builder.append('-');

        // Calendar months count from zero, hence the +1.
        number(builder, calendar.get(Calendar.MONTH) + 1, 2);

        builder.append('-');

        number(builder, calendar.get(Calendar.DATE), 2);

        builder.append('t');

        number(builder, calendar.get(Calendar.HOUR_OF_DAY), 2);

        builder.append(':');

        number(builder, calendar.get(Calendar.MINUTE), 2);

        builder.append(':');

        number(builder, calendar.get(Calendar.SECOND), 2);

        if (hasMilliseconds) {
            builder.append('.');
            number(builder, calendar.get(Calendar.MILLISECOND), 3);
        }
    }

    protected static void forever(StringBuilder builder, boolean hasMilliseconds) {

        builder.append("9999-12-31t23:59:59");

        if (hasMilliseconds) {
            builder.append(".999");
        }
    }

    protected static void prior(StringBuilder builder, boolean hasMilliseconds) {

        builder.append("0000-01-01t00:00:00");

        if (hasMilliseconds) {
            builder.append(".000");
        }
    }

    /**
     * Left-pads with zeros to the given width; a value with more digits than the width becomes
     * that many dashes, so year 10000 at width 4 writes "----".
     */
    protected static void number(StringBuilder builder, int value, int digits) {

        String n = Integer.toString(value);

        if (n.length() > digits) {
            builder.append("------------".substring(0, digits));
        } else {
            builder.append("0000".substring(0, digits - n.length()));
            builder.append(n);
        }
    }

    protected static long now() {
        return System.currentTimeMillis();
    }

    public static long parse(String dateTime) {

        String input = dateTime.trim();

        // The four accepted lengths are 20 (seconds, z), 24 (milliseconds, z), 25 (seconds,
        // ±hh:mm) and 29 (milliseconds, ±hh:mm); anything else returns 0.
        if ((input.length() == 25 || input.length() == 29 || input.length() == 20 || input.length() == 24)
                && input.charAt(4) == '-' && input.charAt(7) == '-' //
                && (input.charAt(10) == 't' || input.charAt(10) == 'T') //
                && input.charAt(13) == ':' //
                && input.charAt(16) == ':') {

            int year = Integer.parseInt(input.substring(0, 4));
            int month = Integer.parseInt(input.substring(5, 7));
            int day = Integer.parseInt(input.substring(8, 10));

            int hour = Integer.parseInt(input.substring(11, 13));
            int minute = Integer.parseInt(input.substring(14, 16));
            int second = Integer.parseInt(input.substring(17, 19));

            int milliseconds = 0;

            long offsetInMilliseconds = 0l;

            if (input.charAt(19) == '.') {

                milliseconds = Integer.parseInt(input.substring(20, 23));

                if (input.charAt(23) == 'z' || input.charAt(23) == 'Z') {
                    offsetInMilliseconds = 0l;
                } else {

                    // The hour part includes its sign, so -05 parses to -5.
                    int offsetInHours = Integer.parseInt(input.substring(23, 26));
                    int offsetInMinutes = Integer.parseInt(input.substring(27, 29));

                    // the minutes carry the sign of the offset
                    if (input.charAt(23) == '-') {
                        offsetInMinutes = -offsetInMinutes;
                    }

                    // For +05:30 this gives (5*60+30)*60000 = 19800000, which is subtracted below
                    // to get UTC.
                    offsetInMilliseconds = ((offsetInHours * 60) + offsetInMinutes) * 60 * 1000L;
                }

            } else if (input.charAt(19) == 'z' || input.charAt(19) == 'Z') {
                offsetInMilliseconds = 0l;
            } else {

                // Lengths 20 and 24 without z at position 19 cannot hold an offset and are
                // rejected as 0.
                if (input.length() < 25) {
                    return 0l;
                }

                int offsetInHours = Integer.parseInt(input.substring(19, 22));
                int offsetInMinutes = Integer.parseInt(input.substring(23, 25));

                // the minutes carry the sign of the offset
                if (input.charAt(19) == '-') {
                    offsetInMinutes = -offsetInMinutes;
                }

                offsetInMilliseconds = ((offsetInHours * 60) + offsetInMinutes) * 60 * 1000L;
            }

            Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("UTC"));

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DATE, day);

            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            calendar.set(Calendar.SECOND, second);
            calendar.set(Calendar.MILLISECOND, milliseconds);

            // Subtracting the offset converts the wall time to UTC; a -05:30 offset yields
            // -19800000, so the result moves later.
            return calendar.getTimeInMillis() - offsetInMilliseconds;
        }

        return 0l;
    }

    /**
     * Prints the current instant raw, in local and UTC form, and the Long.MAX_VALUE sentinel in
     * local form.
     */
    public static void main(String[] args) {

        System.out.println(now());
        System.out.println(local(now()));
        System.out.println(zulu(now()));
        System.out.println(local(Long.MAX_VALUE));

    }
}
