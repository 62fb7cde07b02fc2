/*
 * Reads a classes-menu configuration: a name plus optional button, segment and theme objects, each
 * parsed by its own config class. A null object leaves every field null. Otherwise a missing name
 * gives "", and each nested part is built only when its key holds a JSON object.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonClassesMenuData extends ConfigDataBaseCls {

	public static final class ConfigJsonClassesMenuNames {
		public static final String name = "name";
		public static final String button = "button";
		public static final String segment = "segment";
		public static final String theme = "theme";
	}

	public String mName = null;
	public ConfigJsonButtonData mButtonData = null;
	public ConfigJsonSegmentData mSegmentData = null;

	public ConfigJsonThemeData mThemeData = null;

	public ConfigJsonClassesMenuData(JSONObject jInfo, boolean isValid) {
		super(jInfo, isValid);
		if (null != jInfo) {
			mName = jInfo.optString(ConfigJsonClassesMenuNames.name);

			if (jInfo.has(ConfigJsonClassesMenuNames.button)) {
				JSONObject json = jInfo.optJSONObject(ConfigJsonClassesMenuNames.button);
				if (null != json) {
					// Nested parts are always built with isValid false, regardless of the flag
					// this object received.
					mButtonData = new ConfigJsonButtonData(json, false);
				}
			}

			if (jInfo.has(ConfigJsonClassesMenuNames.segment)) {
				JSONObject json = jInfo.optJSONObject(ConfigJsonClassesMenuNames.segment);
				if (null != json) {
					mSegmentData = new ConfigJsonSegmentData(json, false);
				}
			}

			if (jInfo.has(ConfigJsonClassesMenuNames.theme)) {
				JSONObject json = jInfo.optJSONObject(ConfigJsonClassesMenuNames.theme);
				if (null != json) {
					mThemeData = new ConfigJsonThemeData(json, false);
				}
			}

		}
	}

}
