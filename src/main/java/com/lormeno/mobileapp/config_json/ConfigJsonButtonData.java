/*
 * Reads a button's optional "theme" object into ConfigJsonThemeData. A null object, a missing key
 * or a non-object value leaves mThemeData null.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonButtonData extends ConfigDataBaseCls {

	public static final class ConfigJsonButtonNames {
		public static final String theme = "theme";
	}

	public ConfigJsonThemeData mThemeData = null;

	public ConfigJsonButtonData(JSONObject jButtonInfo, boolean isValid) {
		super(jButtonInfo, isValid);
		if ((null != jButtonInfo) && jButtonInfo.has(ConfigJsonButtonNames.theme)) {
			JSONObject json = jButtonInfo.optJSONObject(ConfigJsonButtonNames.theme);
			if (null != json) {
				// The theme is always built with isValid false, whatever flag the caller passed.
				mThemeData = new ConfigJsonThemeData(json, false);
			}
		}
	}
}
