/*
 * Reads one dropdown option's label, value and jumioOptionKey from a JSON object, on top of its
 * base and theme data.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_json.ConfigBaseAndTheme;
import com.lormeno.mobileapp.utilities.JSONUtility;

import org.json.JSONObject;

public class ConfigRESTDropdownOption extends ConfigBaseAndTheme
{
	public String label;
	public String value;
	public String jumioOptionKey;

	public ConfigRESTDropdownOption(JSONObject jObj, boolean rendered)
	{
		super(jObj, rendered);

		// value goes through JSONUtility.optStringFromJsonObject, while label and jumioOptionKey
		// use optString, which gives "" for a missing key.
		value = JSONUtility.optStringFromJsonObject(jObj, Names.VALUE);
		label = jObj.optString(Names.LABEL);
		jumioOptionKey = jObj.optString(Names.JUMIO_OPTION_KEY);
	}

	private static final class Names
	{
		public static final String JUMIO_OPTION_KEY = "jumioOptionKey";
		public static final String LABEL = "label";
		public static final String VALUE = "value";
	}
}
