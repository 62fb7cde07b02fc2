/*
 * Holds the six theme colour strings, background and text for the app, navigation bar and tab bar,
 * read from the theme JSON object.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_json.ConfigJsonDataBaseCls;

import org.json.JSONObject;

/**
 * Used for storing data from theme JSON object
 *
 *
 */
public class ConfigJsonApplicationThemeData extends ConfigJsonDataBaseCls
{
    /**
     * Each colour field is null only when the constructor received no object. With an object, a
     * missing key gives an empty string, so callers should treat both null and empty as unset.
     */
    public String appColorBg = null;
    public String appColorText = null;
    public String navBarColorBg = null;
    public String navBarColorText = null;
    public String tabBarColorBg = null;
    public String tabBarColorText = null;

	/**
	 * Constructor for parsing the data out of the json object given
	 */
	public ConfigJsonApplicationThemeData(JSONObject p_applicationObj, boolean p_defaultSettings)
	{
		super(p_applicationObj, p_defaultSettings);

        // The values are copied as plain strings with no parsing or validation, so whatever colour
        // format the JSON uses is passed on unchanged.
        if(null != p_applicationObj)
        {
			appColorBg = p_applicationObj.optString(ConfigJsonApplicationThemeName.appColorBg);
			appColorText = p_applicationObj.optString(ConfigJsonApplicationThemeName.appColorText);
			navBarColorBg = p_applicationObj.optString(ConfigJsonApplicationThemeName.navBarColorBg);
			navBarColorText = p_applicationObj.optString(ConfigJsonApplicationThemeName.navBarColorText);
			tabBarColorBg = p_applicationObj.optString(ConfigJsonApplicationThemeName.tabBarColorBg);
			tabBarColorText = p_applicationObj.optString(ConfigJsonApplicationThemeName.tabBarColorText);
		}
	}

    /**
     Class for storing the string names of the constant data
     */
    public static final class ConfigJsonApplicationThemeName
    {
        public static final String appColorBg = "appColorBg";
        public static final String appColorText = "appColorText";
        public static final String navBarColorBg = "navBarColorBg";
        public static final String navBarColorText = "navBarColorText";
        public static final String tabBarColorBg = "tabBarColorBg";
        public static final String tabBarColorText = "tabBarColorText";
    }
}
