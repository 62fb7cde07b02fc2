/*
 * Answers app-level questions from the config JSON held by AppConfigDataPrefs, calling
 * getAppConfigDataFromPrefs on each query instead of keeping its own copy; only the home module id
 * is cached, after its first non-null lookup. It also owns the device identifiers kept in the
 * RegistrationPrefs shared preferences, creating the MDG on first demand, and posts a device
 * registration to the back-office URL from the config, either inline or on an AsyncTask. Creating
 * the singleton starts a background copy of the bundled locations database. Only after that copy
 * succeeds, or the file already exists, are the city and zip lists loaded, so getCityList and
 * getZipList return null until then.
 */
package com.lormeno.mobileapp.components;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonAnalyticsData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonAppFeaturesData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonAppLockData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonApplicationConfigData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonApplicationData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonCellforceData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonGimbalData;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.database.LocationsDbOpenHelper;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class SmartAppCredentials {
    /**
     * Static, so one value is shared by every caller in the process, independent of the singleton
     * instance; this class only stores and returns it.
     */
    private static boolean showingPhonePermAlert;

    public static boolean isShowingPhonePermAlert() {
        return showingPhonePermAlert;
    }

    public static void setShowingPhonePermAlert(boolean showingPhonePermAlert) {
        SmartAppCredentials.showingPhonePermAlert = showingPhonePermAlert;
    }

    // Member variables:
    private static SmartAppCredentials self;

    /**
     * Holds the application context rather than the one passed in, so the long-lived singleton
     * does not keep an activity alive.
     */
    private Context mAppContext;
    /**
     * Volatile because CopyLocationsDbTask assigns it on a background thread while getCityList and
     * getZipList read it from other threads; it stays null until the first successful copy.
     */
    private volatile PlaceAutoCompleteCredentials mPlaceCredentials;
    /**
     * Caches the home module id once a non-null value has been found.
     */
    private HomeModuleIds mHomeModuleIds = new HomeModuleIds();
    private AppConfigDataPrefs mAppConfigDataPrefs;

    /**
     * Lazily creates the single instance; only the context from the first call is used, and later
     * contexts are ignored.
     */
    public static SmartAppCredentials getInstance(final Context context) {
        if (self == null) {
            self = new SmartAppCredentials(context);
        }
        return self;
    }

    /**
     * Passing true starts the database copy on an AsyncTask, so the constructor returns before the
     * place lists exist.
     */
    private SmartAppCredentials(final Context context) {
        mAppContext = context.getApplicationContext();
        mAppConfigDataPrefs = AppConfigDataPrefs.getInstance(mAppContext);

        // If the locations DB does not exist, copy it to the app data
        copyLocationsDbIfNotExist(true);
    }


    /**
     * Returns the feature block of the stored config, or null when no config is stored.
     */
    public ConfigJsonAppFeaturesData getAppFeatureData(){
        AndroidAppConfigJsonData configJsonData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
        if (configJsonData != null){
            return configJsonData.appFeaturesConfigData;
        }
        return null;
    }

    public boolean isStandAloneModeEnabled() {
        // Reads the stored config twice, once for the check and once for the flag; false when
        // there is no config.
        if(getAppFeatureData() != null){
            return getAppFeatureData().standAloneMode;
        }
        return false;
    }

    /**
     * Walks config, application block and config block, keeping false if any level is null.
     */
    public boolean hasFlyout(){
        boolean bHasFlyout = false;
        AndroidAppConfigJsonData jsonData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
        if(jsonData != null){
            ConfigJsonApplicationData appData = jsonData.applicationConfigData;
            if(appData != null){
                ConfigJsonApplicationConfigData configData = appData.configData;
                if(configData != null){
                    bHasFlyout = configData.hasFlyout;
                }
            }
        }
        return bHasFlyout;
    }

    // The analytics credentials.
    //
    public class AnalyticsCredentials {
        // Member variable.
        public final ConfigJsonAnalyticsData mAnalytics;
        // Just set the variable.
        public AnalyticsCredentials(ConfigJsonApplicationConfigData configData) {
            mAnalytics = configData.analytics;
        }
    }
    // Return the analytics credentials.
    public AnalyticsCredentials getAnalyticsCredentials() {
        AnalyticsCredentials analytics;
        AndroidAppConfigJsonData jsonData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
        // Null when no config is stored or it has no application block; otherwise wraps the inner
        // config block.
        if (jsonData != null && jsonData.applicationConfigData != null) {
            analytics = new AnalyticsCredentials(jsonData.applicationConfigData.configData);
        } else {
            analytics = null;
        }
        return analytics;
    }

    // The appLockData credentials.
    //
    public class AppLockCredentials {
        // Member variable.
        public final ConfigJsonAppLockData appLockData;
        // Just set the variable.
        public AppLockCredentials(ConfigJsonAppLockData appLockData) {
            this.appLockData = appLockData;
        }
    }
    // Return the app lock credentials.
    public AppLockCredentials getAppLockCredentials() {
        // Null under the same conditions as getAnalyticsCredentials; otherwise wraps the app lock
        // block of the inner config.
        AppLockCredentials appLockCredentials;
        AndroidAppConfigJsonData jsonData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
        if (jsonData != null && jsonData.applicationConfigData != null) {
            appLockCredentials = new AppLockCredentials(jsonData.applicationConfigData.configData.appLock);
        } else {
            appLockCredentials = null;
        }
        return appLockCredentials;
    }

    // Back office.
    //
    public class BackOfficeCredentials {
        // Back office URL.
        public String backOfficeURL;
        // Back office package ID.
        public String backOfficePackageId;
        // Back office app scheme.
        public String appScheme;
        // Back office GCM registration URL.
        public String backOfficeGCMRegistrationURL;
        /**
         * Copied from the config and sent unchanged as compileMode in the registration body.
         */
        public String compileMode;

        // Constructor for the class.
        public BackOfficeCredentials(ConfigJsonApplicationConfigData configData) {
            // The backOfficePackageId.
            this.backOfficePackageId = configData.backOfficePackageId;
            // The backOfficeURL.
            this.backOfficeURL = configData.backOfficeURL;
            // The backOfficeGCMRegistrationURL.
            this.backOfficeGCMRegistrationURL = configData.backOfficeGCMRegistrationURL;
            // The compile mode.
            this.compileMode = configData.compileMode;
            // The origin of the app scheme.
            String packageId = this.backOfficePackageId;
            // Check to see if it is a valid string
            if (AppUtility.isValidString(packageId)) {
                // Replace any '.' characters with nothing.
                packageId = packageId.replace(".", "");
            }
            // The app scheme.
            this.appScheme = packageId;
        }
    }
    // Return the back office credentials.
    public BackOfficeCredentials getBackOfficeCredentials() {
        // Builds a fresh object on each call from the stored config, with no null checks on the
        // path to the inner config block.
        AndroidAppConfigJsonData jsonData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
        // The constructor also derives appScheme by removing every dot from a valid package id, so
        // a.b.c becomes abc; an invalid package id is stored unchanged.
        return new BackOfficeCredentials(jsonData.applicationConfigData.configData);
    }

    /**
     * Reads the stored MDG; a missing or empty value triggers generation and saving, so later
     * calls get the stored value back.
     */
    public String getMDG() {
        // Read from SharedPreference
        String MDG = ModuleUtilities.getStringValueFromSharedPreferences(mAppContext, "MDG", "RegistrationPrefs");
        // If not available, generate a new one
        if(TextUtils.isEmpty(MDG)) {
            MDG = generateAndSaveMDG();
        }
        return MDG;
    }

    /**
     * Unlike getMDG, nothing is generated here; the value exists only after setMUG has stored it.
     */
    public String getMUG() {
        // Read from SharedPreference
        return ModuleUtilities.getStringValueFromSharedPreferences(mAppContext, "MUG", "RegistrationPrefs");
    }

    public void setMUG(final String MUG) {
        SharedPreferences sharedPref = mAppContext.getSharedPreferences("RegistrationPrefs",Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        sharedPrefEditor.putString("MUG", MUG);
        // commit writes to disk synchronously before returning; its boolean result is ignored.
        sharedPrefEditor.commit();
    }

    // Register the device with the back office.
    public void registerDeviceToMCDBackOffice(final boolean runAsyncTask) {
        // True runs the request on an AsyncTask and returns at once; false performs the network
        // I/O on the calling thread.
        if (runAsyncTask) {
            // The three null arguments become the unused params of doInBackground.
            new RegisterDeviceTask().execute(null, null, null);
        } else {
            doRegisterDeviceToMCDBackOffice();
        }
    }

    // Register device to MCD.
    private void doRegisterDeviceToMCDBackOffice() {
        // Get the back office credentials.
        BackOfficeCredentials backOfficeCredentials = getBackOfficeCredentials();
        // Create a content values object to hold the infos for the header.
        ContentValues headersCV = new ContentValues();

        // Declares that the JSON body built below is sent and a JSON reply is accepted.
        headersCV.put("Accept", "application/json");
        headersCV.put("Content-type",  "application/json; charset=utf-8");

        try {
            // Nested object identifying the app by its back-office package id.
            JSONObject application = new JSONObject();
            application.put("type", "Application");
            application.put("packageId", backOfficeCredentials.backOfficePackageId);

            JSONObject platformType = new JSONObject();
            platformType.put("name", "Android");

            // Resulting body looks like
            // {"allowPush":true,"deviceId":token,"deviceUDID":model,"oSVersion":release,"platformType":{"name":"Android"},"application":{...},"compileMode":mode}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("allowPush", true);
            String gcmToken = AppConfigDataPrefs.getInstance(mAppContext).getGcmToken();
            // Logs only whether a push token exists, never the token itself.
            DebugLog.d("Register MCD: hasGcmToken=" + !TextUtils.isEmpty(gcmToken));
            // deviceId is left out of the body entirely when no push token is stored.
            if (!TextUtils.isEmpty(gcmToken))
                jsonObject.put("deviceId", gcmToken);
            // Sends the model string from Build.MODEL as deviceUDID and the Android release string
            // as oSVersion.
            jsonObject.put("deviceUDID", Build.MODEL);
            jsonObject.put("oSVersion", Build.VERSION.RELEASE);
            jsonObject.put("platformType", platformType);
            jsonObject.put("application", application);
            jsonObject.put("compileMode", backOfficeCredentials.compileMode);

            // Post the registration request.
            HttpURLConnection httpURLConnection = HttpUtils.getUrlConnection(mAppContext,
                    "POST", backOfficeCredentials.backOfficeGCMRegistrationURL, null,
                    headersCV, false, null, null, false, jsonObject, false);

            // A null connection means HttpUtils could not open the request; the failure is only
            // logged.
            if(httpURLConnection != null) {
                try {
                    // getResponseCode sends the request and reads the status line, and that status
                    // is only logged.
                    DebugLog.d("Register device to MCD: respondCode="+httpURLConnection.getResponseCode());
                    // For an error status HttpURLConnection throws IOException here, which the
                    // outer catch logs; on success the body is closed without being read.
                    InputStream inputStream = httpURLConnection.getInputStream();
                    if(inputStream == null) {
                        DebugLog.d("Can't get input stream from respond. Registration failed maybe");
                    } else {
                        inputStream.close();
                    }
                } finally {
                    // Runs in finally so the connection is released even when reading the response
                    // throws.
                    httpURLConnection.disconnect();
                }
            }
            else {
                DebugLog.d("URL connection error");
            }

        } catch(JSONException e) {
            // Both failure kinds are logged and swallowed, so callers get no signal that
            // registration failed.
            DebugLog.e(e);
        } catch (IOException e) {
            DebugLog.e(e);
        }
    }


    /**
     * False when the config has no such feature block; otherwise its enabled flag.
     */
    public  boolean isGimbalEnabledInApp(){
        ConfigJsonGimbalData data = getConfigJsonGimbalData();
        if (data != null)
            return data.mEnabled;
        else
            return false;
    }

    public String getGimbalApiKey(){
        ConfigJsonGimbalData data = getConfigJsonGimbalData();
        if (data != null)
            return data.mGimbalApiKey;
        else
            return null;
    }

    /**
     * True only when the block exists and its opt-in URL is non-empty.
     */
    public boolean isUsingGimbalCustomOptIn() {
        ConfigJsonGimbalData data = getConfigJsonGimbalData();
        if (data != null) {
            if (TextUtils.isEmpty(data.mOptInUrl))
                return false;
            else
                return true;
        } else
            return false;
    }

    /**
     * Follows config and feature block without null checks, so a stored config with a feature
     * block is required.
     */
    public ConfigJsonGimbalData getConfigJsonGimbalData (){
        return mAppConfigDataPrefs.getAppConfigDataFromPrefs().appFeaturesConfigData.mGimbalConfig;
    }


    /**
     * Return if we support Cell Force in this app.
     */
    public  boolean isCellforceEnabledInApp(){
        // Needs a valid back-office package id first; only then is the feature block's enabled
        // flag consulted.
        BackOfficeCredentials backOfficeCredentials = getBackOfficeCredentials();
        if (backOfficeCredentials != null){
            if (AppUtility.isValidString(backOfficeCredentials.backOfficePackageId)) {

                ConfigJsonCellforceData data = getCellforceConfigData();
                if (data != null)
                    return data.mEnabled;
            }
        }
        return false;
    }

    /**
     * Get the cell force configuration data.
     */
    public ConfigJsonCellforceData getCellforceConfigData () {
        return mAppConfigDataPrefs.getAppConfigDataFromPrefs().appFeaturesConfigData.mCellforceConfig;
    }


    /**
     * Return if we support Jumio fast fill in this app.
     */
    public  boolean isJumioFastFillEnabledInApp(){
        // Reads the stored config twice; false when the fast fill block is absent.
        if (mAppConfigDataPrefs.getAppConfigDataFromPrefs().appFeaturesConfigData.mFastFillConfig != null)
            return mAppConfigDataPrefs.getAppConfigDataFromPrefs().appFeaturesConfigData.mFastFillConfig.mEnabled;
        else
            return false;
    }

    // Support routines:

    // Async task to register the device with the back office.
    private class RegisterDeviceTask extends AsyncTask<String, Void, String> {
        /**
         * Runs the registration on the task's worker thread; there is no onPostExecute, so the
         * null result is dropped.
         */
        protected String doInBackground(String... params) {
            doRegisterDeviceToMCDBackOffice();
            return null;
        }
    }

    /**
     * Concatenates the fixed prefix with the generated device id, hashes the string with a null
     * salt, stores the hash under MDG and returns it.
     */
    private String generateAndSaveMDG() {
        DebugLog.method(7);

        // Generate an MDG from the prefix and the device id
        String prefix = "tallatra-android";
        String deviceId = AppUtility.generateDeviceId(mAppContext);
        String str = prefix + deviceId;
        String salt = null;  // create salt if you wish
        String MDG = AppUtility.generateHash(str, salt);

        // Save to SharedPreference
        SharedPreferences sharedPref = mAppContext.getSharedPreferences("RegistrationPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();

        // The generated value is logged only in debug mode.
        if (DebugLog.isInDebugMode())
            DebugLog.d("MDG", MDG);
        sharedPrefEditor.putString("MDG", MDG);
        // apply updates the in-memory preferences at once and writes to disk in the background,
        // unlike the synchronous commit in setMUG.
        sharedPrefEditor.apply();

        return MDG;
    }

    /**
     * Returns the cached list itself, so changes by callers alter the shared data; null before the
     * lists are loaded.
     */
    public ArrayList<String> getCityList() {
        return mPlaceCredentials != null ? mPlaceCredentials.mCityList : null;
    }

    /**
     * Same rule as getCityList: the cached list itself, or null before loading.
     */
    public ArrayList<String> getZipList() {
        return mPlaceCredentials != null ? mPlaceCredentials.mZipList : null;
    }

    public class PlaceAutoCompleteCredentials {
        public ArrayList<String> mCityList;
        public ArrayList<String> mZipList;

        /**
         * Runs both queries at construction, on whichever thread doCopyLocationsDb runs, passing
         * null as the match argument.
         */
        public PlaceAutoCompleteCredentials () {
            LocationsDbOpenHelper locationsDb = new LocationsDbOpenHelper(mAppContext);
            mCityList = locationsDb.matchCities(null);
            mZipList  = locationsDb.matchZipcodes(null);
        }
    }


    // Copy the locations database to the app data directory if it does not exist.
    public void copyLocationsDbIfNotExist(final boolean runAsyncTask) {
        // The constructor passes true; false copies and loads on the calling thread.
        if(runAsyncTask) {
            new CopyLocationsDbTask().execute();
        } else {
            doCopyLocationsDb();
        }
    }
    private class CopyLocationsDbTask extends AsyncTask<String, Void, String> {
        protected String doInBackground(String... arg0) {
            return doCopyLocationsDb();
        }
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }
    /**
     * Returns "OK" when the file already existed or the copy succeeded; when the copy throws, the
     * exception message is returned and the lists are not built, so a later call retries the copy.
     */
    private String doCopyLocationsDb() {
        String result = "OK";
        if (!DatabaseUtilities.doesDatabaseExist(mAppContext, "locations.sqlite")) {
            try {
                DatabaseUtilities.copyDatabaseToAppData(mAppContext, "locations.sqlite");
            } catch (IOException ioe) {
                result = ioe.getMessage();
                DebugLog.e(ioe);
            }
        }
        // The null check builds the place lists at most once, however many times the copy
        // succeeds.
        if(result.equals("OK") && mPlaceCredentials == null) {
            mPlaceCredentials = new PlaceAutoCompleteCredentials();
        }
        return result;
    }

    /**
     * Delegates to the lazily cached lookup in HomeModuleIds.
     */
    public String getHomeScreenModuleId() {
        return mHomeModuleIds.getHomeModuleId();
    }
    private class HomeModuleIds {
        private String mHomeModuleId;
        public String getHomeModuleId() {
            // Priority is the first tab id, then the flyout default module when hasFlyout is set,
            // then the first module id; with no tabs and hasFlyout true, the flyout default wins
            // even if modules exist. A null result is not cached, so the lookup repeats on every
            // call.
            if(mHomeModuleId == null) {
                AndroidAppConfigJsonData androidAppConfigJsonData = mAppConfigDataPrefs.getAppConfigDataFromPrefs();
                if (androidAppConfigJsonData != null) {
                    if (androidAppConfigJsonData.tabsConfigData != null && androidAppConfigJsonData.tabsConfigData.length > 0) {
                        mHomeModuleId = androidAppConfigJsonData.tabsConfigData[0].id;
                    } else if (androidAppConfigJsonData.applicationConfigData.configData != null && androidAppConfigJsonData.applicationConfigData.configData.hasFlyout) {
                        mHomeModuleId = androidAppConfigJsonData.applicationConfigData.configData.flyoutDefaultModuleID;
                    } else if (androidAppConfigJsonData.modulesConfigData != null && androidAppConfigJsonData.modulesConfigData.length > 0) {
                        mHomeModuleId = androidAppConfigJsonData.modulesConfigData[0].id;
                    }
                }
            }
            // Logs on every call, including calls answered from the cache.
            DebugLog.d("mHomeModuleId="+mHomeModuleId);
            return mHomeModuleId;
        }
    }
}
