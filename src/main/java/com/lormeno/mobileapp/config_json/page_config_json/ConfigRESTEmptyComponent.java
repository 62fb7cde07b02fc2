/*
 * Parses the empty_component block of a component: an optional theme and a list of views, each
 * view read as a plain ConfigBaseAndTheme.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_json.ConfigBaseAndTheme;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTEmptyComponent extends ConfigDataBaseCls
{
	public ConfigBaseAndTheme[] views;
	public ConfigJsonThemeData theme;

	public ConfigRESTEmptyComponent(JSONObject jObj, boolean rendered)
	{
		super(jObj, rendered);

		JSONObject jTemp = null;

		// theme stays null unless "theme" holds an object; jObj must be non-null.
		jTemp = jObj.optJSONObject(Names.THEME);
		if (jTemp != null)
		{
			theme = new ConfigJsonThemeData(jTemp, rendered);
		}

		JSONArray jArr = jObj.optJSONArray(Names.VIEWS);
		if (jArr != null)
		{
			int len = jArr.length();
			JSONObject jView = null;

			// views keeps the JSON length and leaves a null slot for each entry that is not an
			// object; a missing or empty array leaves views null.
			if (len > 0)
			{
				views = new ConfigBaseAndTheme[len];

				for (int i = 0; i < len; i++)
				{
					jView = jArr.optJSONObject(i);
					if (jView != null)
					{
						views[i] = new ConfigBaseAndTheme(jView, rendered);
					}
				}
			}
		}
	}

	public static final class Names
	{
		public static final String THEME = "theme";
		public static final String VIEWS = "views";
	}
}
