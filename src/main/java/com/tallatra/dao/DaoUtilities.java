/*
 * Static helpers that turn Trackers and Medicines objects into display text and pull numeric
 * readings out of a tracker's value list. Missing data becomes a default instead of an error: an
 * unknown type gives an empty string or the bare unit, and a missing or empty value list gives 0.
 * The date-based lookups scan a tracker list in order and return the reading of the first tracker
 * whose date falls in the wanted period.
 */
package com.tallatra.dao;

import com.tallatra.rwj.npi.utilities.DateUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public final class DaoUtilities {
	
	private DaoUtilities() {
		
	}
	
	public static <T> String getDescription(T tracker) {
		if (tracker instanceof Trackers) {
			return ((Trackers) tracker).getDescription();
		} else if (tracker instanceof Medicines) {
			return ((Medicines) tracker).getMedicineName();
		} else {
			return "";
		}
	}
	
	public static <T> String getValue(T tracker, String targetUoM) {
		if (tracker instanceof Trackers) {
			// The reading is cut to a whole number, not rounded: 72.9 with unit kg gives "72 kg".
			return String.valueOf((int) DaoUtilities.getTrackerValueNumber((Trackers) tracker)) + " " + targetUoM;
		} else {
			return targetUoM;
		}
	}
	
	public static <T> String getSecondValue(T tracker, String targetUoM) {
		if (tracker instanceof Trackers) {
			// Unlike getValue there is no space before the unit: 45.5 with unit g gives "45g
			// carbs".
			return String.valueOf((int) DaoUtilities.getSecondTrackerValueNumber((Trackers) tracker)) + targetUoM + " carbs";
		} else {
			return targetUoM;
		}
	}

	public static List<TrackerValues> getTrackerValues(Trackers tracker) {
		List<TrackerValues> trackerValues = new ArrayList<TrackerValues>();;
		if (tracker != null)
			try {
				// Any exception from getValues is dropped and the empty list is returned; a null
				// result is passed on, and callers check for it.
				trackerValues = tracker.getValues();
			} catch (Exception e) { }
		
		return trackerValues; 
	}

	public static float getTrackerValueNumber(Trackers tracker) {
		Float resultValue = 0f;
		List<TrackerValues> trackerValues = getTrackerValues(tracker);
		// The first element holds the primary reading; getSecondTrackerValueNumber reads index 1
		// the same way.
		if (trackerValues != null && trackerValues.size() > 0 && trackerValues.get(0) != null)
			resultValue = trackerValues.get(0).getValue(); 
		
		return resultValue;
	}

	public static float getSecondTrackerValueNumber(Trackers tracker) {
		Float resultValue = 0f;
		List<TrackerValues> trackerValues = getTrackerValues(tracker);
		if (trackerValues != null && trackerValues.size() > 1 && trackerValues.get(1) != null)
			resultValue = trackerValues.get(1).getValue(); 
		
		return resultValue;
	}
	
	public static String getFormattedFloatValue(float value) {
		return String.valueOf(value);
	}
	
	public static String getFormattedValue(float value) {
		return String.valueOf((int)value);
	}

	public static float getFloatFromString(String value) {
		Float resultValue = 0f;
		
		try {
			// Text that does not parse as a float, such as "abc", leaves the result at 0.
			resultValue = Float.valueOf(value);
		} catch (NumberFormatException e){}

		return resultValue;
	}
	
	public static float getValueFromTracker(Trackers todaysTracker) {
		float result;
		
		if (todaysTracker != null && todaysTracker.getValues() != null &&  todaysTracker.getValues().size() > 0 && todaysTracker.getValues().get(0) != null) { 
			 TrackerValues todayActiveEnergyValue = todaysTracker.getValues().get(0);
			 result = todayActiveEnergyValue.getValue();
		} else {
			result = 0f;
		}
		
		return result;
	}
	
	public static float getYesterdayWeight(List<Trackers> activeEnergySpentTrackers) {
		if (activeEnergySpentTrackers != null && activeEnergySpentTrackers.size() > 0) {
			for(Trackers tracker : activeEnergySpentTrackers) {
				// Returns on the first match in list order, so if several trackers fall on
				// yesterday, the earliest listed one wins.
				if(DateUtilities.isYesterday(tracker.getDate().getTime())) {
					return DaoUtilities.getValueFromTracker(tracker);
				}
			}
		}
		return 0f;
	}
	
	public static float getCurrentWeekAverage(List<Trackers> activeEnergySpentTrackers) {
		if (activeEnergySpentTrackers != null && activeEnergySpentTrackers.size() > 0) {
			for(Trackers tracker : activeEnergySpentTrackers) {
				if(DateUtilities.isThisWeek(tracker.getDate().getTime())) {
					// The result is the reading of the first tracker in list order dated this
					// week, not a mean over the week; getCurrentMonthAverage does the same for
					// this month.
					return DaoUtilities.getValueFromTracker(tracker);
				}
			}
		}
		return 0f;
	}
	
	public static float getCurrentMonthAverage(List<Trackers> activeEnergySpentTrackers) {
		if (activeEnergySpentTrackers != null && activeEnergySpentTrackers.size() > 0) {
			for(Trackers tracker : activeEnergySpentTrackers) {
				if(DateUtilities.isThisMonth(tracker.getDate().getTime())) {
					return DaoUtilities.getValueFromTracker(tracker);
				}
			}
		}
		return 0f;
	}
	
	public static <T> String getDateString(T tracker) {
		// Uses the default locale, so 14:05 prints as "2:05 PM" in an English locale; a new
		// formatter per call avoids sharing a SimpleDateFormat, which is not thread-safe.
		SimpleDateFormat smf = new SimpleDateFormat("h:mm a");
		if (tracker instanceof Trackers) {
			return smf.format(((Trackers) tracker).getDate());
		} else {
			return "";
		}
	}
}
