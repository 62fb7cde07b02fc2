package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_json.ConfigJsonDataBaseCls;

import org.json.JSONObject;

/**
 * Used for storing data from the fastfill section of the app configuration
 * data.
 */

public class ConfigJsonFastFillData extends ConfigJsonDataBaseCls
{
    public boolean mEnabled = false;

	/**
	 * "fastfill": {
         * "enabled" : true
		 }
	 * Constructor for parsing the data out of the json object given
	 */
	public ConfigJsonFastFillData(JSONObject p_applicationObj, boolean p_defaultSettings)
	{
		super(p_applicationObj, p_defaultSettings);

        // With null input or no "enabled" key, fastfill stays disabled.
        if(null != p_applicationObj)
        {
			mEnabled = p_applicationObj.optBoolean(Name.enabled);
		}
	}

	/**
	 Class for storing the string names of the constant data
	 */
	private final class Name
	{
		public static final String enabled = "enabled";
	}
}
