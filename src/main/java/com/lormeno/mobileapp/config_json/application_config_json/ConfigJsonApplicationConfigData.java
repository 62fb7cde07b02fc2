/*
 * Parses the configuration block of the application section into flat public fields. These cover
 * display and internal names, web-service and back-office URLs, images, bar and flyout flags,
 * module IDs, registration and access modes, and optional analytics and app-lock sub-objects. The
 * constructor hands the object to the base class first and then reads every key with opt getters,
 * so missing keys never throw and fall back to empty strings, 0 or false. analytics stays null
 * unless its key is present, while appLock always holds an object.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonApplicationConfigData extends ConfigDataBaseCls

{
    public String appDisplayName;
    public String appInitWS;
    public String appName;
    public String backgroundImage;
    public String backgroundImageSmall;
    public String backOfficeGCMRegistrationURL;
    public String backOfficePackageId;
    public String backOfficeURL;
    public String compileMode;
    public String gcmSenderId;
    public String splashScreenImage;
    public String splashScreenImageSmall;
    public boolean showTabBar;
    public boolean showActionBar;
    public boolean hasFlyout;
    public String flyoutDefaultModuleID;
    public String flyoutMenuListID;
    public String instructionalModuleID;
    /**
     * Raw int from the capitalised RegistrationRequired key, 0 when absent.
     */
    public int registrationRequired;
    /**
     * Raw int from the capitalised AccessRestricted key, 0 when absent.
     */
    public int accessRestricted;
    public String accessRestrictedModuleId;
    /**
     * Null unless the JSON has an analytics key, so readers must check before use.
     */
    public ConfigJsonAnalyticsData analytics = null;
    /**
     * Starts as an instance built from null, so it always exists, with isEnabled false,
     * isFirstTimeOnly false and timeout 0, when the JSON has no appLock key.
     */
    public ConfigJsonAppLockData appLock = new ConfigJsonAppLockData(null);

	/**
	 "configuration" : {
		 "appDisplayName" : "", [string, "", required]
		 "appInitWS" : "", [string, "", required]
		 "appName" : "", [string, "", required]
		 "backgroundImage" : "", [string, "", optional]
		 "backgroundImageSmall" : "", [string, "", optional]
		 "backOfficeGCMRegistrationURL" : "", [string, "", required]
		 "backOfficeUrl" : "", [string, "", required]
		 "gcmSenderID" : "1234567890", [string, "", optional]
		 "compileMode" : "", [string, "", optional]
		 "splashScreenImage" : "", [string, "", optional]
		 "splashScreenImageSmall" : "", [string, "", optional]
		 "showTabBar" : true [bool, false, optional]
		 "showActionBar" : true [bool, false, optional]
		 "hasFlyout" : true [bool, false, optional]
		 "flyoutDefaultModuleID" : "", [string, "", required]
		 "flyoutMenuListID" : "1234" [string, "", required]
		 "instructionalModuleID" : "1234" [string, "", optional]
		 "RegistrationRequired" : 0 [int, default, required] // {default: 0, skip: 1, required: 2}
		 "AccessRestricted" : 0 [int, default, required] // {default: 0, hide: 1, list: 2, detail: 3}
		 "AccessRestrictedModuleId" : [string, "", required]
         "analytics": {}, [Optional]
         "appLock": {}, [Optional]
		}
	 */
    public ConfigJsonApplicationConfigData(JSONObject appConfigJson, boolean defaultSettings)
    {
        super(appConfigJson, defaultSettings);

        if(null != appConfigJson)
        {
            accessRestricted = appConfigJson.optInt(Names.accessRestricted);
            accessRestrictedModuleId = appConfigJson.optString(Names.accessRestrictedModuleId);
            appInitWS = appConfigJson.optString(Names.appInitWS);
            appDisplayName = appConfigJson.optString(Names.appDisplayName);
            appName = appConfigJson.optString(Names.appName);
            backgroundImage = appConfigJson.optString(Names.backgroundImage);
            backgroundImageSmall = appConfigJson.optString(Names.backgroundImageSmall);
            backOfficeGCMRegistrationURL = appConfigJson.optString(Names.backOfficeGCMRegistrationURL);
            backOfficePackageId = appConfigJson.optString(Names.backOfficePackageId);
            // The backOfficeURL field is read from the key "backOfficeUrl", so the key spelling
            // differs from the field name.
            backOfficeURL = appConfigJson.optString(Names.backOfficeURL);
            compileMode = appConfigJson.optString(Names.compileMode);
            flyoutDefaultModuleID = appConfigJson.optString(Names.flyoutDefaultModuleID);
            flyoutMenuListID = appConfigJson.optString(Names.flyoutMenuListID);
            // Likewise, the key is "gcmSenderID" with an upper-case ID, while the field ends in
            // Id.
            gcmSenderId = appConfigJson.optString(Names.gcmSenderId);
            // The explicit false default matches what the one-argument optBoolean used for the
            // other flags returns.
            hasFlyout = appConfigJson.optBoolean(Names.hasFlyout, false);
            instructionalModuleID = appConfigJson.optString(Names.instructionalModuleID);
            registrationRequired = appConfigJson.optInt(Names.registrationRequired);
            showActionBar = appConfigJson.optBoolean(Names.showActionBar);
            showTabBar = appConfigJson.optBoolean(Names.showTabBar);
            splashScreenImage = appConfigJson.optString(Names.splashScreenImage);
            splashScreenImageSmall = appConfigJson.optString(Names.splashScreenImageSmall);

            // If the key exists but is not an object, optJSONObject returns null and the
            // sub-parser keeps its defaults. analytics then becomes a non-null object with
            // analyticsEnabled false and no agents.
            if(appConfigJson.has(Names.analytics))
            {
                analytics = new ConfigJsonAnalyticsData(appConfigJson.optJSONObject(Names.analytics));
            }

            if(appConfigJson.has(Names.appLock))
            {
                // Replaces the default instance only when the key exists; a non-object value gives
                // a new instance with the same default values.
                appLock = new ConfigJsonAppLockData(appConfigJson.optJSONObject(Names.appLock));
            }
        }
    }

    /**
     * Private key table used only by this constructor. Keys are case-sensitive, and several differ
     * from their field names, such as RegistrationRequired, AccessRestricted and
     * AccessRestrictedModuleId with capital first letters.
     */
    private static final class Names
    {
        public static final String appDisplayName = "appDisplayName";
        public static final String appInitWS = "appInitWS";
        public static final String appName = "appName";
        public static final String backgroundImage = "backgroundImage";
        public static final String backgroundImageSmall = "backgroundImageSmall";
        public static final String backOfficeGCMRegistrationURL = "backOfficeGCMRegistrationURL";
        public static final String backOfficeURL = "backOfficeUrl";
        public static final String gcmSenderId = "gcmSenderID";
        public static final String compileMode = "compileMode";
        public static final String splashScreenImage = "splashScreenImage";
        public static final String splashScreenImageSmall = "splashScreenImageSmall";
        public static final String showTabBar = "showTabBar";
        public static final String showActionBar = "showActionBar";
        public static final String hasFlyout = "hasFlyout";
        public static final String flyoutDefaultModuleID = "flyoutDefaultModuleID";
        public static final String flyoutMenuListID = "flyoutMenuListID";
        public static final String instructionalModuleID = "instructionalModuleID";
        public static final String registrationRequired = "RegistrationRequired";
        public static final String accessRestricted = "AccessRestricted";
        public static final String accessRestrictedModuleId = "AccessRestrictedModuleId";
        public static final String backOfficePackageId = "backOfficePackageId";
        public static final String analytics = "analytics";
        public static final String appLock = "appLock";
    }

}
