/*
 * Extends the nav button data with optional action triggers read from the "action_triggers" object
 * of the same JSON.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_json.ConfigJsonNavButtonData;

import org.json.JSONObject;

public class ConfigRESTNavButton extends ConfigJsonNavButtonData
{
	public ConfigRESTActionTriggers actionTriggers;

	public ConfigRESTNavButton(JSONObject jObj, boolean rendered)
	{
		super(jObj, rendered);

		// actionTriggers stays null when that key is missing or not an object.
		JSONObject jActionTriggers = jObj.optJSONObject(Names.ACTION_TRIGGERS);
		if (jActionTriggers != null)
		{
			actionTriggers = new ConfigRESTActionTriggers(jActionTriggers, rendered);
		}
	}

	private static final class Names
	{
		public static final String ACTION_TRIGGERS = "action_triggers";
	}
}
