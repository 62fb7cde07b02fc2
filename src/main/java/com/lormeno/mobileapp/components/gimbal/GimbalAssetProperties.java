/*
 * Reads a key=value properties file from the app's assets once, during construction. It keeps a
 * fixed set of keys in a ContentValues map: four keys as strings, and the two flag keys as
 * booleans. Lines that AppUtility.isValidString rejects, lines with no '=' after the first
 * character, and lines with a rejected key or value are skipped. The getters read only from that
 * map and return null or false for absent keys. Any exception while opening or reading is logged,
 * leaving the map empty or partly filled.
 */
package com.lormeno.mobileapp.components.gimbal;

import android.content.ContentValues;
import android.content.res.AssetManager;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class GimbalAssetProperties
{
	private static final String GIMBAL_ASSETS_FILE = "properties/usercontext.properties";
	private static final String KEY_APP_KEY = "app.key";
	private static final String KEY_CUSTOM_OPTIN_FLOW = "custom.opt.in.flow";
	private static final String KEY_APP_CAPABILITIES = "app.capabilities";
	private static final String KEY_DEBUG_PANEL = "debug.panel";
	private static final String KEY_FEATURE_DESCRIPTION = "feature.description";
	private static final String KEY_FEATURE_NAME = "feature.name";

	/**
	 * Filled only by putKeyValue while the constructor reads the file; nothing changes it
	 * afterwards.
	 */
	private ContentValues mPropertyValues;

	public GimbalAssetProperties(AssetManager assetManager)
	{
		mPropertyValues = new ContentValues();

		InputStream inputStream;
		try
		{

			inputStream = assetManager.open(GIMBAL_ASSETS_FILE);

			if (inputStream != null)
			{
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader reader = new BufferedReader(inputStreamReader);
				String line;
				String key, stringValue;
				do
				{
					line = reader.readLine();
					if(AppUtility.isValidString(line))
					{
						key = getKeyInLine(line);
						if(AppUtility.isValidString(key))
						{
							stringValue = getStrValueInLine(line);
							if(AppUtility.isValidString(stringValue))
							{
								// A key that appears twice keeps the value from its later line,
								// because put overwrites.
								putKeyValue(key, stringValue);
							}
						}
					}
				}
				while (line != null);

				if (inputStream != null)
				{
					inputStream.close();
				}
			}
		}
		catch (Exception e)
		{
			DebugLog.e(e);
		}
	}

	public String getAppKey()
	{
		if(mPropertyValues != null && mPropertyValues.containsKey(KEY_APP_KEY)) {
			return mPropertyValues.getAsString(KEY_APP_KEY);
		}
		return null;
	}

	public boolean isCustomOptionIn()
	{
		if(mPropertyValues != null && mPropertyValues.containsKey(KEY_CUSTOM_OPTIN_FLOW)) {
			// The stored value here is always a Boolean, because putKeyValue writes this key only
			// as true or false.
			return mPropertyValues.getAsBoolean(KEY_CUSTOM_OPTIN_FLOW);
		}
		return false;
	}

	public boolean isDebugMode()
	{
		if(mPropertyValues != null && mPropertyValues.containsKey(KEY_DEBUG_PANEL)) {
			return mPropertyValues.getAsBoolean(KEY_DEBUG_PANEL);
		}
		return false;
	}

	private String getKeyInLine(String lineStr)
	{
		if(AppUtility.isValidString(lineStr))
		{
			// The key is the trimmed text before the first '='. A start of 0 (line begins with
			// '=') or -1 (no '=') gives null. For example, "app.key = ab=c" gives the key
			// "app.key".
			int start = lineStr.indexOf("=");
			if(start > 0)
			{
				return lineStr.substring(0, start).trim();
			}
		}
		return null;
	}

	private String getStrValueInLine(String lineStr)
	{
		if(AppUtility.isValidString(lineStr))
		{
			int start = lineStr.indexOf("=");
			if(start > 0)
			{
				// The value is everything after the first '=', trimmed, so further '=' signs stay
				// in it. For example, "app.key = ab=c" gives "ab=c".
				return lineStr.substring(start + 1).trim();
			}
		}
		return null;
	}

	private void putKeyValue(String keyIn, String valueIn)
	{
		DebugLog.d("key=" + keyIn, "value=" + valueIn);

		// Only these four keys are kept as strings, and any key not listed in either branch is
		// dropped.
		if(KEY_APP_CAPABILITIES.equals(keyIn) ||
				KEY_APP_KEY.equals(keyIn) ||
				KEY_FEATURE_DESCRIPTION.equals(keyIn) ||
				KEY_FEATURE_NAME.equals(keyIn))
		{
			mPropertyValues.put(keyIn, valueIn);
		}
		else
		{
			if(KEY_CUSTOM_OPTIN_FLOW.equals(keyIn) ||
					KEY_DEBUG_PANEL.equals(keyIn))
			{
				// Any value other than "true" in any letter case is stored as false; for example,
				// "yes" or "1" becomes false.
				if("true".equalsIgnoreCase(valueIn))
				{
					mPropertyValues.put(keyIn, true);
				}
				else
				{
					mPropertyValues.put(keyIn, false);
				}
			}
		}
	}
}
