package com.lormeno.mobileapp.utilities;

import android.content.Context;

import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMOptionsData;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;

import org.json.JSONObject;

/**
 *	This class is responsible for various configuration actions.
 */
public class AppConfigUtility {
	
	/**
	 * Retrieves the master config json object from the preferences,
	 * which contains information about the app.
	 */
	public static AndroidAppConfigJsonData getAppConfigData(Context context)
	{
		return AppConfigDataPrefs.getInstance(context).getAppConfigDataFromPrefs();
	}
	
	/**
	 *	This function determines if the a Flyout menu module is available in the given app.
	 */
	public static boolean hasFlyoutMenu(Context context)
	{
		AndroidAppConfigJsonData jsonAppConfig = getAppConfigData(context);
		
		// There are no null checks here, unlike the module lookups. The stored config,
		// applicationConfigData and configData must all be present, or this throws.
		return jsonAppConfig.applicationConfigData.configData.hasFlyout;
	}
	
	/**
	 * This retrieves the module object data from the preferences, given its ID.
	 */
	public static ConfigJsonModuleData getModuleConfigByModuleId(Context context, String moduleId) {

		AppConfigDataPrefs config = AppConfigDataPrefs.getInstance(context);
		AndroidAppConfigJsonData jsonConfig = config.getAppConfigDataFromPrefs();

		ConfigJsonModuleData moduleData = null;

		// Returns null when the config or module list is missing or empty, or when no id matches.
		// With duplicate ids, the first match wins.
		if ((jsonConfig != null) && (jsonConfig.modulesConfigData != null) && (jsonConfig.modulesConfigData.length > 0)) {

			for (ConfigJsonModuleData eachModuleConfigData : jsonConfig.modulesConfigData) {

				String id = eachModuleConfigData.id;

				// A null moduleId never matches, since equals(null) is false.
				if ((id != null) && id.equals(moduleId)) {

					moduleData = eachModuleConfigData;
					break;
				}
			}
		}

		return moduleData;
	}
	
	/**
	 * This retrieves the module object data from the preferences, given its MBO ID.
	 */
	public static ConfigJsonModuleData getModuleConfigByMboId(Context context, String moduleMboId) {

		AppConfigDataPrefs config = AppConfigDataPrefs.getInstance(context);
		AndroidAppConfigJsonData jsonConfig = config.getAppConfigDataFromPrefs();

		ConfigJsonModuleData moduleData = null;

		// Same rules as getModuleConfigByModuleId, but keyed on mboId. The first match wins, and
		// null is returned when nothing matches.
		if ((jsonConfig != null) && (jsonConfig.modulesConfigData != null) && (jsonConfig.modulesConfigData.length > 0)) {

			for (ConfigJsonModuleData eachModuleConfigData : jsonConfig.modulesConfigData) {

				String mboId = eachModuleConfigData.mboId;

				if ((mboId != null) && mboId.equals(moduleMboId)) {

					moduleData = eachModuleConfigData;
					break;
				}
			}
		}

		return moduleData;
	}
	
	/**
	 * Returns the DCM type configured for the given module, or null if none is configured.
	 */
	public static String getFlexModuleType(Context context, String moduleId) {

		String type = null;
		
		ModuleConfigJsonPrefs moduleConfig = ModuleConfigJsonPrefs.getInstance(context);
		// A null result means no module config is stored for this id, and the method then returns
		// null.
		JSONObject configDataObj = moduleConfig.getModuleConfigJsonObject(moduleId);
		
		if (configDataObj != null) {
			
			// The stored JSON is parsed afresh on every call, so repeated lookups re-parse it each
			// time.
			ConfigJsonDCMData configDCMData = new ConfigJsonDCMData(configDataObj, false);
			ConfigJsonDCMOptionsData dcmOptionsData = configDCMData.dcmOptions;
			
			// Modules without dcmOptions report a null type.
			if (dcmOptionsData != null) {
				type = dcmOptionsData.mDCMType;
			}
		}
		
		return type;
	}
}
