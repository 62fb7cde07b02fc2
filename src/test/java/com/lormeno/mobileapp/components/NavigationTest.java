/*
 * Walks the navigation between modules through AppHost. In the default config, the flyout drawer
 * lists the served menu and opens modules from it. With hasFlyout turned off by an edited config,
 * bottom tabs take over. Each test checks, through LaunchedModules, where a module was launched
 * from, and checks how up and back behave. That behaviour depends on the origin: a flyout launch
 * keeps the drawer toggle, while a launch from home shows a back arrow.
 */
package com.lormeno.mobileapp.components;

import android.app.Activity;
import android.support.design.widget.BottomNavigationView;
import android.view.View;

import com.lormeno.mobileapp.AppHost;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The ways between modules: the flyout (the app config's layout), the bottom tabs (the other one), up and back. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class NavigationTest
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
    public void theFlyoutListsTheServedMenuAndOpensItsModules()
    {
        Activity activity = mHost.start();
        mHost.tap("Done");

        // On the first screen, up opens the drawer, and its rows then appear among the visible
        // texts.
        mHost.up();
        // The rows of the served flyout config (config/2006.json).
        assertTrue(mHost.texts().containsAll(java.util.Arrays.asList("Home", "Menu list", "Settings")));
        mHost.tap("Menu list");

        assertEquals("Menu list", mHost.title());
        // LaunchedModules is a singleton keyed by module id, and it records the flyout as the
        // place menulist was launched from.
        assertEquals(LaunchedModules.FROM_FLYOUT, LaunchedModules.getInstance().getModuleLaunchedFrom("menulist"));
        // A module opened from the flyout keeps the flyout's icon, which opens the drawer again;
        // back only closes an open drawer.
        SmartModuleActivity smartActivity = (SmartModuleActivity) activity;
        assertTrue(smartActivity.getFlyoutMenu().isDrawerIndicatorEnabled());
        mHost.up();
        // With the drawer open after up, back closes it and leaves Menu list on screen.
        mHost.back();
        assertFalse(smartActivity.getFlyoutMenu().isDrawerOpen());
        assertEquals("Menu list", mHost.title());
        mHost.up();
        mHost.tap("Home");
        assertEquals("Home", mHost.title());

        // A module opened from the home screen shows the back arrow, which goes back.
        mHost.tap("Menu list");
        // When the same module is opened from Home, the drawer indicator is off, so up returns to
        // Home instead of opening the drawer.
        assertFalse(smartActivity.getFlyoutMenu().isDrawerIndicatorEnabled());
        mHost.up();
        assertEquals("Home", mHost.title());
    }

    @Test
    @Config(application = AppHost.EditedConfigApp.class)
    public void withoutAFlyoutTheTabsOpenTheirModulesAndBackGoesToTheFirstTab()
    {
        // The config is edited before start, so the app launches without a flyout.
        AppHost.editConfig("{application: {configuration: {hasFlyout: false}}}");
        Activity activity = mHost.start();
        mHost.tap("Done");

        BottomNavigationView tabs = (BottomNavigationView) activity.findViewById(R.id.bottom_nav_view);
        assertEquals(View.VISIBLE, tabs.getVisibility());
        // Without a flyout, no drawer layout is present.
        assertNull(activity.findViewById(R.id.module_drawer_layout));
        // The Lists tab opens the menulist module.
        mHost.tap("Lists");

        assertEquals("Menu list", mHost.title());
        assertEquals(LaunchedModules.FROM_BOTTOM_NAV, LaunchedModules.getInstance().getModuleLaunchedFrom("menulist"));
        // Back from a tab's module returns to Home, the first tab, and a second back finishes the
        // activity.
        mHost.back();
        assertEquals("Home", mHost.title());
        mHost.back();
        assertTrue(activity.isFinishing());
    }
}
