/*
 * Fills in and submits the registration module through the app UI, then checks what the local
 * server stored for it and what the app kept. The server files each registration in a folder named
 * after its GUID. The test takes that folder name as the GUID and expects it as the app's MUG in
 * SmartApplication.sAppCredentials and as the guid of the single row in the module's
 * ListDataTable.
 */
package com.lormeno.mobileapp.modules.registration;

import android.app.Activity;
import android.content.ContentValues;

import com.lormeno.mobileapp.AppHost;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.database.tables.ListDataTable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Registration: the user's details go to the back office, whose GUID becomes the app's MUG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RegistrationTest
{
    private final AppHost mHost = new AppHost();

    @Before
    public void start() throws Exception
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
    public void theRegistrationIsSentStoredAndItsGuidBecomesTheMug() throws Exception
    {
        // The started activity serves as the Context for opening the module's table at the end.
        Activity activity = mHost.start();
        // Done dismisses the instructions shown at the first start.
        mHost.tap("Done");
        mHost.tap("Registration");
        // Before anything is entered, the module's menu offers only Edit and Cancel, in that
        // order.
        assertEquals(Arrays.asList("Edit", "Cancel"), mHost.menuTitles());

        mHost.menu("Edit");
        mHost.type("First name", "Anna");
        mHost.type("Last name", "Berg");
        mHost.type("Email", "anna@example.com");
        // Submit is a menu item of the edit form opened by Edit.
        mHost.menu("Submit");

        assertEquals("Saved", mHost.newToast());
        // After saving, the screen shows the entered details.
        assertTrue(mHost.texts().toString(), mHost.texts().containsAll(Arrays.asList("Anna", "Berg", "anna@example.com")));
        File[] posted = mHost.serverDir().resolve("posts/register").toFile().listFiles();
        assertEquals(1, posted.length);
        // The stored folder's name is the GUID the server gave this registration.
        String guid = posted[0].getName();
        JSONObject fields = new JSONObject(new String(Files.readAllBytes(new File(posted[0], "fields.json").toPath()), StandardCharsets.UTF_8))
                .getJSONObject("fields");
        // The server keeps fields under its own keys, such as FirstName for the First name field.
        assertEquals("Anna", fields.getString("FirstName"));

        // The app takes the server's GUID as its MUG.
        assertEquals(guid, SmartApplication.sAppCredentials.getMUG());
        ArrayList<ContentValues> rows = new ListDataTable(activity, "5002").getContentValues(null, null, null, null);
        // The app keeps exactly one registration row, carrying the server's GUID and the typed
        // email.
        assertEquals(1, rows.size());
        assertEquals(guid, rows.get(0).getAsString("guid"));
        assertEquals("anna@example.com", rows.get(0).getAsString("Email"));
    }
}
