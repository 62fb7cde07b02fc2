package com.lormeno.mobileapp.components.ui_widgets;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;

/**
 * Base for SmartModuleActivity widgets.
 */
public abstract class SmartWidgetBase implements SmartWidgetInterface {
    protected SmartModuleActivity mActivity;
    protected AndroidAppConfigJsonData mAppConfigData;
    /**
     * Starts true, so isShown reports true before show or hide has ever been called.
     */
    protected boolean mDisplayed = true;
    /**
     * Set by each subclass from its own app config flag; false when no config is available.
     */
    protected boolean mShownInAppConfig;

    protected void setDisplayed(boolean displayed) {
        this.mDisplayed = displayed;
    }

    /**
     * Constructor
     * @param activity SmartModuleActivity
     */
    public SmartWidgetBase(SmartModuleActivity activity) {
        super();
        mActivity = activity;
        // If prefs give no instance or no data, mAppConfigData stays null. Subclasses check it
        // before reading theme or tab data.
        AppConfigDataPrefs configDataPrefs = AppConfigDataPrefs.getInstance(activity);
        if (configDataPrefs != null) {
            mAppConfigData = configDataPrefs.getAppConfigDataFromPrefs();
        }
    }

    /**
     * @return Has a value of "show" (true) or "hide" (false) been set in the app config.
     */
    public boolean isShownInAppConfig() {
        return mShownInAppConfig;
    }
}
