/*
 * Checks that, after initSmartApplication loads the raw app config, the lookups in
 * AppConfigUtility and SmartApplication return what that JSON holds for its first module, its
 * flyout flag and the app name.
 */
package com.lormeno.mobileapp;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.utilities.AppConfigUtility;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SmartApplicationTest
{
    @Test
    public void theAppConfigItStoresIsWhatTheLookupsReadBack() throws Exception
    {
        SmartApplication app = (SmartApplication) RuntimeEnvironment.getApplication();
        // Set up by onCreate, before any activity exists.
        assertNotNull(SmartApplication.sAppCredentials);

        // The name passed here is the one that getAppName must return below.
        app.initSmartApplication("SmartApp", R.mipmap.icon, 1.78, R.raw.android_app_config);

        JSONObject raw = new JSONObject(new Scanner(app.getResources().openRawResource(R.raw.android_app_config), "UTF-8").useDelimiter("\\A").next());
        // The first module serves as the sample, so the config must have at least one module, or
        // getJSONObject throws.
        JSONObject firstModule = raw.getJSONArray("modules").getJSONObject(0);
        ConfigJsonModuleData module = AppConfigUtility.getModuleConfigByModuleId(app, firstModule.getString("id"));
        assertEquals(firstModule.getString("mboid"), module.mboId);
        assertEquals(firstModule.getString("dataType"), module.dataType);
        // optBoolean gives false when hasFlyout is missing, so a config without the key expects no
        // flyout menu.
        assertEquals(raw.getJSONObject("application").getJSONObject("configuration").optBoolean("hasFlyout"),
                AppConfigUtility.hasFlyoutMenu(app));
        assertEquals("SmartApp", SmartApplication.getAppName());
    }
}
