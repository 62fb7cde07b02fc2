/*
 * Date helpers for weight graphs and tracker lists: they build week and month buckets, average
 * tracker readings into them, fill graph points, and test whether a time falls today, yesterday,
 * this week or this month. The two averaging methods run one pipeline: a bucket list is built,
 * populateAverages sums readings into it, and populateTrackerValues turns each bucket into one
 * Trackers. Most helpers mutate the Calendar they receive, so the bucket builders clone theirs
 * first.
 */
package com.tallatra.rwj.npi.utilities;

import com.jjoe64.graphview.series.DataPoint;
import com.tallatra.dao.TrackerValues;
import com.tallatra.dao.Trackers;
import com.tallatra.rwj.npi.ui.graph.WeightDataPoint;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

public final class DateUtilities {
    private DateUtilities() {
    }

    /**
     * DAILY equals Calendar.DAY_OF_WEEK (7), which matches no case in getDateStart or getDateEnd,
     * so it only resets the time of day; WEEKLY (9) and MONTHLY (12) select the switch cases
     * there.
     */
    public static final short DAILY = Calendar.DAY_OF_WEEK;
    public static final short WEEKLY = 9;
    public static final short MONTHLY = 12;
    /**
     * Offsets used by the bucket builders: weeks -8 through 0 give 9 buckets, and months -11
     * through 0 give 12.
     */
    public static final int WEEKS_BACK = -8;
    public static final int MONTHS_BACK = -11;

    /**
     * One bucket, with inclusive bounds from 00:00:00.000 on its first day to 23:59:59.000 on its
     * last, plus the sum and count of positive readings inside it.
     */
    private static class DateAverages {
        Date startDate;
        Date endDate;

        float sum;
        int total;
    }

    public static List<Trackers> getAveragesPerWeek(final List<Trackers> trackers, final Calendar currentCal) {
        List<Trackers> averages = new ArrayList<Trackers>();

        if ((trackers != null) && (trackers.size() > 0)) {
            List<DateAverages> dates = getWeeksDateList(currentCal);
            populateAverages(trackers, dates);
            averages = populateTrackerValues(dates);
        }
        // Buckets are built oldest first, so reversing puts the current week first; a null or
        // empty input gives an empty list.
        Collections.reverse(averages);

        return averages;
    }

    protected static List<DateAverages> getWeeksDateList(final Calendar currentCal) {
        List<DateAverages> dates = new ArrayList<DateAverages>();
        int time = WEEKS_BACK;
        while (time <= 0) {
            DateAverages dateAverage = new DateAverages();

            Calendar calendar = (Calendar) currentCal.clone();
            getPreviousWeeksTime(calendar, time);
            calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
            dateAverage.startDate = getDateStart(calendar, DAILY, null);

            // This picks the day before the first day of the week: with Sunday first (1),
            // (1+5)%7+1 = 7, Saturday; with Monday first (2), 7%7+1 = 1, Sunday.
            calendar.set(Calendar.DAY_OF_WEEK, (calendar.getFirstDayOfWeek() + 5) % 7 + 1);
            dateAverage.endDate = getDateEnd(calendar, DAILY, null);

            dates.add(dateAverage);

            time++;
        }
        return dates;
    }

    public static List<Trackers> getAveragesPerMonth(final List<Trackers> trackers, final Calendar currentCal) {
        List<Trackers> averages = new ArrayList<Trackers>();

        if ((trackers != null) && (trackers.size() > 0)) {
            List<DateAverages> dates = getMonthsDateList(currentCal);
            populateAverages(trackers, dates);
            averages = populateTrackerValues(dates);
        }
        Collections.reverse(averages);

        return averages;
    }

    protected static List<DateAverages> getMonthsDateList(final Calendar currentCal) {
        List<DateAverages> dates = new ArrayList<DateAverages>();
        int time = MONTHS_BACK;
        while (time <= 0) {
            DateAverages dateAverage = new DateAverages();

            Calendar calendar = (Calendar) currentCal.clone();
            getPreviousMonthsTime(calendar, time);
            calendar.set(Calendar.DAY_OF_MONTH, 1);
            dateAverage.startDate = getDateStart(calendar, DAILY, null);

            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            dateAverage.endDate = getDateEnd(calendar, DAILY, null);
            dates.add(dateAverage);

            time++;
        }
        return dates;
    }

    protected static List<Trackers> populateTrackerValues(final List<DateAverages> dates) {
        List<Trackers> trackers = new ArrayList<Trackers>();
        for (DateAverages obj : dates) {
            Trackers t = new Trackers();
            t.setDate(obj.endDate);
            // An empty bucket still yields an entry with average 0; a sum of 361 over a total of 2
            // gives 180.5.
            float avg = 0;
            if (obj.total > 0)
                avg = obj.sum / obj.total;

            List<TrackerValues> values = new ArrayList<TrackerValues>();
            TrackerValues tv = new TrackerValues();
            tv.setValue(avg);
            values.add(tv);
            t.setValues(values);
            trackers.add(t);
        }
        return trackers;
    }

    /**
     * Every tracker is checked against every bucket, and consecutive buckets don't overlap. Only
     * the first value counts, and trackers without values or with a value of 0 or below are
     * skipped so they don't pull the average down.
     */
    protected static void populateAverages(final List<Trackers> trackers, final List<DateAverages> dates) {
        for (Trackers trObj : trackers) {
            for (DateAverages d : dates) {
                if (trObj.getDate().getTime() >= d.startDate.getTime()
                        && trObj.getDate().getTime() <= d.endDate.getTime()) {
                    if ((trObj.getValues() != null) && (trObj.getValues().size() > 0)
                            && (trObj.getValues().get(0).getValue() > 0)) {
                        d.sum += trObj.getValues().get(0).getValue();
                        d.total++;
                    }
                }
            }
        }
    }

    /**
     * Moves cal back seven days to midnight, mutating it, and returns that time in milliseconds.
     */
    @SuppressWarnings("unused")
    public static long getOneWeekTime(Calendar cal) {
        cal.add(Calendar.DAY_OF_YEAR, -7);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Shifts cal by value weeks (negative values go back), resets it to midnight, and returns the
     * same mutated instance.
     */
    public static Calendar getPreviousWeeksTime(Calendar cal, int value) {
        cal.add(Calendar.WEEK_OF_YEAR, value);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /**
     * Month version of getPreviousWeeksTime; Calendar.add clamps the day, so the 31st moved back
     * one month can land on the 30th or earlier.
     */
    public static Calendar getPreviousMonthsTime(Calendar cal, int value) {
        cal.add(Calendar.MONTH, value);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    public static long getOneYearTime(Calendar cal) {
        cal.add(Calendar.MONTH, -12);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTimeInMillis();
    }

    /**
     * Returns 23:59:59.000 of cal's day in milliseconds and leaves cal set to that time.
     */
    public static long getDateEndTime(final Calendar cal) {
        Date date = getDateEnd(cal, DAILY, null);
        if (date != null)
            return date.getTime();
        return cal.getTimeInMillis();
    }

    /**
     * Sets startCal, or inputDate's day when one is given, to 00:00:00.000 and returns it. WEEKLY
     * first moves to the smallest DAY_OF_WEEK value and MONTHLY to the month's first day. With a
     * null calendar, inputDate comes back unchanged.
     */
    public static Date getDateStart(Calendar startCal, int time, Date inputDate) {
        if (startCal != null) {
            if (inputDate != null)
                startCal.setTime(inputDate);
            switch (time) {
                case 9:
                    startCal.set(Calendar.DAY_OF_WEEK, startCal.getActualMinimum(Calendar.DAY_OF_WEEK));
                    break;

                case 12:
                    startCal.set(Calendar.DAY_OF_MONTH, startCal.getActualMinimum(Calendar.DAY_OF_MONTH));
                    break;
            }
            startCal.set(Calendar.HOUR_OF_DAY, 0);
            startCal.set(Calendar.MINUTE, 0);
            startCal.set(Calendar.SECOND, 0);
            startCal.set(Calendar.MILLISECOND, 0);
            return startCal.getTime();
        }
        return inputDate;
    }

    /**
     * Mirror of getDateStart that ends at 23:59:59.000; WEEKLY moves to the largest DAY_OF_WEEK
     * value and MONTHLY to the month's last day.
     */
    public static Date getDateEnd(Calendar endCal, int time, Date inputDate) {
        if (endCal != null) {
            if (inputDate != null)
                endCal.setTime(inputDate);
            switch (time) {
                case 9:
                    endCal.set(Calendar.DAY_OF_WEEK, endCal.getActualMaximum(Calendar.DAY_OF_WEEK));
                    break;

                case 12:
                    endCal.set(Calendar.DAY_OF_MONTH, endCal.getActualMaximum(Calendar.DAY_OF_MONTH));
                    break;
            }
            endCal.set(Calendar.HOUR_OF_DAY, 23);
            endCal.set(Calendar.MINUTE, 59);
            endCal.set(Calendar.SECOND, 59);
            endCal.set(Calendar.MILLISECOND, 0);
            return endCal.getTime();
        }
        return inputDate;
    }

    public static String getDateString(final Date dateValue) {
        // Uses full weekday and month names in US English whatever the device locale; null gives
        // an empty string.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEEE, MMMM d, yyyy", Locale.US);
        if (dateValue != null)
            return dateFormat.format(dateValue);
        return "";
    }

    /**
     * Keeps points whose y is 0 or more and reverses their order, so y values 3, -1, 5 come out as
     * 5, 3. A null list returns null and an empty one returns an empty array.
     */
    public static DataPoint[] convertToDataPointsArray(final List<DataPoint> list) {
        DataPoint[] tempArray = null;
        if (list != null) {
            List<DataPoint> positiveYValues = new ArrayList<DataPoint>();
            for (DataPoint d : list) {
                if (d.getY() >= 0) {
                    positiveYValues.add(d);
                }
            }
            tempArray = new DataPoint[positiveYValues.size()];
            Collections.reverse(positiveYValues);
            tempArray = positiveYValues.toArray(tempArray);
        }
        return tempArray;
    }

    /**
     * Each point must be a WeightDataPoint. Its calendar is bucketed by time and left at the
     * bucket end. Every tracker inside the bucket that has a value sets y, so the last matching
     * tracker wins.
     */
    public static void updateData(List<DataPoint> points, final List<Trackers> trackers, int time) {
        if (points != null && trackers != null) {
            for (DataPoint point : points) {
                Calendar cal = ((WeightDataPoint) point).getCalendar();
                long startTime = getDateStart(cal, time, null).getTime();
                long endTime = getDateEnd(cal, time, null).getTime();
                for (Trackers t : trackers) {
                    long trackerTime = t.getDate().getTime();
                    if (trackerTime >= startTime && trackerTime <= endTime) {
                        if (t.getValues() != null && t.getValues().size() > 0)
                            ((WeightDataPoint) point).setY(t.getValues().get(0).getValue());
                    }
                }
            }
        }
    }

    public static boolean isThisMonth(long date) {
        Calendar cal1 = getCurrentCalendar();
        Calendar cal2 = getCurrentCalendar();
        cal1.set(Calendar.DAY_OF_MONTH, cal1.getActualMinimum(Calendar.DAY_OF_MONTH));
        cal2.set(Calendar.DAY_OF_MONTH, cal1.getActualMaximum(Calendar.DAY_OF_MONTH));
        return isBetweenDate(date, cal1, cal2);
    }

    public static boolean isThisWeek(long date) {
        Calendar cal1 = getCurrentCalendar();
        Calendar cal2 = getCurrentCalendar();
        cal1.set(Calendar.DAY_OF_WEEK, cal1.getFirstDayOfWeek());
        // Uses the same week-end formula as getWeeksDateList, so this week matches the newest week
        // bucket.
        cal2.set(Calendar.DAY_OF_WEEK, (cal2.getFirstDayOfWeek() + 5) % 7 + 1);
        return isBetweenDate(date, cal1, cal2);
    }

    public static boolean isToday(long date) {
        return isDate(date, 0);
    }

    public static boolean isYesterday(long date) {
        return isDate(date, -1);
    }

    protected static boolean isBetweenDate(long date, Calendar cal1, Calendar cal2) {
        // date1 is captured as a number first because isDate passes the same calendar twice, and
        // getDateEnd then moves it to 23:59:59.
        long date1 = getDateStart(cal1, DAILY, null).getTime();
        long date2 = getDateEnd(cal2, DAILY, null).getTime();
        return date >= date1 && date <= date2;
    }

    /**
     * Offsets today by time days, such as -1 for yesterday, and checks date against that whole
     * day.
     */
    protected static boolean isDate(long date, int time) {
        Calendar cal1 = getCurrentCalendar();
        if (time != 0)
            cal1.add(Calendar.DAY_OF_YEAR, time);
        return isBetweenDate(date, cal1, cal1);
    }

    public static Calendar getCurrentCalendar() {
        return Calendar.getInstance(TimeZone.getDefault());
    }
}
