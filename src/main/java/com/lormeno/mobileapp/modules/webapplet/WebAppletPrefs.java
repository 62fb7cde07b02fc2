/*
 * Per-applet SharedPreferences wrapper that stores the installed applet version and whether a
 * downloaded zip has ever been saved.
 */
package com.lormeno.mobileapp.modules.webapplet;

import android.content.Context;

import com.lormeno.mobileapp.preferences.SmartPrefsBase;

public final class WebAppletPrefs extends SmartPrefsBase
{

	public static final String FILE_WEB_APP = "WebApplet_%s";
	public static final String KEY_WEB_APPLET_LOCAL = "web_applet_local";
	public static final String KEY_WEB_APPLET_VERSION ="web_applet_version";

	public WebAppletPrefs(Context packageContext, String prefFileName)
	{
		super(packageContext, prefFileName);
	}

	//region Device Context

	public boolean commitWebAppletVersion(double value)
	{
		// SharedPreferences has no double type, so the version is stored as its raw IEEE bits in a
		// long and read back exactly by getDoubleValue.
		return mPrefs.edit().putLong(KEY_WEB_APPLET_VERSION, Double.doubleToLongBits(value)).commit();
	}

	public boolean commitWebAppletZipLocal(boolean value)
	{
		return mPrefs.edit().putBoolean(KEY_WEB_APPLET_LOCAL, value).commit();
	}

	//endregion

	public double getDoubleValue(String prefName, double defValue)
	{
		// The default is encoded the same way, so a missing key returns defValue itself, such as
		// -1.
		return Double.longBitsToDouble(mPrefs.getLong(prefName, Double.doubleToLongBits(defValue)));
	}

	public boolean getBooleanValue(String key, boolean defValue)
	{
		return mPrefs.getBoolean(key, defValue);
	}

	public static String formatWebAppletPrefsFile(String mboId)
	{
		// Example: id "42" gives the prefs file "WebApplet_42".
		return String.format(FILE_WEB_APP, mboId);
	}

}
