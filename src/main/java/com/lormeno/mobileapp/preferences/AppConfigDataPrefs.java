/*
 * Persists app configuration in a private preferences file as raw JSON strings and rebuilds typed
 * config objects from them on read. Writers store strings under fixed keys. Readers go through
 * getJsonObject from the base class, so a missing or unparsable entry comes back as null rather
 * than throwing. Every module, page and tab lookup calls getAppConfigDataFromPrefs, which parses
 * the stored app JSON again and builds a fresh AndroidAppConfigJsonData, so each lookup sees the
 * latest save but pays for a full parse.
 */
package com.lormeno.mobileapp.preferences;

import android.content.Context;

import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonTabData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAppPage;
import com.lormeno.mobileapp.utilities.AppUtility;

import org.json.JSONObject;

public class AppConfigDataPrefs extends SmartPrefsBase {

    private static final String PREFS_FILE = "com.tallatra.app_config_data";

    /**
     * Lazily created single instance; it keeps the Context given on the first getInstance call,
     * and later calls ignore their argument.
     */
    private static AppConfigDataPrefs sSelf;
    
    private static final String KEY_GCM_TOKEN = "gcm_registration_id";
    
    private static final String KEY_FLYOUT_MENU_JSON = "flyout_menu_json";
    private static final String KEY_INSTRUCTION_MODULE_JSON = "instruction_module_json";
    
    private static final String KEY_APP_JSON = "app_json";

    private static final String KEY_MODULE_JSON = "module_json";
    
    public static AppConfigDataPrefs getInstance(Context context) {

        if (sSelf == null) {
            sSelf = new AppConfigDataPrefs(context);
        }

        return sSelf;
    }
    
    private AppConfigDataPrefs(Context context) {
        super(context, PREFS_FILE);
    }

    public void saveGcmToken(String token) {
        putStringValue(KEY_GCM_TOKEN, token);
    }
    
    public String getGcmToken() {
        return getStringValue(KEY_GCM_TOKEN);
    }
    
    public void saveFlyoutMenuConfigJsonString(String json) {
        putStringValue(KEY_FLYOUT_MENU_JSON, json);
    }
    
    /**
     * Returns null when nothing was saved under this key or the saved text is not a JSON object.
     */
    public JSONObject getFlyoutMenuConfigJO() {
        return getJsonObject(KEY_FLYOUT_MENU_JSON);
    }
    
    public void saveInstructionModuleConfigJsonString(String json) {
        putStringValue(KEY_INSTRUCTION_MODULE_JSON, json);
    }
    
    public JSONObject getInstructionModuleConfigJO() {
        return getJsonObject(KEY_INSTRUCTION_MODULE_JSON);
    }

    public void saveAppConfigJsonToPrefs(String json) {
    	putStringValue(KEY_APP_JSON, json);
    }
    
    /**
     * Parses the stored app JSON on each call, so each caller gets a new object that shares no
     * state with earlier results; null when the entry is missing or invalid.
     */
    public AndroidAppConfigJsonData getAppConfigDataFromPrefs() {
    	AndroidAppConfigJsonData result = null;
    	JSONObject jo = getJsonObject(KEY_APP_JSON);
    	
    	if (jo != null) {
    		result = new AndroidAppConfigJsonData(jo, false);
    	}
    	
    	return result;
    }
    
    
    /**
     * This method and saveAppPageConfigToSharedPrefs both write under KEY_MODULE_JSON, so
     * whichever is called last replaces the other's value.
     */
    public void saveAppModuleConfigToSharedPrefs(ConfigJsonModuleData moduleData) {
        putStringValue(KEY_MODULE_JSON, moduleData.getJsonObject().toString());
    }
    
    public void saveAppPageConfigToSharedPrefs(ConfigRESTAppPage pageData) {
        putStringValue(KEY_MODULE_JSON, pageData.getJsonObject().toString());
    }
    
    
    /**
     * Returns the array held by a freshly parsed config object, or null when no app JSON is
     * stored; the array itself may also be null.
     */
    public ConfigJsonModuleData[] getModuleDataArrayFromSharedPrefs() {
        AndroidAppConfigJsonData appConfigData = getAppConfigDataFromPrefs();
    	
    	if (appConfigData != null) {
    		return appConfigData.modulesConfigData;
    	}
    	
    	return null;
    }
    
    /**
     * Reads the single object written by the two save methods above, not the module list inside
     * the app JSON.
     */
    public ConfigJsonModuleData getModuleDataFromSharedPrefs() {
        JSONObject jo = getJsonObject(KEY_MODULE_JSON);
        ConfigJsonModuleData result = null;
    	
    	if (jo != null) {
    		result = new ConfigJsonModuleData(jo, true);
    	}
    	
    	return result;
    }
    
    
    
    /**
     * Linear search of the app JSON's modules for the first entry whose mboId equals the argument;
     * a null mboId, missing config or missing module array all give null. Example: with modules
     * whose mboIds are "a", "b", "b", a search for "b" stops at index 1 and the later duplicate is
     * never reached.
     */
    public ConfigJsonModuleData getModuleConfigDataFromPrefs(String mboId) {
    	ConfigJsonModuleData result = null;
    	ConfigJsonModuleData[] moduleArr = null;
    	
    	AndroidAppConfigJsonData appConfigData = getAppConfigDataFromPrefs();
    	
    	boolean done = false;
    	
    	if (mboId != null && appConfigData != null) {
    		moduleArr = appConfigData.modulesConfigData;
    		
    		int count = 0;
    		// done ends the loop on a match, and count only advances on a miss, so on exit it
    		// indexes the match.
    		while (!done && moduleArr != null && count < moduleArr.length) {
    			if (mboId.equals(moduleArr[count].mboId)) {
    				result = moduleArr[count];
    				done = true;
    			} else {
    				count++;
    			}
    		}
    	}
    	
    	return result;
    }
    
    
    /**
     * Same first-match search, compared on the module's id field and run only when
     * AppUtility.isValidString accepts the id; otherwise the stored config is not read at all.
     */
    public ConfigJsonModuleData getModuleConfigDataFromPrefsById(String id) {
        ConfigJsonModuleData result = null;
        ConfigJsonModuleData[] moduleArr = null;

        if (AppUtility.isValidString(id)) {
            AndroidAppConfigJsonData appConfigData = getAppConfigDataFromPrefs();
            
            boolean done = false;
            if (appConfigData != null) {
                if (appConfigData.modulesConfigData != null) {
                    moduleArr = appConfigData.modulesConfigData;
                    
                    int count = 0;
                    while (!done && count < moduleArr.length) {
                        if (id.equals(moduleArr[count].id)) {
                            result = moduleArr[count];
                            done = true;
                        } else {
                            count++;
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    
    /**
     * Searches pagesConfigData rather than the modules, comparing pageId; the first match wins,
     * and null means an invalid id, no stored config or no matching page.
     */
    public ConfigRESTAppPage getAppPageConfigDataFromPrefsById(String pageId) {
        ConfigRESTAppPage result = null;
        ConfigRESTAppPage[] pageArr = null;

        if (AppUtility.isValidString(pageId)) {
            AndroidAppConfigJsonData appConfigData = getAppConfigDataFromPrefs();
            
            boolean done = false;
            if (appConfigData != null) {
                if (appConfigData.pagesConfigData != null) {
                    pageArr = appConfigData.pagesConfigData;
                    
                    int count = 0;
                    while (!done && count < pageArr.length) {
                        if (pageId.equals(pageArr[count].pageId)) {
                            result = pageArr[count];
                            done = true;
                        } else {
                            count++;
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    
    /**
     * First module whose dataType equals the argument; unlike the id lookups, the config is parsed
     * before dataType is checked for null, so a null argument still costs a parse.
     */
    public ConfigJsonModuleData getModuleConfigDataFromPrefsByDataType(String dataType) {
    	ConfigJsonModuleData result = null;
    	ConfigJsonModuleData[] moduleArr = null;
    	
    	AndroidAppConfigJsonData appConfigData = getAppConfigDataFromPrefs();
    	
    	boolean done = false;
    	
    	if (appConfigData != null) {
    		moduleArr = appConfigData.modulesConfigData;
    		
        	if (dataType != null && moduleArr != null) {
            	int count = 0;
            	while (!done && count < moduleArr.length) {
            		if (dataType.equals(moduleArr[count].dataType)) {
            			result = moduleArr[count];
            			done = true;
            		} else {
            			count++;
            		}
            	}        		
        	}
    	}
    	
    	return result;
    }
    
    /**
     * Tab array from a fresh parse, or null when no app JSON is stored.
     */
    public ConfigJsonTabData[] getTabArrConfigDataFromPrefs() {
    	ConfigJsonTabData[] result = null;
    	
    	AndroidAppConfigJsonData appConfigData = getAppConfigDataFromPrefs();
    	if (appConfigData != null) {
    		result = appConfigData.tabsConfigData;
    	}
    	
    	return result;
    }
}
