/*
 * Tests the web page module. The test opens the configured page, uses the Refresh and Back menu
 * items, and passes phone and mail links to the web view client as the web view would. It then
 * checks the outside intents: the mail link is wrapped in a chooser, and the phone link comes out
 * as a dial intent.
 */
package com.lormeno.mobileapp.modules.customtext;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;

import com.lormeno.mobileapp.AppHost;
import com.lormeno.mobileapp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page module (CustomText): the configured page with Back, Refresh and Forward; phone and mail links go to their apps. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class WebPageTest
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
    public void theConfiguredPageIsShownWithItsWebControlsAndItsLinksOpenOtherApps()
    {
        // The launched activity is kept to find the web view and read string resources.
        Activity activity = mHost.start();
        mHost.tap("Done");
        mHost.tap("Web page");

        WebView webView = activity.findViewById(R.id.generic_webpage);
        assertEquals("http://127.0.0.1:8765/pages/about.html", shadowOf(webView).getLastLoadedUrl());
        mHost.menu("Refresh");
        // Refresh reloads the current page exactly once; Back on a page with no history shows the
        // Cant_go_back toast instead.
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        mHost.menu("Back");
        assertEquals(activity.getString(R.string.Cant_go_back), mHost.newToast());

        // the page's links, as the web view hands them to the app (the phone one after the CALL_PHONE prompt, so last)
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:5551234");
        // true means the app handled the mail link itself instead of letting the web view load it.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:info@example.com"));
        mHost.settle();
        Intent dial = mHost.outsideIntents().get(1);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:5551234", dial.getDataString());
        // The mail intent sits inside a chooser, and its address is the first entry of the
        // EXTRA_EMAIL array.
        Intent mail = mHost.outsideIntents().get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }
}
