package com.lormeno.mobileapp.components;

import android.content.Context;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;

/**
 * One row of the config_json_modules_table: the app-config settings of one module as text.
 */
public class ModuleConfigJsonData {

    public String mAuthType;
    public String mAuthUrl;
    public String mConfigUrl;
    public String mContentUrl;
    public String mDataType;
    public String mDisplayName;
    public String mEmailAddress;
    public String mFailureMessage;
    public String mHasWebControls;
    public String mId;
    public String mLocation;
    public String mMboId;
    public String mPhoneNumber;
    public String mRecipientEmail;
    public String mSenderEmail;
    public String mSessionTimeout;
    public String mSubject;
    public String mSuccessMessage;
    public String mVersion;
    public String mWebsiteUrl;

    /**
     * Makes this module the current module in the app config prefs, the one read back by
     * fragments that are given no mboId. Nothing is saved when the app config has no module with
     * this mboId.
     */
    public void saveConfigDataToSharedPrefs(Context context) {
        AppConfigDataPrefs configDataPrefs = AppConfigDataPrefs.getInstance(context);
        ConfigJsonModuleData moduleData = configDataPrefs.getModuleConfigDataFromPrefs(mMboId);

        if (moduleData != null) {
            configDataPrefs.saveAppModuleConfigToSharedPrefs(moduleData);
        }
    }
}
