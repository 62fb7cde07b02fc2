package com.lormeno.mobileapp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;

/**
 * Runs the app in its host (not a test; surefire's default includes leave it out):
 *
 *     mvn -q test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false -Dsteps="tap:Done;tap:Menu list;back"
 *
 * Starts the back-office stand-in (unless one already listens on its port) and the app, then
 * performs the steps, separated by ';':
 *   tap:TEXT           taps the view showing TEXT (or with TEXT as its content description)
 *   type:FIELD=VALUE   types VALUE into the field with hint FIELD (or the one after the label FIELD)
 *   menu:TITLE         picks the options-menu item TITLE
 *   up                 taps the toolbar's navigation button (flyout menu icon or back arrow)
 *   back               presses the back key
 *   deny               the next permission prompt is answered "deny" (the others "allow")
 *   location:LAT,LNG   the device's location fix moves to LAT,LNG
 * After the start and after each step it prints the title, the texts on screen, the menu, a toast
 * and the app's logged errors, and writes target/screens/NN-STEP.png. -Dlog=true prints the app's
 * whole log (its debug log on) as it runs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner
{
    private static final String SCREENS = "target/screens";

    @Test
    public void run() throws Exception
    {
        if (Boolean.getBoolean("log"))
        {
            ShadowLog.stream = System.out;
            DebugLog.setInDebugMode(true);
        }
        File screens = new File(SCREENS);
        File[] old = screens.listFiles();
        for (int i = 0; old != null && i < old.length; i++)
        {
            old[i].delete();
        }
        AppHost host = new AppHost();
        host.startServer();
        try
        {
            host.start();
            show(host, 0, "start");
            String steps = System.getProperty("steps", "").trim();
            int n = 0;
            for (String step : steps.isEmpty() ? new String[0] : steps.split(";"))
            {
                step = step.trim();
                n++;
                System.out.println("step " + n + ": " + step);
                String arg = step.contains(":") ? step.substring(step.indexOf(':') + 1) : "";
                if (step.startsWith("tap:"))
                {
                    host.tap(arg);
                }
                else if (step.startsWith("type:") && arg.contains("="))
                {
                    host.type(arg.substring(0, arg.indexOf('=')), arg.substring(arg.indexOf('=') + 1));
                }
                else if (step.startsWith("menu:"))
                {
                    host.menu(arg);
                }
                else if (step.equals("up"))
                {
                    host.up();
                }
                else if (step.equals("back"))
                {
                    host.back();
                }
                else if (step.startsWith("location:") && arg.contains(","))
                {
                    host.setLocation(Double.parseDouble(arg.split(",")[0]), Double.parseDouble(arg.split(",")[1]));
                }
                else if (step.equals("deny"))
                {
                    host.denyNextPermissionPrompt();
                }
                else
                {
                    throw new IllegalArgumentException("unknown step: " + step);
                }
                show(host, n, step);
                if (host.top() == null)
                {
                    break;
                }
            }
        }
        finally
        {
            host.shutDown();
            host.stopServer();
        }
    }

    private static void show(AppHost host, int n, String step) throws Exception
    {
        System.out.println("== " + n + " " + step + " ==");
        if (host.top() == null)
        {
            System.out.println("(the app has finished)");
            return;
        }
        System.out.println("screen: " + host.top().getClass().getSimpleName() + ", title: " + host.title());
        for (String text : host.texts())
        {
            System.out.println("  " + text);
        }
        System.out.println("menu: " + host.menuTitles());
        String toast = host.newToast();
        if (toast != null)
        {
            System.out.println("toast: " + toast);
        }
        for (String error : host.newErrors())
        {
            System.out.println("log: " + error);
        }
        String name = String.format("%02d-%s.png", n, step.replaceAll("[^A-Za-z0-9]+", "_"));
        System.out.println("screenshot: " + host.screenshot(new File(SCREENS, name)));
    }
}
