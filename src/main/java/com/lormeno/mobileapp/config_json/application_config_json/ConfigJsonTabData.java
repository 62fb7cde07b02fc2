/*
 * Parses one tab's id, display name and icon from a JSON object into public strings, using the
 * keys in ConfigJsonTabName.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_json.ConfigJsonDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonTabData extends ConfigJsonDataBaseCls
{
	public String id = null;
	public String tabDisplayName = null;
	public String tabIcon = null;

	/**
	 * With no explicit super call, the base comes from ConfigJsonDataBaseCls's no-argument
	 * constructor and is not given jObj or rendered; a null jObj leaves all three fields null.
	 */
	public ConfigJsonTabData(JSONObject jObj, boolean rendered)
	{
		if (jObj != null)
		{
			id = jObj.optString(ConfigJsonTabName.id);
			tabDisplayName = jObj.optString(ConfigJsonTabName.tabDisplayName);
			tabIcon = jObj.optString(ConfigJsonTabName.tabIcon);
		}
	}

	public static final class ConfigJsonTabName
	{
		public static final String id = "id";
		public static final String tabDisplayName = "tabDisplayName";
		public static final String tabIcon = "tabIcon";
	}
}
