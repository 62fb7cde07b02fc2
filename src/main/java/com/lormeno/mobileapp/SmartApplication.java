package com.lormeno.mobileapp;

import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonApplicationConfigData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonApplicationThemeData;
import com.lormeno.mobileapp.database.DatabaseManager;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleConstants;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;

import java.io.IOException;

/**
 * The application object. On create it joins up what the whole app relies on (activity
 * lifecycle tracking, the database, HTTP headers, the device credentials). Each module activity
 * then hands it the app name, icon and raw app config, which it stores in the prefs for every
 * later lookup, together with the splash and background images and colour the config names.
 */
public class SmartApplication extends Application
{
    public static SmartAppCredentials sAppCredentials;
    public static String sAppName;
    /**
     * The background image scaled to the screen; FragmentBase builds it once and shares it.
     */
    public static Drawable sBackgroundDrawable;

    private static int sAppIconResId;
    private static int sSplashScreenResId;
    private static int sBackgroundResId;
    private static int sBackgroundColor = Color.TRANSPARENT;

    public static String getAppName()
    {
        return sAppName;
    }

    public static int getAppIconResId()
    {
        return sAppIconResId;
    }

    /**
     * 0 when the config names no splash image that the app holds.
     */
    public static int getSplashScreenResId()
    {
        return sSplashScreenResId;
    }

    /**
     * 0 when the config names no background image that the app holds.
     */
    public static int getBackgroundResId()
    {
        return sBackgroundResId;
    }

    /**
     * The config's app background colour, transparent when it names none.
     */
    public static int getBackgroundColor()
    {
        return sBackgroundColor;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();
        DebugLog.method(5);

        registerActivityLifecycleCallbacks(AppLifecycleManager.getInstance());
        DatabaseManager.initialize(this);
        HttpUtils.setSmartApplication(this);

        // Activities started without a launcher intent (a notification) use the app's own icon.
        sAppIconResId = AppUtility.getAppIconResId(this);
        sAppCredentials = SmartAppCredentials.getInstance(this);

        DebugLog.method(6);
    }

    /**
     * Called by every module activity when it is created, before anything reads the app config:
     * reads the raw app config resource and stores it in the app config prefs, then picks the
     * splash and background images (the small ones on screens no taller than the median aspect
     * ratio) and the background colour from it.
     */
    public void initSmartApplication(String appName, int appIconResId, double deviceAspectRatio, int appCfgRawResId)
    {
        DebugLog.method(5, appName, appIconResId, deviceAspectRatio, appCfgRawResId);

        sAppName = appName;
        sAppIconResId = appIconResId;

        AppConfigDataPrefs appConfigDataPrefs = AppConfigDataPrefs.getInstance(this);
        try
        {
            appConfigDataPrefs.saveAppConfigJsonToPrefs(FileIOUtils.readRawTextFile(this, appCfgRawResId));
        }
        catch (IOException e)
        {
            DebugLog.e(e, "App config not read");
        }

        AndroidAppConfigJsonData appConfigData = appConfigDataPrefs.getAppConfigDataFromPrefs();
        if (appConfigData != null && appConfigData.applicationConfigData != null)
        {
            boolean useSmallImages = deviceAspectRatio <= AppConstants.DEVICE_ASPECT_RATIO_MEDIAN;

            ConfigJsonApplicationConfigData configData = appConfigData.applicationConfigData.configData;
            if (configData != null)
            {
                sSplashScreenResId = getImageResId(configData.splashScreenImage, configData.splashScreenImageSmall, useSmallImages);
                sBackgroundResId = getImageResId(configData.backgroundImage, configData.backgroundImageSmall, useSmallImages);
            }

            ConfigJsonApplicationThemeData appTheme = appConfigData.applicationConfigData.appTheme;
            if (appTheme != null && AppUtility.isValidString(appTheme.appColorBg))
            {
                sBackgroundColor = Color.parseColor(appTheme.appColorBg);
            }
        }

        DebugLog.method(6, sSplashScreenResId, sBackgroundResId, sBackgroundColor);
    }

    /**
     * The settings screen shows the RSS settings when the app has an RSS module.
     */
    public boolean isEnableRSSModulePref()
    {
        return hasModuleOfType(ModuleConstants.MCDModuleTypes.RSS_MODULE);
    }

    /**
     * The settings screen shows the registration settings when the app has a registration module.
     */
    public boolean isEnableRegistrationModulePref()
    {
        return hasModuleOfType(ModuleConstants.MCDModuleTypes.REGISTRATION_MODULE);
    }

    /**
     * The instructions can be opened again when the app config names an instruction module.
     */
    public boolean isEnableInstructionModulePref()
    {
        AndroidAppConfigJsonData appConfigData = AppConfigDataPrefs.getInstance(this).getAppConfigDataFromPrefs();
        return appConfigData != null && appConfigData.applicationConfigData != null
                && appConfigData.applicationConfigData.configData != null
                && AppUtility.isValidString(appConfigData.applicationConfigData.configData.instructionalModuleID);
    }

    private boolean hasModuleOfType(String dataType)
    {
        AndroidAppConfigJsonData appConfigData = AppConfigDataPrefs.getInstance(this).getAppConfigDataFromPrefs();
        return appConfigData != null && appConfigData.getModuleConfigDataByType(dataType) != null;
    }

    /**
     * The drawable named by the config (small variant when asked for and named), 0 when none.
     */
    private int getImageResId(String imageName, String smallImageName, boolean useSmallImage)
    {
        String name = (useSmallImage && AppUtility.isValidString(smallImageName)) ? smallImageName : imageName;
        return AppUtility.isValidString(name) ? ImageUtils.getDrawableFromProject(this, name) : 0;
    }
}
