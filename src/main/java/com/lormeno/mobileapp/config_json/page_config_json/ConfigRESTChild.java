/*
 * Combines base and theme data with optional action triggers, either from objects already parsed
 * or from a JSON object.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_json.ConfigBaseAndTheme;
import com.lormeno.mobileapp.config_json.ConfigJsonBaseData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;

import org.json.JSONObject;

public class ConfigRESTChild extends ConfigBaseAndTheme
{
	public ConfigRESTActionTriggers actionTriggers;

	/**
	 * Stores the given triggers as they are, null included.
	 */
	public ConfigRESTChild(ConfigJsonBaseData baseData, ConfigJsonThemeData theme, ConfigRESTActionTriggers actionTriggers)
	{
		super(baseData, theme);

		this.actionTriggers = actionTriggers;
	}

	public ConfigRESTChild(JSONObject jObj, boolean rendered)
	{
		super(jObj, rendered);

		// actionTriggers stays null unless "action_triggers" holds a JSON object; jObj is read
		// without a null check.
		JSONObject jActionTriggers = jObj.optJSONObject(Names.ACTION_TRIGGERS);
		if (jActionTriggers != null)
		{
			this.actionTriggers = new ConfigRESTActionTriggers(jActionTriggers, rendered);
		}
	}

	public static final class Names
	{
		public static final String ACTION_TRIGGERS = "action_triggers";
	}
}
