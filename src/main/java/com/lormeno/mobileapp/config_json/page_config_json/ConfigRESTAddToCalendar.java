/*
 * Reads a calendar entry's start and end dates, start and end times and title from a JSON object
 * into a RESTAddToCalendarData held in config.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_data.page_config_data.RESTAddToCalendarData;

import org.json.JSONObject;

public class ConfigRESTAddToCalendar extends ConfigDataBaseCls
{
	public RESTAddToCalendarData config;

	/**
	 * Leaves config null.
	 */
	public ConfigRESTAddToCalendar()
	{
		// Default constructor
	}

	public ConfigRESTAddToCalendar(JSONObject jObj, boolean rendered)
	{
		super(jObj, rendered);

		// config is created only for a non-null object, and a missing key stores "" in the
		// matching field.
		if (jObj != null)
		{
			config = new RESTAddToCalendarData();
			config.mDateEnd = jObj.optString(Names.dateend);
			config.mDateStart = jObj.optString(Names.datestart);
			config.mTimeEnd = jObj.optString(Names.timeend);
			config.mTimeStart = jObj.optString(Names.timestart);
			config.mTitle = jObj.optString(Names.title);
		}
	}

	private static final class Names
	{
		public static final String dateend = "dateend";
		public static final String datestart = "datestart";
		public static final String timeend = "timeend";
		public static final String timestart = "timestart";
		public static final String title = "title";
	}
}
