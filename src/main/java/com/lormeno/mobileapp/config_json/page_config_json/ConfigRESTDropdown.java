/*
 * Builds a dropdown's options from the "options" array of a JSON object, on top of the base and
 * theme data.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_json.ConfigBaseAndTheme;
import com.lormeno.mobileapp.utilities.JSONUtility;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTDropdown extends ConfigBaseAndTheme
{
	public ConfigRESTDropdownOption[] options;

	public ConfigRESTDropdown(JSONObject jObj, boolean rendered)
	{
		super(jObj, rendered);

		JSONArray jArr = jObj.optJSONArray(Names.OPTIONS);
		if (jArr != null)
		{
			JSONObject[] tmpArr = JSONUtility.optJOArrayFromJsonArray(jArr);
			if (tmpArr != null)
			{
				// The loop takes its count from jArr but reads tmpArr, so it relies on the
				// converted array holding one entry per JSON element; a missing or empty array
				// leaves options null.
				int len = jArr.length();

				if (len > 0)
				{
					options = new ConfigRESTDropdownOption[len];
					for (int i = 0; i < len; i++)
					{
						options[i] = new ConfigRESTDropdownOption(tmpArr[i], rendered);
					}
				}
			}
		}
	}

	private static final class Names
	{
		public static final String OPTIONS = "options";
	}
}
