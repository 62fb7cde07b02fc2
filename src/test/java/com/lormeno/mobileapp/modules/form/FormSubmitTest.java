/*
 * Fills in the contact form through the app UI and checks the files the local server writes for
 * each submission. The first Submit, with only one field filled in, must produce the app's
 * fill-all-fields toast and leave no posts folder on the server. The second, with both fields
 * filled in, must produce the thank-you toast and exactly one stored submission, whose fields.json
 * holds the typed values.
 */
package com.lormeno.mobileapp.modules.form;

import android.app.Activity;

import com.lormeno.mobileapp.AppHost;
import com.lormeno.mobileapp.R;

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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** The contact form (EmailSubmitForm): its fields are required, and a submitted form is stored by the back office. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FormSubmitTest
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
    public void anIncompleteFormIsNotSentAFilledOneIsStoredAndThanked() throws Exception
    {
        // The started activity is kept so that the expected toast can be read from the app's own
        // string resources.
        Activity activity = mHost.start();
        // Done dismisses the instructions shown at the first start.
        mHost.tap("Done");
        mHost.tap("Contact form");
        mHost.type("Your name", "Bob");
        mHost.menu("Submit");

        assertEquals(activity.getString(R.string.Please_fill_all_fields), mHost.newToast());
        File posts = mHost.serverDir().resolve("posts/forms/contact").toFile();
        // With no folder under posts/forms/contact, the incomplete form never reached the server.
        assertFalse(posts.exists());

        mHost.type("Your message", "Hello there");
        mHost.menu("Submit");

        assertEquals("Thank you, your message was sent.", mHost.newToast());
        File[] posted = posts.listFiles();
        // Exactly one entry is expected, so a refused first Submit that still got through would
        // fail here.
        assertEquals(1, posted.length);
        JSONObject fields = new JSONObject(new String(Files.readAllBytes(new File(posted[0], "fields.json").toPath()), StandardCharsets.UTF_8))
                .getJSONObject("fields");
        assertEquals("Bob", fields.getString("Name"));
        assertEquals("Hello there", fields.getString("Message"));
    }
}
