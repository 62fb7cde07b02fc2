/*
 * Maps each trigger name of an action_triggers JSON object to a ConfigRESTActionSequence built
 * from the array stored under that name, then looks actions up first by trigger and then by action
 * type.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ConfigRESTActionTriggers extends ConfigDataBaseCls
{
	private ArrayList<String> mActionNames;
	private HashMap<String, ConfigRESTActionSequence> mActionSequenceHashMap;

	public ConfigRESTActionTriggers(JSONObject jObj, boolean rendered)
	{
		super(jObj, rendered);

		if (jObj != null)
		{
			// Every key becomes a trigger, whatever its value; a key whose value is not an array
			// still gets a sequence, whose actions stay null.
			Iterator<String> iter = jObj.keys();

			if (iter != null)
			{
				mActionNames = new ArrayList<String>();

				while (iter.hasNext())
				{
					mActionNames.add(iter.next());
				}
			}

			if (AppUtility.isValidArrayList(mActionNames))
			{
				mActionSequenceHashMap = new HashMap<String, ConfigRESTActionSequence>();

				String name = null;

				for (int i = 0; i < mActionNames.size(); i++)
				{
					name = mActionNames.get(i);
					// Each sequence receives the whole object and picks out its own array by name.
					mActionSequenceHashMap.put(name, new ConfigRESTActionSequence(jObj, rendered, name));
				}
			}
		}
	}

	/**
	 * Null when no map was built or the trigger name is unknown.
	 */
	public ConfigRESTActionSequence getActionSequence(String triggerEvent)
	{
		ConfigRESTActionSequence rActionSequence = null;

		if (mActionSequenceHashMap != null)
		{
			rActionSequence = mActionSequenceHashMap.get(triggerEvent);
		}

		return rActionSequence;
	}

	/**
	 * Return the ConfigRESTAction with the actionType from the ConfigRESTActionSequence
	 * registered for the actionTrigger
	 * 
	 * @param actionTrigger
	 * @param actionType
	 * @return ConfigRESTAction
	 */
	public ConfigRESTAction getAction(String actionTrigger, String actionType)
	{
		ConfigRESTAction rAction = null;

		// For {"onLoad":[{"action_type":"get"}]}, getAction("onLoad", "get") finds the sequence
		// and then its first action typed "get"; if either lookup fails the result is null.
		ConfigRESTActionSequence actionSequence = this.getActionSequence(actionTrigger);

		if (actionSequence != null)
		{
			rAction = actionSequence.getAction(actionType);
		}

		return rAction;
	}
}
