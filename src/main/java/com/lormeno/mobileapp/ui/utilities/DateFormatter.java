/*
 * Parses loosely formatted date and time strings into Calendar values, then formats them for
 * display or turns them into calendar-insert intents. getCalendarFromString is the hub: it
 * normalizes separators and tries DATE_FORMATS and then TIME_FORMATS in order, and
 * getDateTimeText, getCalendarIntent and convertTimeFormat all build on it. getDateTimeText first
 * tries the nested SpecialDateFormat for zone-qualified values with a literal T, then falls back
 * to the generic parser. getCalendarIntent merges separate date and time strings into start and
 * end milliseconds, padding a missing side by one hour.
 */
package com.lormeno.mobileapp.ui.utilities;

import android.content.ContentResolver;
import android.content.Intent;
import android.provider.CalendarContract;
import android.text.TextUtils;

import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DateFormatter {

    // ******** Constants ********

    public static final int HOUR_IN_MS = 3600000;

    /**
     * Order matters: the first pattern that parses to a year above 1600 wins, and
     * SimpleDateFormat.parse ignores trailing text. Longer patterns with a zone or AM/PM suffix
     * therefore come first. For a value ending in " PM", "yyyy MM dd HH:mm:ss Z" fails on the
     * zone, and "yyyy MM dd hh:mm:ss a" then succeeds. If "yyyy MM dd HH:mm:ss" came first, it
     * would accept the value and silently drop the PM. Separators are spaces because
     * getCalendarFromString turns slashes and dashes into spaces first.
     */
    public static final String[] DATE_FORMATS = new String[] {"yyyy MM dd HH:mm:ss Z", "yyyy MM dd hh:mm:ss a", "yyyy MM dd HH:mm:ss", "yyyy MM dd HH:mm Z", "yyyy MM dd hh:mm a", "yyyy MM dd HH:mm", "EEE dd MMM yyyy HH:mm:ss Z", "EEE d MMM yyyy HH:mm:ss Z",
            "EEEE MMMM dd yyyy", "yyyy MM dd hh:mm:ss a", "yyyy MM dd hh:mm:ss a", "MM dd yyyy hh:mm:ss a", "MM dd yyyy HH:mm:ss", "M dd yyyy hh:mm:ss a", "M dd yyyy HH:mm:ss", "MMMM dd yyyy hh:mm a", "MMMM dd yyyy HH:mm",
            "MM dd yyyy hh:mm a", "MM dd yyyy HH:mm", "M dd yyyy hh:mm a", "M dd yyyy HH:mm", "M dd yy hh:mm a", "M dd yy HH:mm", "yyyy MM dd Z", "yyyy MM dd", "yyyy MM d", "MM dd yyyy", "MMMM dd yyyy hh:mm:", "MMMM dd yyyy"};

    /**
     * Tried only after every date pattern fails; the same suffix-first ordering applies.
     */
    public static final String[] TIME_FORMATS = new String[] {"hh:mm:ss a", "HH:mm:ss Z", "HH:mm:ss", "hh:mm a", "HH:mm Z", "HH:mm"};

    // ******** Public Static Methods ********

    public static String getDateTimeText(ViewInterface dateView, String readValue) {
        // Returns the input unchanged when it is empty or nothing below manages to parse it.
        String result = readValue;
        if (!TextUtils.isEmpty(readValue)) {
            SpecialDateFormat specialDate = new SpecialDateFormat(readValue);
            // Zone-qualified values with a T are handled first; dateCalendar and the display
            // format are only valid after this returns true.
            if (specialDate.setDisplayFormat()) {
                // A view-supplied mask in the "formatDateTime" metadata takes precedence over the
                // default display format.
                if (AppUtility.isValidString(dateView.getMetaData("formatDateTime"))) {
                    result = applyMCDDateMask(dateView.getMetaData("formatDateTime"), specialDate.dateCalendar);
                }
                else {
                    String dispDate = specialDate.getDisplayDateString();
                    if (dispDate != null) {
                        result = dispDate;
                    }
                }
            }
            else {
                // Passing true makes a parse failure return null instead of the current time, so
                // an unparseable value falls through and is shown as read.
                Calendar cal = getCalendarFromString(readValue, true);
                if (cal != null) {
                    if (AppUtility.isValidString(dateView.getMetaData("formatDateTime"))) {
                        result = applyMCDDateMask(dateView.getMetaData("formatDateTime"), cal);
                    }
                    else {
                        // Rebuilds the value from calendar fields and reparses it, producing a
                        // 12-hour output. For example, hour 14 and minute 5 become "14:5", which
                        // is printed as "02:05 PM".
                        try {
                            // the built string carries a 24-hour value without an AM/PM marker
                            Date date = (new SimpleDateFormat("MM/dd/yyyy H:mm", Locale.US))
                                    .parse((cal.get(Calendar.MONTH) + 1) + "/" + (cal.get(Calendar.DATE)) + "/" + (cal.get(Calendar.YEAR)) + " " + (cal.get(Calendar.HOUR_OF_DAY)) + ":" + (cal.get(Calendar.MINUTE)));

                            result = (new SimpleDateFormat("MM/dd/yyy hh:mm a", Locale.US)).format(date);
                        }
                        catch (ParseException e) {
                            // On failure, result keeps the raw input.
                            DebugLog.ex(e);
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Replaces each bracketed token with the calendar's value in that SimpleDateFormat pattern.
     * For example, the mask "[MM]/[dd] [h]:[mm] [a]" at 9:05 in the evening yields the month, the
     * day and "9:05 PM". The brackets keep "[MM]" from matching inside "[MMM]". Tokens not listed
     * here, such as "[yyyy]", stay in the output as literal text. Every replacement value is
     * formatted whether or not the mask uses it.
     */
    protected static String applyMCDDateMask(String mask, Calendar cal) {
        return mask.replace("[y]", stringFromCalendar("y", cal)).replace("[MM]", stringFromCalendar("MM", cal)).replace("[MMM]", stringFromCalendar("MMM", cal)).replace("[MMMM]", stringFromCalendar("MMMM", cal))
                .replace("[dd]", stringFromCalendar("dd", cal)).replace("[EEE]", stringFromCalendar("EEE", cal)).replace("[EEEE]", stringFromCalendar("EEEE", cal)).replace("[h]", stringFromCalendar("h", cal))
                .replace("[hh]", stringFromCalendar("hh", cal)).replace("[mm]", stringFromCalendar("mm", cal)).replace("[ss]", stringFromCalendar("ss", cal)).replace("[a]", stringFromCalendar("a", cal));
    }

    /**
     * Uses Calendar.getInstance, so the result carries the default time zone and locale.
     */
    protected static Calendar dateToCalendar(Date date) {
        Calendar calOut = Calendar.getInstance();
        calOut.setTime(date);
        return calOut;
    }

    /**
     * Lenient variant: on failure it returns the current moment rather than null.
     */
    public static Calendar getCalendarFromString(String date) {
        return getCalendarFromString(date, false);
    }

    /**
     * timeFormat chooses what a failed parse returns: null when true, the current time when false.
     */
    public static Calendar getCalendarFromString(String date, boolean timeFormat) {
        boolean calCreated = false;
        Calendar cal = null;
        SimpleDateFormat sdf;
        Date dateObject = null;

        DebugLog.d("getCalendarFromString: date=" + date);

        if (date != null && !date.trim().equals("")) {
            // A ten-digit numeric string is taken as epoch seconds and returned at once, skipping
            // all pattern matching.
            if (date.length() == 10 && date.matches("[0-9]+")) {
                // epoch seconds
                dateObject = new Date(Long.parseLong(date) * 1000L);
                cal = dateToCalendar(dateObject);
                return cal;
            }
            else {
                // Normalizes every separator to a single space so that the space-separated
                // patterns can apply. The replacement runs only once, so three spaces in a row
                // still leave two.
                date = date.replace("/", " ").replace("-", " ").replace("  ", " ").replace(",", "").replace("'T'", " ").replace("\"T\"", " ");
                // A T sitting between digits, spaces or plus signs (the ISO date/time separator)
                // is turned into a space, which splits the date from the time.
                Pattern p = Pattern.compile("(\\s|\\d|\\+)[T](\\d|\\s|\\+)");
                Matcher m = p.matcher(date);
                while (m.find()) {
                    date = m.replaceAll(m.group().replace("T", " "));
                }

                int n = DATE_FORMATS.length;
                for (int i = 0; i < n; i++) {
                    try {
                        sdf = new SimpleDateFormat(DATE_FORMATS[i], Locale.US);
                        dateObject = sdf.parse(date);
                        if (dateObject != null) {
                            cal = dateToCalendar(dateObject);
                            // Rejects lenient misreads. A month-first value read by a year-first
                            // pattern gets a tiny year, so the loop continues until "MM dd yyyy"
                            // reads it properly.
                            if (cal.get(Calendar.YEAR) > 1600) {
                                calCreated = true;
                                break;
                            }
                        }
                    }
                    catch (ParseException e) {
                        // Every failed pattern is logged, so one call can log many exceptions
                        // before a match.
                        DebugLog.ex(e);
                    }
                }

                if (!calCreated) {
                    n = TIME_FORMATS.length;
                    for (int i = 0; i < n; i++) {
                        try {
                            // A time-only parse lands on the epoch day, so no year check is
                            // applied here.
                            sdf = new SimpleDateFormat(TIME_FORMATS[i], Locale.US);
                            dateObject = sdf.parse(date);
                            if (dateObject != null) {
                                cal = dateToCalendar(dateObject);
                                calCreated = true;
                                break;
                            }
                        }
                        catch (ParseException e) {
                            DebugLog.ex(e);
                        }
                    }
                }
            }
        }

        if (!calCreated) {
            if (timeFormat) {
                return null;
            }
            else {
                // Only reached in the lenient mode, which falls back to the current moment.
                cal = Calendar.getInstance();
            }
        }

        return cal;
    }

    /**
     * A new formatter is built on each call, in US locale, so month and day names are English.
     */
    protected static String stringFromCalendar(String formatString, Calendar cal) {
        SimpleDateFormat sdf = new SimpleDateFormat(formatString, Locale.US);
        return sdf.format(cal.getTime());
    }

    /**
     * Returns epoch milliseconds, or, when timeValue is set, milliseconds since midnight; 0 means
     * no pattern matched. The input is matched as given, without the separator cleanup done in
     * getCalendarFromString. In time mode, 14:05:30 gives ((14 × 60 + 5) × 60 + 30) × 1000 =
     * 50,730,000.
     */
    public static long formatCalendar(String date, boolean timeValue) {
        boolean dateCreated = false;
        long calendar = 0;
        Date dateObject = null;
        for (String format : DATE_FORMATS) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.US);
                dateObject = sdf.parse(date);

                // In time mode, the first pattern that parses is accepted, with no year check.
                if (timeValue) {
                    int hours = dateObject.getHours();
                    int minutes = dateObject.getMinutes();
                    minutes += hours * 60;
                    int seconds = dateObject.getSeconds();
                    seconds += minutes * 60;
                    dateCreated = true;
                    calendar = seconds * 1000;
                    break;
                }
                else {
                    calendar = dateObject.getTime();
                    // In date mode, only a value after the epoch counts as a match; otherwise the
                    // next pattern is tried.
                    if (calendar > 0) {
                        dateCreated = true;
                        break;
                    }
                }

            }
            catch (ParseException e) {
                DebugLog.ex(e);
            }
        }
        return dateCreated ? calendar : 0;
    }

    /**
     * startTime and endTime are parsed as times of day, and startDate and endDate as dates with
     * any time part cut off. If a separate time is missing, the time is taken from the colon part
     * of the date string. The chain of branches then picks start and end millis from the
     * combination of values present. in_calendar serves as the day when no date parsed, and is
     * modified in place in those branches.
     */
    public static Intent getCalendarIntent(String startDate, String startTime, String endDate, String endTime, String header, Calendar in_calendar) {
        long startTimeEntered = 0;
        long endTimeEntered = 0;
        Intent intent = null;

        Calendar venueTime = getCalendarFromString(startTime, true);
        Calendar venueDate = getCalendarFromString(endTime, true);

        Calendar startTimeCal = null;
        Calendar startDateCal = null;
        Calendar endTimeCal = null;
        Calendar endDateCal = null;

        if (!TextUtils.isEmpty(startDate)) {
            startDateCal = getCalendarFromString(convertDateFormat(startDate), true);
            // A separate start time takes precedence over one embedded in the start date string.
            if (venueTime == null) {
                if (dateHasTime(startDate)) {
                    venueTime = convertTimeFormat(startDate);
                }
            }
        }

        if (!TextUtils.isEmpty(endDate)) {
            endDateCal = getCalendarFromString(convertDateFormat(endDate), true);
            if (venueDate == null) {
                if (dateHasTime(endDate)) {
                    venueDate = convertTimeFormat(endDate);
                }
            }
        }

        // Only a start date: a one-hour event starting at that date's parsed time.
        if (startDateCal != null && venueTime == null && endDateCal == null && venueDate == null) {
            startTimeCal = startDateCal;
            startTimeEntered = startTimeCal.getTimeInMillis();
            endTimeEntered = startTimeEntered + HOUR_IN_MS;
        }
        else if (startDateCal == null && venueTime != null && endDateCal == null && venueDate == null) {
            startTimeCal = in_calendar;
            startTimeCal = mergeCalendarAndTime(startTimeCal, venueTime);
            startTimeEntered = startTimeCal.getTimeInMillis();
            endTimeEntered = startTimeEntered + HOUR_IN_MS;
        }
        else if (startDateCal != null && venueTime != null && endDateCal == null && venueDate == null) {
            startTimeCal = mergeCalendarAndTime(startDateCal, venueTime);
            startTimeEntered = startTimeCal.getTimeInMillis();
            endTimeEntered = startTimeEntered + HOUR_IN_MS;
        }
        else if (startDateCal != null && endDateCal != null && venueDate == null) {
            startTimeCal = mergeCalendarAndTime(startDateCal, venueTime);
            startTimeEntered = startTimeCal.getTimeInMillis();
            endTimeCal = endDateCal;
            endTimeEntered = endTimeCal.getTimeInMillis();
        }
        else if (startDateCal == null && venueTime != null && endDateCal != null && venueDate != null) {
            // Both merges write into the same endDateCal object, so the start millis must be read
            // before the second merge overwrites its time fields.
            startTimeCal = mergeCalendarAndTime(endDateCal, venueTime);
            startTimeEntered = startTimeCal.getTimeInMillis();

            endTimeCal = mergeCalendarAndTime(endDateCal, venueDate);
            endTimeEntered = endTimeCal.getTimeInMillis();

            // An end time earlier than the start time on the same day moves the start to one hour
            // before the end.
            if (endTimeEntered < startTimeEntered) {
                startTimeEntered = endTimeEntered - HOUR_IN_MS;
            }
        }
        else if (startDateCal != null && venueTime == null && endDateCal != null && venueDate != null) {
            startTimeCal = startDateCal;
            startTimeEntered = startTimeCal.getTimeInMillis();

            endTimeCal = mergeCalendarAndTime(endDateCal, venueDate);
            endTimeEntered = endTimeCal.getTimeInMillis();

            if (endTimeEntered < startTimeEntered) {
                startTimeEntered = endTimeEntered - HOUR_IN_MS;
            }
        }
        else if (startDateCal != null && venueTime == null && endDateCal == null && venueDate != null) {
            // The start millis are read before startDateCal is mutated by the merge below.
            startTimeEntered = startDateCal.getTimeInMillis();

            endTimeCal = mergeCalendarAndTime(startDateCal, venueDate);
            endTimeEntered = endTimeCal.getTimeInMillis();

            if (endTimeEntered < startTimeEntered) {
                startTimeEntered = endTimeEntered - HOUR_IN_MS;
            }
        }
        else if (startDateCal != null && venueTime != null && endDateCal != null && venueDate != null) {
            startTimeCal = mergeCalendarAndTime(startDateCal, venueTime);
            startTimeEntered = startTimeCal.getTimeInMillis();

            endTimeCal = mergeCalendarAndTime(endDateCal, venueDate);
            endTimeEntered = endTimeCal.getTimeInMillis();
        }
        else if (startDateCal == null && venueTime == null && endDateCal != null && venueDate != null) {
            endTimeCal = mergeCalendarAndTime(endDateCal, venueDate);
            endTimeEntered = endTimeCal.getTimeInMillis();

            startTimeEntered = endTimeEntered - HOUR_IN_MS;
        }
        else if (startDateCal == null && venueTime == null && endDateCal != null && venueDate == null) {
            endTimeCal = endDateCal;
            endTimeEntered = endTimeCal.getTimeInMillis();

            startTimeEntered = endTimeEntered - HOUR_IN_MS;
        }
        else if (startDateCal == null && venueTime == null && endDateCal == null && venueDate != null) {
            endTimeCal = mergeCalendarAndTime(in_calendar, venueDate);
            endTimeEntered = endTimeCal.getTimeInMillis();

            startTimeEntered = endTimeEntered - HOUR_IN_MS;
        }
        else if (startDateCal == null && venueTime == null && endDateCal == null && venueDate == null) {
            // Nothing parsed: a one-hour event at midnight of the caller's day. Milliseconds are
            // not cleared.
            in_calendar.set(Calendar.HOUR_OF_DAY, 0);
            in_calendar.set(Calendar.MINUTE, 0);
            in_calendar.set(Calendar.SECOND, 0);
            startTimeCal = in_calendar;
            startTimeEntered = startTimeCal.getTimeInMillis();
            endTimeEntered = startTimeEntered + HOUR_IN_MS;
        }

        // Final guard: any end before the start becomes start plus one hour.
        if (endTimeEntered < startTimeEntered) {
            endTimeEntered = startTimeEntered + HOUR_IN_MS;
        }

        intent = getCalendarIntent(header, startTimeEntered, endTimeEntered);

        return intent;
    }

    /**
     * Mutates and returns inputCal itself, copying the time as 12-hour HOUR plus AM_PM. For
     * example, 14:30 copies as HOUR 2 with PM, which resolves to 14:30. Milliseconds keep
     * inputCal's value. If either argument is null, inputCal is returned untouched.
     */
    protected static Calendar mergeCalendarAndTime(Calendar inputCal, Calendar timeOnlyCal) {
        if (inputCal != null && timeOnlyCal != null) {
            inputCal.set(Calendar.HOUR, timeOnlyCal.get(Calendar.HOUR));
            inputCal.set(Calendar.MINUTE, timeOnlyCal.get(Calendar.MINUTE));
            inputCal.set(Calendar.SECOND, timeOnlyCal.get(Calendar.SECOND));
            inputCal.set(Calendar.AM_PM, timeOnlyCal.get(Calendar.AM_PM));
        }
        return inputCal;
    }

    protected static boolean dateHasTime(String dateString) {
        // Any colon counts as a time being present.
        return (!TextUtils.isEmpty(dateString) && dateString.contains(":")) ? true : false;
    }

    protected static String convertDateFormat(String dateString) {
        dateString = dateString.replace("-", "/");
        if (dateString.contains(":")) {
            // Cuts from two characters before the first colon, assuming a two-digit hour. For
            // example, "a-b 10:30" becomes "a/b " with a trailing space.
            dateString = dateString.substring(0, (dateString.indexOf(":") - 2));
        }
        return dateString;
    }

    protected static Calendar convertTimeFormat(String dateString) {

        Calendar time = null;
        if (!TextUtils.isEmpty(dateString)) {
            String timeString = null;

            if (dateString.contains(":")) {
                // Keeps the time from two characters before the first colon, so "x 10:30" yields
                // "10:30".
                timeString = dateString.substring((dateString.indexOf(":") - 2));
            }
            if (!TextUtils.isEmpty(timeString)) {
                // Passing true returns null when no pattern matches, leaving the caller's other
                // fallbacks in force.
                time = getCalendarFromString(timeString, true);
            }
        }
        return time;
    }

    /**
     * Creates an insert intent for an event to be added to a calendar application.
     */
    protected static Intent getCalendarIntent(String title, long dateMillis, long endDateMillis) {
        Intent intent = new Intent(Intent.ACTION_INSERT);
        intent.setData(CalendarContract.Events.CONTENT_URI);
        intent.setType(ContentResolver.CURSOR_ITEM_BASE_TYPE + "/event");

        if (!TextUtils.isEmpty(title)) {
            intent.putExtra(CalendarContract.Events.TITLE, title);
        }

        // Both times are epoch milliseconds.
        intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, dateMillis);
        intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endDateMillis);

        return intent;
    }

    private static class SpecialDateFormat {
        /**
         * Zone-qualified forms with a literal T, with either dashes or slashes as date separators.
         */
        public static final String[] SPECIAL_INPUT_DATE_FORMATS = {"yyyy-MM-dd'T'HH:mm:ssZZZZZ", "yyyy/MM/dd'T'HH:mm:ssZZZZZ"};
        private String mInputDate;
        /**
         * Set only by a successful setDisplayFormat; getDisplayDateString reads it.
         */
        public Calendar dateCalendar;
        private String mDisplayFormat;

        public SpecialDateFormat(String readValue) {
            mInputDate = readValue;
        }

        private String getDisplayFormat(int matchingIndex) {
            String displayDateFormat = SPECIAL_INPUT_DATE_FORMATS[matchingIndex];
            // The display pattern is the matched input pattern with the T separator replaced by a
            // space.
            displayDateFormat = displayDateFormat.replace("'T'", " ");
            return displayDateFormat;
        }

        /**
         * Matches one of the SPECIAL_INPUT_DATE_FORMATS.
         * 
         * @return true if it matches and sets mDisplayFormat to be the cleaned up version of the matching format in the list.
         */
        public boolean setDisplayFormat() {
            for (int i = 0; i < (SPECIAL_INPUT_DATE_FORMATS.length); i++) {
                try {
                    SimpleDateFormat sdf = new SimpleDateFormat(SPECIAL_INPUT_DATE_FORMATS[i], Locale.US);
                    // A mismatch throws ParseException, which is logged, and the next pattern is
                    // tried.
                    Date localDate = sdf.parse(mInputDate);
                    if (localDate != null) {
                        dateCalendar = dateToCalendar(localDate);
                        mDisplayFormat = getDisplayFormat(i);
                        return true;
                    }
                }
                catch (ParseException e) {
                    DebugLog.ex(e);
                }
            }
            return false;
        }

        /**
         * Must only be called after setDisplayFormat returned true. The formatter uses the default
         * time zone, so the printed time and offset are the device's rather than the input's.
         */
        public String getDisplayDateString() {
            long calendar = dateCalendar.getTimeInMillis();
            SimpleDateFormat sdf = new SimpleDateFormat(mDisplayFormat, Locale.US);
            try {
                return sdf.format(new Date(calendar));
            }
            catch (Exception e) {
                DebugLog.ex(e);
            }
            return null;
        }
    }
}
