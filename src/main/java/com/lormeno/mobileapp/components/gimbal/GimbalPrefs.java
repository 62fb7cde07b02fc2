/*
 * Persists the Gimbal feature's boolean flags through the SettingsPrefs helpers, one key per flag.
 * Every getter defaults to false except isGimbalActive, whose default the caller supplies.
 * GimbalManager writes the active, push and API-key flags, and GimbalUtils.shouldGimbalActive
 * reads the active flag.
 */
package com.lormeno.mobileapp.components.gimbal;

import android.content.Context;

import com.lormeno.mobileapp.preferences.SettingsPrefs;

public class GimbalPrefs extends SettingsPrefs {

	private static final String KEY_ONESHOT_OPTIN_TAKEN = "oneshot_optin_taken";
	private static final String KEY_GIMBAL_ACTIVE = "gimbal_is_active";
	private static final String KEY_PUSH_REGISTERED = "push_registered";
	private static final String KEY_APIKEY_REGISTERED = "apikey_registered";
	
	public static boolean isOneShotOptInTaken(Context context) {
		return getBooleanValue(context, KEY_ONESHOT_OPTIN_TAKEN, false);
	}
	
	/**
	 * One-way: this can only store true, and nothing in this class clears it.
	 */
	public static void setOneShotOptInTaken(Context context) {
		setBooleanValue(context, KEY_ONESHOT_OPTIN_TAKEN, true);
	}
	
	public static boolean isGimbalActive(Context context, boolean defVal) {
		// defVal applies only while the key has never been written; once stored, the saved value
		// wins.
		return getBooleanValue(context, KEY_GIMBAL_ACTIVE, defVal);
	}
	
	public static void setGimbalAcitve(Context context, boolean isActive) {
		setBooleanValue(context, KEY_GIMBAL_ACTIVE, isActive);
	}
	
	public static boolean isPushRegistered(Context context) {
		return getBooleanValue(context, KEY_PUSH_REGISTERED, false);
	}
	public static void setPushRegistered(Context context, boolean isRegistered) {
		setBooleanValue(context, KEY_PUSH_REGISTERED, isRegistered);
	}

	public static boolean isApiKeyRegistered(Context context) {
		return getBooleanValue(context, KEY_APIKEY_REGISTERED, false);
	}
	public static void setApikeyRegistered(Context context, boolean isRegistered) {
		setBooleanValue(context, KEY_APIKEY_REGISTERED, isRegistered);
	}

}
