/*
 * Checks two start-up decisions, each on a fresh app against the local server, which the app is
 * shut down before stopping. The offline test starts once online so that the first start downloads
 * the menu, then removes the active network and starts again. It expects the no-network message,
 * then Home after OK, with the earlier menu still there. The registration test edits the config to
 * require registration and checks that the first module chosen is registration. It then writes a
 * user's row into the registration table and starts again, expecting Home and that row's guid as
 * the app's credential.
 */
package com.lormeno.mobileapp.modules.splash;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;

import com.lormeno.mobileapp.AppHost;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the splash screen decides before the first module: offline start, registration. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SplashScreenTest
{
    private final AppHost mHost = new AppHost();

    @Before
    public void startServer() throws Exception
    {
        mHost.startServer();
    }

    @After
    public void stop() throws Exception
    {
        mHost.shutDown();
        mHost.stopServer();
    }

    @Test
    public void offlineTheAppSaysSoAndStartsWithWhatItHas()
    {
        mHost.start();
        mHost.tap("Done");
        mHost.back();

        Context app = RuntimeEnvironment.getApplication();
        // With no active network info, the next start sees no connection.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        mHost.start();

        // The expected text comes from the string resource, so the check follows the message's
        // wording and locale.
        assertTrue(mHost.texts().contains(app.getString(com.lormeno.mobileapp.R.string.no_network_connection)));
        mHost.tap("OK");
        assertEquals("Home", mHost.title());
        // The flyout menu downloaded on the first start.
        mHost.up();
        assertTrue(mHost.texts().contains("Menu list"));
    }

    @Test
    @Config(application = AppHost.EditedConfigApp.class)
    public void registrationRequiredOpensRegistrationUntilTheDeviceIsRegistered()
    {
        // Edited before the start, so that this start already sees registration as required.
        AppHost.editConfig("{application: {configuration: {RegistrationRequired: 1}}}");
        mHost.start();

        // The module the splash chose is kept in the app config preferences, and its id tells
        // which one it is.
        assertEquals("registration", AppConfigDataPrefs.getInstance(RuntimeEnvironment.getApplication()).getModuleDataFromSharedPrefs().id);

        // The row inserted into this table is what the next start reads as a registration; its
        // guid becomes the credential checked at the end.
        ListDataTable registration = new ListDataTable(RuntimeEnvironment.getApplication(), "5002");
        registration.createTableIfNotExists(new ArrayList<String>());
        ContentValues row = new ContentValues();
        row.put("guid", "user-guid-1");
        registration.insertContentsToDataTable(new ArrayList<>(Collections.singletonList(row)), true, false);
        mHost.start();
        // Done dismisses the instructions screen before the title is checked.
        mHost.tap("Done");

        assertEquals("Home", mHost.title());
        // The guid written to the table is what getMUG now returns.
        assertEquals("user-guid-1", SmartApplication.sAppCredentials.getMUG());
    }
}
