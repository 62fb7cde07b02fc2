/*
 * Persists CellForce registration state, the registration parameters with a timestamp, and the
 * cached beacon and fence target lists as JSON strings, all in one dedicated preferences file
 * through the SmartPrefsBase helpers. putRegisterParams writes registration parameters key by key,
 * and the getters and isParamsChanged later read or compare them one at a time.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.preferences.SmartPrefsBase;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CellforcePrefs extends SmartPrefsBase {
		
	private static final String CELLFORCE_PREFS_FILE = "com.tallatra.cellforce_register_prefs";

	private static final String KEY_REGISTER_TIMESTAMP = "timestamp";
	private static final String KEY_DEVICE_REGISTERED = "device_registered";
	private static final String KEY_BEACONS_JSON = "beacons_json_string";
	private static final String KEY_FENCES_JSON = "fences_json_string";
	

	public CellforcePrefs(Context context) {
		super(context, CELLFORCE_PREFS_FILE);
	}

	/**
	 * Get if the device has been registered
	 */
	boolean getDeviceRegistered() {
		// Defaults to false, so a device with no stored flag counts as not registered.
		return mPrefs.getBoolean(KEY_DEVICE_REGISTERED, false);
	}

	/**
	 * Set if the device has been registered
	 */
	void putDeviceRegistered(boolean registered) {
		putBooleanValue(KEY_DEVICE_REGISTERED, registered);
	}

	String getAction() {
		// Reads the raw "action" key, which putRegisterParams writes when the registration
		// parameters include an entry of that name.
		return getStringValue("action");
	}

	String getPushToken() {
		return getStringValue("pushtoken");
	}

    /**
     * @return the formatted register time, or null if not registered
     */
    String getRegisterTime() {
    	// The result stays null unless the device is flagged registered and a timestamp string is
    	// stored; the stored value is epoch milliseconds, formatted with a 12-hour hh field and no
    	// AM/PM marker.
    	String result = null;
    	if (getDeviceRegistered()) {
	        String time = getStringValue(KEY_REGISTER_TIMESTAMP);
	        if (AppUtility.isValidString(time)) {
		        Calendar calendar = Calendar.getInstance();
		        calendar.setTimeInMillis(Long.parseLong(time));
		        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss.SSS");
		        result = format.format(calendar.getTime());
	        }
    	}
    	return result;
    }
    
    /**
     * Persists the parameters for device register
     */
    void putRegisterParams(ContentValues httpParams) {
    	// Each parameter is stored under its own key, so isParamsChanged and the plain getters can
    	// later compare or read them one by one.
    	for (String key : httpParams.keySet()) {
    		String value = httpParams.getAsString(key);
    		putStringValue(key, value);
    	}
    	// add a time stamp
    	String timeStr = String.valueOf(System.currentTimeMillis());
    	putStringValue(KEY_REGISTER_TIMESTAMP, timeStr);
    }
    
    /**
     * Check if the device parameters have changed
     */
    boolean isParamsChanged(ContentValues httpParams) {
    	boolean changed = false;
    	// Stops at the first key whose stored string differs; an empty parameter set yields false.
    	for (String key : httpParams.keySet()) {
    		String value = httpParams.getAsString(key);
    		if (!value.equals(getStringValue(key))) {
    			changed = true;
    			break;
    		}
    	}    			
    	return changed;
    }

	public String getBeasonsJsonString() {
		return getStringValue(KEY_BEACONS_JSON);
	}

	public String getFencesJsonString() {
		return getStringValue(KEY_FENCES_JSON);
	}
	
	public void putTargetsJsonStrings(String beaconsJson, String fencesJson) {
		// Both strings go through one editor and are committed synchronously, so the two lists are
		// saved together.
		mPrefs.edit().putString(KEY_BEACONS_JSON, beaconsJson).putString(KEY_FENCES_JSON, fencesJson).commit();
	}

}
