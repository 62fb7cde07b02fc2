/*
 * Follows one web applet from its first open to a reopen against the local server. Opening it must
 * leave the unpacked applet, with its customization JSON, under the app's files directory, and
 * must load its index page from there into the WebView. The test then acts as the page's script
 * through the MOST JavaScript interface: it sends a toast call, follows an sms link and sets a
 * back behavior that turns the first back into a script URL. Reopening must not fetch the zip
 * again, which is counted on the server's request log.
 */
package com.lormeno.mobileapp.modules.webapplet;

import android.app.Activity;
import android.webkit.WebView;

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
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web applet: its zip comes from the back office once per version, and its page steers the back key through the MOST bridge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebAppletTest
{
    /**
     * The exact line the server logs for a successful zip fetch; counting these lines tells how
     * many downloads happened.
     */
    private static final String ZIP_REQUEST = "GET /applets/applet_5005.zip -> 200";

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
    public void theAppletIsUnpackedWithItsCustomizationsShownAndItsPageDecidesWhatBackDoes() throws Exception
    {
        Activity activity = mHost.start();
        mHost.tap("Done");
        mHost.tap("Web applet");

        // The applet unpacks into its id's folder under applets in the app's private files
        // directory.
        File applet = new File(activity.getFilesDir(), "applets/5005");
        assertTrue(new File(applet, "index.html").isFile());
        assertEquals("Hello from the web applet", new JSONObject(new String(Files.readAllBytes(new File(applet, "mostCustomizations.json").toPath()),
                StandardCharsets.UTF_8)).getString("greeting"));
        WebView webView = activity.findViewById(R.id.generic_webpage);
        assertEquals("file:///" + applet.getAbsolutePath() + "/index.html", shadowOf(webView).getLastLoadedUrl());

        // what the applet's script calls
        WebAppletInterface most = (WebAppletInterface) shadowOf(webView).getJavascriptInterface("MOST");
        most.showToast("Hello from the web applet");
        assertEquals("Hello from the web applet", mHost.newToast());
        // an sms link in the page goes to the messaging app
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "sms:5551234?body=Hi%20there");
        // Lets the posted work run so that the outgoing intent gets recorded.
        mHost.settle();
        // The sms: scheme becomes smsto:, and the URL-decoded body query becomes the sms_body
        // extra: Hi%20there gives Hi there.
        assertEquals("smsto:5551234", mHost.outsideIntents().get(0).getDataString());
        assertEquals("Hi there", mHost.outsideIntents().get(0).getStringExtra("sms_body"));
        // The first argument is the URL the next back loads; with the second set to false, that
        // back stays in the applet, as the title check below shows.
        most.setBackBehavior("javascript:showMenu()", "false");
        mHost.back();
        assertEquals("javascript:showMenu()", shadowOf(webView).getLastLoadedUrl());
        assertEquals("Web applet", mHost.title());
        // A second back leaves the applet for Home.
        mHost.back();
        assertEquals("Home", mHost.title());

        // The version it has is the back office's: no new download.
        mHost.tap("Web applet");
        // Exactly one successful zip request over both opens.
        assertEquals(1, mHost.serverLog().stream().filter(ZIP_REQUEST::equals).count());
        assertTrue(new File(applet, "index.html").isFile());
    }
}
