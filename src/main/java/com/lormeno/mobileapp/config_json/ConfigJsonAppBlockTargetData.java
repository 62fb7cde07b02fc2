/*
 * Holds the target an app block points to, read from one JSON object: a configuration URL, data,
 * id, mboid and type as strings, plus a web-controls flag. Every field is read with an opt lookup,
 * so a missing key gives "" for the strings and false for the flag. jInfo must be non-null, since
 * optString is called on it directly.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonAppBlockTargetData extends ConfigDataBaseCls {

	public static final class ConfigJsonAppBlockTargetNames {

		public static final String configurl = "configurl";
		public static final String data1 = "data1";
		public static final String hasWebControls = "hasWebControls";	
		public static final String id = "id";
		public static final String mboid = "mboid";
		public static final String type = "type";

	}

	public String configurl = null;
	public String data1 = null;
	public boolean hasWebControls = false;
	public String id = null;
	public String mboid = null;
	public String type = null;

	public ConfigJsonAppBlockTargetData(JSONObject jInfo, boolean isValid) {
		super(jInfo, isValid);
		this.configurl = jInfo.optString(ConfigJsonAppBlockTargetNames.configurl);
		this.data1 = jInfo.optString(ConfigJsonAppBlockTargetNames.data1);
		this.hasWebControls = jInfo.optBoolean(ConfigJsonAppBlockTargetNames.hasWebControls);		
		this.id = jInfo.optString(ConfigJsonAppBlockTargetNames.id);	
		this.mboid = jInfo.optString(ConfigJsonAppBlockTargetNames.mboid);
		this.type = jInfo.optString(ConfigJsonAppBlockTargetNames.type);		
	}

	@Override
	public String toString() {
		// The text lists every field except hasWebControls, and prints mboid without quotes.
		return "ConfigJsonAppBlockTargetData{" + "configurl='" + configurl + '\'' + ", data1='" + data1 + '\'' + ", id='" + id + '\''
				+ ", mboid=" + mboid + ", type='" + type + '\'' + '}';
	}
}
