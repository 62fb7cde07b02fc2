/*
 * Holds the ordered REST actions stored under one trigger key of an action-trigger object and
 * finds an action by its type.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTActionSequence extends ConfigDataBaseCls
{
	public ConfigRESTAction[] actions;

	public ConfigRESTActionSequence(JSONObject jObj, boolean rendered, String triggerEvent)
	{
		super(jObj, rendered);

		if (jObj != null)
		{
			JSONArray jActionArr = jObj.optJSONArray(triggerEvent);
			if (jActionArr != null)
			{
				int len = jActionArr.length();
				if (len > 0)
				{
					JSONObject jAction = null;

					// The array keeps the JSON length, so indices match the JSON and a non-object
					// entry leaves a null slot; a missing or empty array leaves actions null.
					actions = new ConfigRESTAction[len];

					for (int i = 0; i < len; i++)
					{
						jAction = jActionArr.optJSONObject(i);
						if (jAction != null)
						{
							actions[i] = new ConfigRESTAction(jAction, rendered);
						}
					}
				}
			}
		}
	}

	/**
	 * Returns the first action whose actionType equals the argument, or null; actionType must be
	 * non-null once a non-null entry is reached, since equals is called on it.
	 */
	public ConfigRESTAction getAction(String actionType)
	{
		ConfigRESTAction rAction = null;

		if (actions != null)
		{
			for (ConfigRESTAction action : actions)
			{
				// entries that were not JSON objects are left empty
				if (action != null && actionType.equals(action.actionType))
				{
					rAction = action;
					break;
				}

			}
		}

		return rAction;
	}
}
