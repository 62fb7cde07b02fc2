/*
 * Reads and writes user settings in the app's default shared preferences through static methods
 * that take a Context, unlike the other preference classes, which each own a private file. It
 * covers a per-module carousel container id, auto-rotate and auto-refresh settings whose keys come
 * from string resources, and a location mode with an optional city or zip string. Every writer
 * commits synchronously.
 */
package com.lormeno.mobileapp.preferences;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class SettingsPrefs {
	
    /**
     * Example: mboId "7" gives key "carousel_moudle_container_id_mboid_7"; the key's spelling must
     * stay as it is, or ids already stored are no longer found.
     */
    private static final String KEY_CAROUSEL_MODULE_CONTAINER_ID_FORMAT = "carousel_moudle_container_id_mboid_%s";

    /**
     * Location modes stored under KEY_FLEX_LOCATION_SETTINGS; UNKNOWN is what the getter returns
     * when nothing was saved.
     */
    public static final int VALUE_FLEX_LOCATION_UNKNOWN = 0;
    public static final int VALUE_FLEX_LOCATION_USE_GPS = 1;
    public static final int VALUE_FLEX_LOCATION_USE_ZIP = 2;
    public static final int VALUE_FLEX_LOCATION_USE_CITY = 3;
	
    private static final String KEY_FLEX_LOCATION_SETTINGS = "key_flex_location_settings";

    private static final String KEY_FLEX_LOCATION_CITY_ZIP = "key_flex_location_city_zip";

    
    /**
     * Returns 0 both for an empty mboId and for a module with no stored id, so callers cannot tell
     * those cases apart.
     */
    public static int getCarouselModuleContainerId(Context context, String mboId) {
        int result = 0;
        
        if (!TextUtils.isEmpty(mboId)) {
            String key = String.format(KEY_CAROUSEL_MODULE_CONTAINER_ID_FORMAT, mboId);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            
            result = prefs.getInt(key, 0);
        }
        
        return result;
    }
    
    public static void setCarouselModuleContainerId(Context context, String mboId, int containerId) {
        
        // An empty mboId is ignored rather than stored under a key with no id at its end.
        if (!TextUtils.isEmpty(mboId)) {
            String key = String.format(KEY_CAROUSEL_MODULE_CONTAINER_ID_FORMAT, mboId);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

            Editor e = prefs.edit();
            e.putInt(key, containerId);
            e.commit();
        }
    }

    public static boolean getAutoRotateScreen(Context context) {
        String key = context.getString(R.string.key_settings_auto_rotate_screen);
        return getBooleanValue(context, key, false);
    }
    
    /**
     * Method setAutoRotateScreen sets the value in the shared preferences only if it does not already exist or 'overwrite' is true.
     * 
     * @param value
     * @param overwrite
     */
    public static void setAutoRotateScreen(Context context, boolean value, boolean overwrite) {
    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    	String key = context.getString(R.string.key_settings_auto_rotate_screen);
    	// Leaves an existing value alone unless overwrite is set, so repeated calls with overwrite
    	// false only fill in a value the first time.
    	if (!prefs.contains(key) || overwrite) {
            setBooleanValue(context, key, value);
    	}
    }
    
    /**
     * The interval is kept as a string and parsed here; with no stored value the default "0"
     * yields 0, and a stored value that is not a whole number makes Long.parseLong throw
     * NumberFormatException.
     */
    public static long getAutoRefreshIntervalMillis(Context context) {
    	 SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
         String key = context.getString(R.string.key_settings_auto_refresh_interval);
         String def = "0";

         return Long.parseLong(prefs.getString(key, def));
    }
    
    public static int getFlexLocationSettings(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getInt(KEY_FLEX_LOCATION_SETTINGS, VALUE_FLEX_LOCATION_UNKNOWN);
    }
    
    /**
     * Switches the mode only; a city or zip string saved earlier stays in place.
     */
    public static void setFlexLocationUseGPS(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        e.putInt(KEY_FLEX_LOCATION_SETTINGS, VALUE_FLEX_LOCATION_USE_GPS);
        e.commit();
    }
    
    public static String getFlexLocationCityZip(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getString(KEY_FLEX_LOCATION_CITY_ZIP, null);
    }
    
    /**
     * Mode and zip are written through one editor and one commit, so they are stored together.
     */
    public static void setFlexLocationUseZip(Context context, String zip) {
	    	DebugLog.d("zip="+zip);
	    	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    	Editor e = prefs.edit();
	    	e.putInt(KEY_FLEX_LOCATION_SETTINGS, VALUE_FLEX_LOCATION_USE_ZIP);
	    	e.putString(KEY_FLEX_LOCATION_CITY_ZIP, zip);
	    	e.commit();
    }
    
    /**
     * Shares KEY_FLEX_LOCATION_CITY_ZIP with the zip setter, so the mode must be read alongside
     * getFlexLocationCityZip to know which kind of value it holds.
     */
    public static void setFlexLocationUseCity(Context context, String cityState) {
        DebugLog.d("city="+cityState);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
    	    	e.putInt(KEY_FLEX_LOCATION_SETTINGS, VALUE_FLEX_LOCATION_USE_CITY);
    	    	e.putString(KEY_FLEX_LOCATION_CITY_ZIP, cityState);
        e.commit();
    }
    
    protected static boolean getBooleanValue(Context context, String key, boolean defaultValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        
        return prefs.getBoolean(key, defaultValue);
    }
    
    protected static void setBooleanValue(Context context, String key, boolean value) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        Editor e = prefs.edit();
        
        e.putBoolean(key, value);
        
        e.commit();
    }
    
}
