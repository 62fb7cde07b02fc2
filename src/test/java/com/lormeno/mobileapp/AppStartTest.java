package com.lormeno.mobileapp;

import android.support.v4.app.Fragment;

import com.lormeno.mobileapp.modules.lists.menulist.MenuListModule;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start as the README's command runs it: the app in its host, with the back-office stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStartTest
{
    /**
     * JUnit makes a new instance for each test method, so each test gets its own host.
     */
    private final AppHost mHost = new AppHost();

    @Before
    public void startServer() throws Exception
    {
        mHost.startServer();
    }

    @After
    public void stop() throws Exception
    {
        // The app is shut down before the server stops, and @After runs even when an assertion has
        // failed.
        mHost.shutDown();
        mHost.stopServer();
    }

    @Test
    public void theAppStartsToTheHomeScreenOfItsConfigAndAHomeScreenButtonOpensItsModule() throws Exception
    {
        SmartApplicationImpl activity = (SmartApplicationImpl) mHost.start();
        // The \A delimiter matches only at the start of input, so next() returns the whole
        // resource as one string.
        JSONObject config = new JSONObject(new Scanner(activity.getResources().openRawResource(R.raw.android_app_config), "UTF-8").useDelimiter("\\A").next());

        // On the first run the app's instructions cover the home screen until the user is done.
        mHost.tap("Done");

        assertEquals(module(config, config.getJSONObject("application").getJSONObject("configuration")
                .getString("flyoutDefaultModuleID")).getString("displayName"), mHost.title());
        List<String> homeTexts = AppHost.texts(activity.findViewById(R.id.view_content));
        JSONArray buttons = config.getJSONObject("views").getJSONObject("homeScreenView").getJSONArray("children");
        for (int i = 0; i < buttons.length(); i++)
        {
            // Only presence is checked, so the order of the texts and how many times each shows
            // don't matter.
            assertTrue(homeTexts.contains(buttons.getJSONObject(i).getJSONObject("base").getString("displayText")));
        }

        // The menu list module's config comes from the stand-in.
        JSONObject menuList = module(config, "menulist");
        mHost.tap(menuList.getString("displayName"));

        assertEquals(menuList.getString("displayName"), mHost.title());
        Fragment module = activity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
        assertTrue(String.valueOf(module), module instanceof MenuListModule);
        // The path is relative to the working directory, for example
        // stubs/server/data/config/<mboid>.json.
        String served = new String(Files.readAllBytes(Paths.get("stubs/server/data/config", menuList.getString("mboid") + ".json")), StandardCharsets.UTF_8);
        assertEquals(new JSONObject(served).toString(),
                ModuleConfigJsonPrefs.getInstance(activity).getModuleConfigJsonObject(menuList.getString("mboid")).toString());
        assertTrue(AppHost.texts(activity.findViewById(R.id.view_content)).size() > 0);
    }

    /**
     * Returns the first module whose id matches; if none matches, the AssertionError fails the
     * test and names the missing id.
     */
    private static JSONObject module(JSONObject config, String id) throws Exception
    {
        JSONArray modules = config.getJSONArray("modules");
        for (int i = 0; i < modules.length(); i++)
        {
            if (id.equals(modules.getJSONObject(i).getString("id")))
            {
                return modules.getJSONObject(i);
            }
        }
        throw new AssertionError("no module " + id);
    }
}
