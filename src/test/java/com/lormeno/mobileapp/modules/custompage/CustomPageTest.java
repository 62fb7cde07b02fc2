/*
 * Tests the custom page module. Setup starts the server, launches the app, taps Done and opens
 * Custom page, so each test begins on that page. find() returns the n-th visible view of a type
 * from AppHost.visibleViews. The carousel test waits in real time for the pager to move by itself,
 * then taps the first text of the page that is showing and checks that the offers screen opens on
 * that offer.
 */
package com.lormeno.mobileapp.modules.custompage;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;

import com.lormeno.mobileapp.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The custom page module: the detail view of its content (config and XML on the stand-in), with a
 * web link and a carousel of the offers module that pages by itself and opens the tapped offer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CustomPageTest
{
    private final AppHost mHost = new AppHost();

    @Before
    public void startAppOnCustomPage() throws Exception
    {
        mHost.startServer();
        mHost.start();
        mHost.tap("Done");
        mHost.tap("Custom page");
    }

    @After
    public void stop() throws Exception
    {
        mHost.shutDown();
        mHost.stopServer();
    }

    @Test
    public void thePageShowsItsContentAndItsCarouselPagesThroughTheOffersAndOpensTheTappedOne() throws Exception
    {
        assertEquals("Custom page", mHost.title());
        assertTrue(mHost.texts().containsAll(Arrays.asList("Welcome to the market", "Apples, 2 for 1", "Fresh bread at 7")));

        ViewPager carousel = (ViewPager) find(ViewPager.class, 0);
        int shown = carousel.getCurrentItem();
        // Real time has to pass for the carousel to advance by itself; after 3.5 seconds and a
        // settle, the current item must have changed.
        Thread.sleep(3500);
        mHost.settle();
        assertNotEquals(shown, carousel.getCurrentItem());

        String offer = null;
        // ViewPager lays its pages side by side, so the page on screen is the child whose left
        // edge equals the pager's scroll offset: with 720-pixel pages, item 1 has left 720 while
        // scrollX is 720. If no child matches, offer stays null.
        for (int i = 0; i < carousel.getChildCount(); i++)
        {
            View page = carousel.getChildAt(i);
            if (page.getLeft() == carousel.getScrollX())
            {
                offer = AppHost.texts(page).get(0);
            }
        }
        mHost.tap(offer);

        // Tapping the offer opens the Offers screen, and that screen must show the same text.
        assertEquals("Offers", mHost.title());
        List<String> texts = mHost.texts();
        assertTrue(texts.toString(), texts.contains(offer));
    }

    @Test
    public void theShareItemSharesTheContent()
    {
        mHost.menu("Share");

        // The share item is expected to be the last intent sent outside; it is a chooser whose
        // EXTRA_INTENT carries the page title as subject.
        Intent chooser = mHost.outsideIntents().get(mHost.outsideIntents().size() - 1);
        assertEquals("Welcome to the market", ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void theLinkButtonOpensTheContentsLinkInAWebView()
    {
        mHost.tap("Open the web site");

        // The link button loads the content's link into the first WebView on screen.
        assertEquals("http://127.0.0.1:8765/content/market.html", shadowOf((WebView) find(WebView.class, 0)).getLastLoadedUrl());
    }

    private View find(Class<?> type, int index)
    {
        int seen = 0;
        for (View view : mHost.visibleViews())
        {
            // seen only counts views of the wanted type, and it is compared before it is
            // incremented, so index 0 returns the first match, index 1 the second, and so on.
            if (type.isInstance(view) && seen++ == index)
            {
                return view;
            }
        }
        // Reached when fewer than index + 1 views of the type are visible.
        throw new AssertionError("no " + type.getSimpleName() + " on screen");
    }
}
