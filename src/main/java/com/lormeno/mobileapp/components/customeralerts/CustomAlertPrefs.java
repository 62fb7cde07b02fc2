/*
 * Stores one item's alert settings in a private SharedPreferences file named by the prefix plus
 * the item id, and turns them into alert offsets and notification text. Passing config data copies
 * its fields into the file on construction. On first use it also enables alert 1 and sets a
 * default time. Enabled alert slots combine into a list of signed second offsets, and
 * getFormattedMessage fills bracketed placeholders in the before or after template. Static helpers
 * convert between a value, a unit and a before/after choice and signed seconds.
 */
package com.lormeno.mobileapp.components.customeralerts;

import android.content.Context;
import android.content.SharedPreferences;

import com.lormeno.mobileapp.config_json.ConfigJsonCustomAlertData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class CustomAlertPrefs
{
	public final static String ALERT_PREFERENCES_PREFIX = "alertprefs_";
	public final static String ALERTS_DEFAULTTIME = "alertsDefaultTime";
	public final static String ALERTS_DEFAULTTIMEOFFSET = "alertsDefaultTimeOffset";
	public final static String ALERTS_HASTIMES = "alertsHasTimes";
	/**
	 * Marks that first-time defaults were written, so that block in updatePreferencesFromJSON runs
	 * only once per item file.
	 */
	public final static String ALERTS_INTIALIZED = "alertsInitialized";
	public final static String ALERT1_SECS = "alert1Secs";
	public final static String ALERT2_SECS = "alert2Secs";
	public final static String ALERT3_SECS = "alert3Secs";
	public final static String ALERT1_ENABLED = "alert1Enabled";
	public final static String ALERT2_ENABLED = "alert2Enabled";
	public final static String ALERT3_ENABLED = "alert3Enabled";

	/**
	 * Placeholder for the spelled-out offset; the event-name and date placeholders are built at
	 * run time by wrapping the configured field names in StubStart and StubEnd.
	 */
	private static final String RelativeTimeStub   = "[RelativeTime]";
	private static final String StubStart   = "[";
	private static final String StubEnd     = "]";

	protected Context mContext = null;
	protected String  mMboid = null;
	protected ConfigJsonCustomAlertData mCustomAlertData = null;
	/**
	 * One editor is created and reused; each setter puts a single value and calls apply, which
	 * writes in the background while reads through mAlertPrefs see the change at once.
	 */
	protected SharedPreferences mAlertPrefs = null;
	protected SharedPreferences.Editor mAlertPrefsEditor = null;

	public CustomAlertPrefs(Context context, String mboid)
	{
		mContext = context;
		mMboid = mboid;
		alertPrefsInit();
	}

	/**
	 * A null customAlertData leaves mCustomAlertData null, so nothing is copied and only values
	 * already stored are read.
	 */
	public CustomAlertPrefs(Context context, String mboid, ConfigJsonCustomAlertData customAlertData)
	{
		mContext = context;
		mMboid = mboid;
		if (customAlertData != null)
			mCustomAlertData = customAlertData;

		alertPrefsInit();
	}

	private void alertPrefsInit()
	{
		// use the mboid so each mobile object can have separate alerts data.
		mAlertPrefs = mContext.getSharedPreferences(ALERT_PREFERENCES_PREFIX + mMboid, Context.MODE_PRIVATE);
		mAlertPrefsEditor = mAlertPrefs.edit();

		if (mCustomAlertData != null)
			updatePreferencesFromJSON();
	}

	private void updatePreferencesFromJSON()
	{
		// Config values are rewritten on every construction that has data, so they follow the
		// latest config, unlike the first-time block below.
		mAlertPrefsEditor.putString("dateTimeField", mCustomAlertData.mDateTimeField);
		mAlertPrefsEditor.putString("eventNameField", mCustomAlertData.mEventNameField);
		mAlertPrefsEditor.putLong("firstAlertDefaultInSecs", mCustomAlertData.mFirstAlertDefaultInSecs);
		mAlertPrefsEditor.putString("messageAfter", mCustomAlertData.mMessageAfter);
		mAlertPrefsEditor.putString("messageBefore", mCustomAlertData.mMessageBefore);
		mAlertPrefsEditor.putString("alertType", mCustomAlertData.mAlertType);

		// After ALERTS_INTIALIZED is stored, later loads leave the user's alert 1 switch and
		// default time as they are.
		if (!mAlertPrefs.getBoolean(ALERTS_INTIALIZED, false))
		{
			// first time set up, so keep track of it.
			mAlertPrefsEditor.putBoolean(ALERT1_ENABLED, true);
			mAlertPrefsEditor.putBoolean(ALERTS_INTIALIZED, true);
			//Setting default to 12:00 PM:
			mAlertPrefsEditor.putString(ALERTS_DEFAULTTIME, "12:00 PM");
		}

		mAlertPrefsEditor.apply();
	}

	public boolean getAlertsInitialized()
	{
		return mAlertPrefs.getBoolean(ALERTS_INTIALIZED, false);
	}

	public String getDateTimeField()
	{
		return mAlertPrefs.getString("dateTimeField", "");
	}

	public void setFirstAlertEnabled(boolean bEnable)
	{
		mAlertPrefsEditor.putBoolean(ALERT1_ENABLED, bEnable);
		mAlertPrefsEditor.apply();
	}

	public boolean getFirstAlertEnabled()
	{
		return mAlertPrefs.getBoolean(ALERT1_ENABLED, false);
	}

	public void setFirstAlertInSecs(Long lAlert1Secs)
	{
		mAlertPrefsEditor.putLong(ALERT1_SECS, lAlert1Secs);
		mAlertPrefsEditor.apply();
	}

	/**
	 * A stored alert 1 offset of 0 counts as unset, so the configured firstAlertDefaultInSecs is
	 * returned instead; slots 2 and 3 have no such fallback and return 0.
	 */
	public long getFirstAlertInSecs()
	{
		Long firstAlert = mAlertPrefs.getLong(ALERT1_SECS, 0);
		if (firstAlert != 0)
			return firstAlert;
		else
			return  mAlertPrefs.getLong("firstAlertDefaultInSecs", 0);
	}

	public void setSecondAlertEnabled(boolean bEnable)
	{
		mAlertPrefsEditor.putBoolean(ALERT2_ENABLED, bEnable);
		mAlertPrefsEditor.apply();
	}

	public boolean getSecondAlertEnabled()
	{
		return mAlertPrefs.getBoolean(ALERT2_ENABLED, false);
	}

	public void setSecondAlertInSecs(Long lAlert2Secs)
	{
		mAlertPrefsEditor.putLong(ALERT2_SECS, lAlert2Secs);
		mAlertPrefsEditor.apply();
	}

	public long getSecondAlertInSecs()
	{
		return mAlertPrefs.getLong(ALERT2_SECS, 0);
	}

	public void setThirdAlertEnabled(boolean bEnable)
	{
		mAlertPrefsEditor.putBoolean(ALERT3_ENABLED, bEnable);
		mAlertPrefsEditor.apply();
	}

	public boolean getThirdAlertEnabled()
	{
		return mAlertPrefs.getBoolean(ALERT3_ENABLED, false);
	}

	public void setThirdAlertInSecs(Long lAlert3Secs)
	{
		mAlertPrefsEditor.putLong(ALERT3_SECS, lAlert3Secs);
		mAlertPrefsEditor.apply();
	}

	public long getThirdAlertInSecs()
	{
		return mAlertPrefs.getLong(ALERT3_SECS, 0);
	}

	public boolean hasAlerts()
	{
		return getAlertTimesInSecs().size() > 0;
	}

	/**
	 * Only enabled slots contribute, in slot order; e.g. slots 1 and 3 enabled with -3600 and
	 * 86400 give [-3600, 86400], and no enabled slot gives an empty list, which is what hasAlerts
	 * tests.
	 */
	public ArrayList<Long> getAlertTimesInSecs()
	{
		ArrayList<Long> times = new ArrayList<Long>();
		if (getFirstAlertEnabled())
			times.add(getFirstAlertInSecs());

		if (getSecondAlertEnabled())
			times.add(getSecondAlertInSecs());

		if (getThirdAlertEnabled())
			times.add(getThirdAlertInSecs());

		return times;
	}

	public String getEventNameField()
	{
		return mAlertPrefs.getString("eventNameField", "");
	}

	public String getMessageAfter()
	{
		return mAlertPrefs.getString("messageAfter", "");
	}

	public String getMessageBefore()
	{
		return mAlertPrefs.getString("messageBefore", "");
	}

	public boolean isAutoAlert()
	{
		// alertType defaults to auto, so an item whose config never stored a type counts as
		// automatic.
		return "auto".equals(getAlertType());
	}

	public String getAlertType()
	{
		return mAlertPrefs.getString("alertType", "auto");
	}

	public void setDefaultTime(String defaultTime)
	{
		mAlertPrefsEditor.putString(ALERTS_DEFAULTTIME, defaultTime);
		mAlertPrefsEditor.apply();
	}

	public String getDefaultTime()
	{
		return mAlertPrefs.getString(ALERTS_DEFAULTTIME, "12:00 PM");
	}

	public void setDefaultTimeOffset(long defaultTimeOffset)
	{
		mAlertPrefsEditor.putLong(ALERTS_DEFAULTTIMEOFFSET, defaultTimeOffset);
		mAlertPrefsEditor.apply();
	}

	public long getDefaultTimeOffset()
	{
		return mAlertPrefs.getLong(ALERTS_DEFAULTTIMEOFFSET, 0);
	}

	public void setHasTimes(boolean hasTimes)
	{
		mAlertPrefsEditor.putBoolean(ALERTS_HASTIMES, hasTimes);
		mAlertPrefsEditor.apply();
	}

	/**
	 * Unlike the other flags, this defaults to true when never set.
	 */
	public boolean getHasTimes()
	{
		return mAlertPrefs.getBoolean(ALERTS_HASTIMES, true);
	}

	public static void openPrefsDialog(Context context, String mboid, JSONObject dmco, boolean show_all)
	{
		AlertPrefsDialog dlg = new AlertPrefsDialog(context, mboid, dmco, show_all);
		dlg.show();
	}

	/**
	 * A negative offset (before the event) uses the before template and a positive one the after
	 * template; an offset of exactly 0 returns null.
	 */
	public String getFormattedMessage(String eventName, String eventDate, long timeOffset)
	{
		String format = null;
		if (timeOffset < 0)
			format = formatMessage(getMessageBefore(), eventName, timeOffset, eventDate);
		else if (timeOffset > 0)
			format = formatMessage(getMessageAfter(), eventName, timeOffset, eventDate);

		return format;
	}

	/**
	 * Replaces the event-name placeholder, then [RelativeTime], then the date placeholder; e.g.
	 * with event field Title, template "[Title] in [RelativeTime]", name "Meeting" and offset
	 * -5400 the result is "Meeting in 1 hour 30 minutes".
	 */
	private String formatMessage(String theMessage, String theEventName, long theTimeOffset, String theDate)
	{
		DebugLog.d("formatMessage: formMsg=" + theMessage);

		String formMsg =  new String(theMessage);

		// use the form's event field which is the field to use for all of the calendar items.
		String eventNameField = StubStart + getEventNameField() + StubEnd;

		if (formMsg.contains(eventNameField))
		{
			// A null name or date becomes empty, because String.replace throws on a null
			// replacement.
			if (theEventName == null)
				theEventName = "";

			formMsg = formMsg.replace(eventNameField, theEventName);
		}

		if (formMsg.contains(RelativeTimeStub))
		{
			// The sign is dropped because before or after is already carried by the chosen
			// template.
			String relativeTime = calculateRelativeTime(Math.abs(theTimeOffset));
			formMsg = formMsg.replace(RelativeTimeStub, relativeTime);
		}

		// use the field for the actual date field of the form.
		String dateTimeField = StubStart + getDateTimeField() + StubEnd;

		if (formMsg.contains(dateTimeField))
		{
			if (theDate == null)
				theDate = "";

			formMsg = formMsg.replace(dateTimeField, theDate);
		}

		return formMsg;
	}

	/**
	 * Splits the seconds into weeks, days, hours and minutes, naming only nonzero units in
	 * singular or plural and dropping seconds under a minute; e.g. 694800 gives "1 week 1 day 1
	 * hour", and anything under 60 returns null.
	 */
	private String calculateRelativeTime(long diffSeconds)
	{
		long minutes = 0;
		long hours = 0;
		long days = 0;
		long weeks = 0;

		String relativeTime = null;
		String week = "weeks";

		long weekInSecs = 60 * 60 * 24 * 7;

		//1. Weekly:
		weeks = diffSeconds / weekInSecs;
		if (weeks > 0)
		{
			if (weeks == 1)
				week = "week";

			diffSeconds = diffSeconds - (weeks * weekInSecs);
			relativeTime = String.valueOf(weeks) + " " + week;
		}

		long dayInSecs = 60 * 60 * 24;

		//2. Daily:
		days = diffSeconds / dayInSecs;
		if (days > 0)
		{
			String day = "days";
			if (days == 1)
				day = "day";

			diffSeconds = diffSeconds - (days * dayInSecs);

			if (relativeTime == null)
				relativeTime = String.valueOf(days) + " " + day;
			else
				relativeTime = relativeTime + " " + String.valueOf(days) + " " + day;
		}

		//3. Hourly:
		long hourInSecs = 60 * 60;

		hours = diffSeconds / hourInSecs;
		if (hours > 0)
		{
			String hour = "hours";
			if (hours == 1)
				hour = "hour";

			diffSeconds = diffSeconds - (hours * hourInSecs);

			if (relativeTime == null)
				relativeTime = String.valueOf(hours) + " " + hour;
			else
				relativeTime = relativeTime + " " + String.valueOf(hours) + " " + hour;
		}

		//4. Minutes:
		long minuteInSecs = 60;

		minutes = diffSeconds / minuteInSecs;
		if (minutes > 0)
		{
			String minute = "minutes";
			if (minutes == 1)
				minute = "minute";

			if (relativeTime == null)
				relativeTime = String.valueOf(minutes) + " " + minute;
			else
				relativeTime = relativeTime + " " + String.valueOf(minutes) + " " + minute;
		}

		DebugLog.d("calculateRelativeTime: result=" + relativeTime);
		return relativeTime;
	}

	/**
	 * Value, units and juxtaposition must be non-null. The unit is matched by case-insensitive
	 * substring, testing minute, hour, day and week in that order, and an unmatched unit leaves
	 * the value as seconds; "before" negates it, e.g. 2, "Hours", "before" gives -7200.
	 */
	public static Long fieldsToTime(Long value, String units, String juxtaposition)
	{
		//Return value in Seconds:

		long lValue = value;

		if (units.toLowerCase().contains("minute"))
		{
			lValue = value * 60;
		}
		else if (units.toLowerCase().contains("hour"))
		{
			lValue = value * 60 * 60;
		}
		else if (units.toLowerCase().contains("day"))
		{
			lValue = value * 60 * 60 * 24;
		}
		else if (units.toLowerCase().contains("week"))
		{
			lValue = value * 60 * 60 * 24 * 7;
		}

		if (juxtaposition.equalsIgnoreCase("before"))
		{
			lValue = lValue * -1;
		}

		return lValue;
	}

	/**
	 * Returns 0 for a negative offset (before) and 1 otherwise, zero included.
	 */
	public static int getJuxtapositionValue(Long timeValue)
	{
		int juxatopositionSelection = 1;

		if (timeValue < 0)
			juxatopositionSelection = 0;

		return juxatopositionSelection;
	}

	/**
	 * Finds the largest whole unit for the offset's size and returns either the count in it
	 * (bReturnValue true) or a unit index. Before offsets use week 3, day 2, hour 1, minute 0;
	 * after offsets use week 1, day 0. E.g. 172800 gives count 2, index 2 before or 0 after.
	 */
	public static int getLargestUnitValue(Long timeValueSeconds, boolean actionBefore, boolean bReturnValue)
	{
		//return value in seconds
		long returnValue = 60 * 60 * 24;

		//1. Always make positive.
		timeValueSeconds = Math.abs(timeValueSeconds);

		//2. See which one can move into.
		long weekInSeconds = 60 * 60 * 24 * 7;

		// Zero divides evenly by a week, so an offset of 0 is reported as 0 weeks.
		if ((timeValueSeconds % weekInSeconds) == 0)
		{
			if (actionBefore)
			{
				if (bReturnValue)
					returnValue = timeValueSeconds / weekInSeconds;
				else
					returnValue = 3;
			}
			else
			{
				if (bReturnValue)
					returnValue = timeValueSeconds / weekInSeconds;
				else
					returnValue = 1;
			}
		}
		else
		{
			long daysInSeconds = 60 * 60 * 24;
			if ((timeValueSeconds % daysInSeconds) == 0)
			{
				if (actionBefore)
				{
					if (bReturnValue)
						returnValue = timeValueSeconds / daysInSeconds;
					else
						returnValue = 2;
				}
				else
				{
					if (bReturnValue)
						returnValue = timeValueSeconds / daysInSeconds;
					else
						returnValue = 0;
				}
			}
			else
			{
				// After offsets that are not whole days fall back to a count of 86400 and index 0;
				// before offsets go on to hours and minutes.
				if (actionBefore)
				{
					long hoursInSeconds = 60 * 60;
					if ((timeValueSeconds % hoursInSeconds) == 0)
					{
						if (bReturnValue)
							returnValue = timeValueSeconds / hoursInSeconds;
						else
							returnValue = 1;
					}
					else
					{
						long minuteInSeconds = 60;
						if ((timeValueSeconds % minuteInSeconds) ==0)
						{
							if (bReturnValue)
								returnValue = timeValueSeconds / minuteInSeconds;
							else
								returnValue = 0;
						}
						else
						{
							// A before offset that is not whole minutes returns 0 whether a count
							// or an index was asked for.
							returnValue = 0;
						}
					}
				}
				else
				{
					if (bReturnValue)
						returnValue = 60 * 60 * 24;
					else
						returnValue = 0;
				}
			}
		}

		return (int) returnValue;
	}
}
