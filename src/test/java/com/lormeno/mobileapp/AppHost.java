package com.lormeno.mobileapp;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManagerGlobal;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.FileIOUtils;

import org.json.JSONException;
import org.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Android's part around the app, in Robolectric: starts SmartApplicationImpl as a launcher would,
 * runs the main looper, waits for the app's background work (intent services, AsyncTasks, loaders),
 * creates the services and activities the app starts (Robolectric only records them), answers
 * permission prompts, hands activity results back; and acts as the user (tap a text, type into a
 * field, pick a menu item, press back), shows what is on screen as text and as a PNG.
 * Used by AppRunner and by the tests. Also starts and stops the back-office stand-in.
 */
public class AppHost
{
    /** The port of the back-office stand-in; the app config's URLs name it (http://127.0.0.1:8765/). */
    public static final int SERVER_PORT = 8765;

    private static final long SETTLE_TIMEOUT_MS = 60000;
    private static final int QUIET_ROUNDS = 20;

    private final Application mApp = RuntimeEnvironment.getApplication();
    /** Own activities, bottom first; the last one is on top. */
    private final List<ActivityController<? extends Activity>> mActivities = new ArrayList<>();
    private final Map<Activity, Boolean> mStopped = new IdentityHashMap<>();
    /** For an activity started for a result: who asked and with which code. */
    private final Map<Activity, Object[]> mResultTo = new IdentityHashMap<>();
    private final Map<Class<?>, ServiceController<? extends Service>> mServices = new HashMap<>();
    private final Map<Class<?>, Integer> mLastStartId = new HashMap<>();
    private final Map<Object, Boolean> mAnswered = new IdentityHashMap<>();
    private final List<Intent> mOutsideIntents = new ArrayList<>();
    /** The activity that asked for the last outside activity's result, and its request code. */
    private Object[] mOutsideResultTo;
    private int mToastsSeen;
    private int mLogsSeen;
    private boolean mDenyNextPrompt;
    private Bitmap mFrame;

    private Process mServer;
    private Path mServerDir;
    private final List<String> mServerLog = Collections.synchronizedList(new ArrayList<String>());

    /** Set by editConfig: changes the app config that EditedConfigApp stores. */
    private static JSONObject sConfigEdit;

    /**
     * The app with another config: a test names it in @Config(application = AppHost.EditedConfigApp.class)
     * and calls editConfig before start(). Each time an activity stores the app config, this
     * stores it with the edit's values (deep-merged), before the activity lays out.
     */
    public static class EditedConfigApp extends SmartApplication
    {
        @Override
        public void initSmartApplication(String appName, int appIconResId, double deviceAspectRatio, int appCfgRawResId)
        {
            super.initSmartApplication(appName, appIconResId, deviceAspectRatio, appCfgRawResId);
            try
            {
                JSONObject config = new JSONObject(
                        FileIOUtils.readRawTextFile(this, appCfgRawResId));
                merge(config, sConfigEdit);
                AppConfigDataPrefs.getInstance(this).saveAppConfigJsonToPrefs(config.toString());
            }
            catch (JSONException | IOException e)
            {
                throw new IllegalStateException(e);
            }
        }

        private static void merge(JSONObject into, JSONObject edit) throws JSONException
        {
            for (Iterator<String> keys = edit == null ? null : edit.keys(); keys != null && keys.hasNext(); )
            {
                String key = keys.next();
                if (edit.get(key) instanceof JSONObject && into.opt(key) instanceof JSONObject)
                {
                    merge(into.getJSONObject(key), edit.getJSONObject(key));
                }
                else
                {
                    into.put(key, edit.get(key));
                }
            }
        }
    }

    /** The values (JSON text, merged into the app config) that EditedConfigApp stores; for this test only. */
    public static void editConfig(String json)
    {
        try
        {
            sConfigEdit = new JSONObject(json);
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException(e);
        }
    }

    //==================================================================================
    // the host
    //==================================================================================

    /** Starts the app from the launcher and waits until its start has settled. */
    public Activity start()
    {
        return start(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(mApp, SmartApplicationImpl.class));
    }

    /**
     * Starts the own activity that this intent reaches (a deep link, a notification's intent) as
     * Android would, over what the app shows already, and waits until its start has settled.
     */
    @SuppressWarnings("unchecked")
    public Activity start(Intent intent)
    {
        if (mActivities.isEmpty())
        {
            setUpPhone();
            install();
            // Frames come as the clock moves on (settle lets time pass), as a display's vsync does:
            // Robolectric's default moves the clock on to the next frame at once, and an animation
            // that repeats for ever (a view's, after its screen has gone) then keeps idle() from returning.
            ShadowChoreographer.setPaused(true);
        }
        Class<? extends Activity> activityClass = (Class<? extends Activity>) ownComponent(intent, false);
        if (activityClass == null)
        {
            throw new AssertionError("No activity of the app takes " + intent);
        }
        if (top() != null && !Boolean.TRUE.equals(mStopped.get(top())))
        {
            activityController(top()).pause().stop();
            mStopped.put(top(), true);
        }
        // The YouTube feed API that YouTubeModule names (retired) is reached at the stand-in.
        com.lormeno.mobileapp.modules.lists.socialmedia.YouTubeModule.UPLOAD_URL = "http://127.0.0.1:" + SERVER_PORT + "/feeds/api/users/";
        mActivities.add(Robolectric.buildActivity(activityClass, intent).setup());
        settle();
        return top();
    }

    /**
     * The device is a phone (it can make calls) with a mail app outside this one (like the dialer,
     * maps and browser, only recorded in outsideIntents when the app starts it).
     */
    private void setUpPhone()
    {
        ShadowPackageManager pm = shadowOf(mApp.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        ComponentName mail = new ComponentName("outside.mail", "outside.mail.ComposeActivity");
        pm.addActivityIfNotPresent(mail);
        IntentFilter mailto = new IntentFilter(Intent.ACTION_VIEW);
        mailto.addCategory(Intent.CATEGORY_DEFAULT);
        mailto.addDataScheme("mailto");
        pm.addIntentFilterForActivity(mail, mailto);
    }

    /**
     * What Android gives an installed app: the normal permissions its manifest asks for (granted at
     * install), and a bind to one of its own services binds that service, created as it would be
     * (Firebase Analytics checks both).
     */
    private void install()
    {
        shadowOf(mApp).grantPermissions(android.Manifest.permission.INTERNET,
                android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.ACCESS_WIFI_STATE);
        System.setProperty("robolectric.bindRealServices", "true");
    }

    /** The activity on top (the one the user sees and touches), null once the app has finished. */
    public Activity top()
    {
        return mActivities.isEmpty() ? null : mActivities.get(mActivities.size() - 1).get();
    }

    /** Intents the app sent outside itself (dialer, browser, maps, ...), oldest first. */
    public List<Intent> outsideIntents()
    {
        return mOutsideIntents;
    }

    /**
     * Answers the last activity outside the app that was started for a result (a camera, a
     * picker) as that app would: the result goes to the activity that asked for it.
     */
    public void answerOutside(int resultCode, Intent data)
    {
        if (mOutsideResultTo == null)
        {
            throw new AssertionError("No activity outside the app waits for an answer");
        }
        shadowOf((Activity) mOutsideResultTo[0]).callOnActivityResult((Integer) mOutsideResultTo[1], resultCode, data);
        mOutsideResultTo = null;
        settle();
    }

    /** The next permission prompt is answered "deny" (all others "allow"). */
    public void denyNextPermissionPrompt()
    {
        mDenyNextPrompt = true;
    }

    /** The device's location fix moves here, as its GPS would report it (the app's last known location). */
    public void setLocation(double latitude, double longitude)
    {
        android.location.Location location = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((android.location.LocationManager) mApp.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(location);
        settle();
    }

    /** The device's network goes off (as in flight mode) or comes back on (Wi-Fi), as the app's ConnectivityManager reports it. */
    public void setNetwork(boolean on)
    {
        shadowOf((ConnectivityManager) mApp.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(on
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
        settle();
    }

    /**
     * Time passes on the device until its next alarm is due (the main looper's clock moves on by
     * as much), and the alarms due by then go off as the device fires them: their PendingIntents
     * are sent, a repeating one is set again for its next time. The app then runs what they started.
     */
    public void fireAlarms()
    {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) mApp.getSystemService(android.content.Context.ALARM_SERVICE));
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        // (each alarm's time to go, taken before the wait: the wall clock of RTC alarms runs apart from the looper's)
        long[] toGo = new long[scheduled.size()];
        long wait = Long.MAX_VALUE;
        for (int i = 0; i < toGo.length; i++)
        {
            toGo[i] = scheduled.get(i).triggerAtTime - now(scheduled.get(i).type);
            wait = Math.min(wait, Math.max(toGo[i], 0));
        }
        if (toGo.length > 0)
        {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(wait));
        }
        for (int i = 0; i < toGo.length; i++)
        {
            if (toGo[i] <= wait)
            {
                alarms.fireAlarm(scheduled.get(i));
            }
        }
        settle();
    }

    /** The time an alarm of this type counts in: the wall clock (RTC) or the time since boot. */
    private static long now(int alarmType)
    {
        return alarmType == AlarmManager.RTC || alarmType == AlarmManager.RTC_WAKEUP ? System.currentTimeMillis() : SystemClock.elapsedRealtime();
    }

    /**
     * Runs the app until it has nothing left to do: main looper tasks and frames, the services and
     * activities it started, permission prompts, finished activities, and its background threads.
     */
    public void settle()
    {
        long end = System.currentTimeMillis() + SETTLE_TIMEOUT_MS;
        int quiet = 0;
        while (quiet < QUIET_ROUNDS && System.currentTimeMillis() < end)
        {
            boolean busy = !backgroundIdle();
            if (busy)
            {
                shadowOf(Looper.getMainLooper()).idle();
                sleep(5);
            }
            else
            {
                // Lets frames and delayed posts run, as time passes on a device, and draws a frame
                // (views that scroll or slide, such as a drawer, move on when they are drawn).
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                draw(new Canvas(frame()));
                sleep(2);
            }
            busy |= runStartedServices();
            busy |= runStartedActivities();
            busy |= answerPermissionPrompts();
            busy |= closeFinishedActivities();
            busy |= stopFinishedServices();
            busy |= !shadowOf(Looper.getMainLooper()).isIdle();
            quiet = busy ? 0 : quiet + 1;
        }
        if (quiet < QUIET_ROUNDS)
        {
            System.out.println("host: still busy after " + SETTLE_TIMEOUT_MS / 1000 + " s");
        }
    }

    /** Whether the app's background workers (intent services, AsyncTasks, loaders) are done. */
    private boolean backgroundIdle()
    {
        for (Map.Entry<Class<?>, ServiceController<? extends Service>> entry : mServices.entrySet())
        {
            Service service = entry.getValue().get();
            if (service instanceof IntentService
                    && shadowOf(service).getStopSelfId() != mLastStartId.get(entry.getKey()))
            {
                return false;
            }
        }
        return executorIdle(AsyncTask.THREAD_POOL_EXECUTOR)
                && executorIdle(staticField("android.support.v4.content.ModernAsyncTask", "THREAD_POOL_EXECUTOR"));
    }

    private static boolean executorIdle(Object executor)
    {
        if (!(executor instanceof ThreadPoolExecutor))
        {
            return true;
        }
        ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
        return pool.getActiveCount() == 0 && pool.getQueue().isEmpty();
    }

    private static Object staticField(String className, String fieldName)
    {
        try
        {
            Field field = Class.forName(className).getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(null);
        }
        catch (ReflectiveOperationException e)
        {
            return null;
        }
    }

    /** Creates each service the app started (one instance per class, as Android keeps) and hands it the intent. */
    @SuppressWarnings("unchecked")
    private boolean runStartedServices()
    {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedService()) != null)
        {
            ran = true;
            Class<? extends Service> serviceClass = (Class<? extends Service>) ownComponent(intent, true);
            if (serviceClass == null)
            {
                System.out.println("host: service outside the app, not run: " + intent);
                continue;
            }
            ServiceController<? extends Service> controller = mServices.get(serviceClass);
            if (controller == null)
            {
                controller = Robolectric.buildService(serviceClass, intent).create();
                mServices.put(serviceClass, controller);
                mLastStartId.put(serviceClass, 0);
            }
            int startId = mLastStartId.get(serviceClass) + 1;
            mLastStartId.put(serviceClass, startId);
            controller.withIntent(intent).startCommand(0, startId);
        }
        return ran;
    }

    /** Destroys the services that stopped themselves (an intent service: after its last intent) or were stopped. */
    private boolean stopFinishedServices()
    {
        boolean stopped = false;
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStoppedService()) != null)
        {
            Class<?> serviceClass = ownComponent(intent, true);
            ServiceController<? extends Service> controller = mServices.remove(serviceClass);
            if (controller != null)
            {
                controller.destroy();
                stopped = true;
            }
        }
        for (Class<?> serviceClass : new ArrayList<>(mServices.keySet()))
        {
            Service service = mServices.get(serviceClass).get();
            boolean done = service instanceof IntentService
                    ? shadowOf(service).getStopSelfId() == mLastStartId.get(serviceClass)
                    : shadowOf(service).isStoppedBySelf();
            if (done)
            {
                mServices.remove(serviceClass).destroy();
                stopped = true;
            }
        }
        return stopped;
    }

    /** Opens each own activity the app started over the one on top; others are only recorded. */
    @SuppressWarnings("unchecked")
    private boolean runStartedActivities()
    {
        boolean ran = false;
        Intent intent;
        while ((intent = shadowOf(mApp).getNextStartedActivity()) != null)
        {
            ran = true;
            Activity caller = top();
            Integer requestCode = null;
            if (caller != null)
            {
                ShadowActivity.IntentForResult forResult = shadowOf(caller).peekNextStartedActivityForResult();
                if (forResult != null && forResult.intent == intent)
                {
                    requestCode = shadowOf(caller).getNextStartedActivityForResult().requestCode;
                }
            }
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()))
            {
                // The platform's prompt: answered by answerPermissionPrompts.
                continue;
            }
            Class<? extends Activity> activityClass = (Class<? extends Activity>) ownComponent(intent, false);
            if (activityClass == null)
            {
                System.out.println("host: activity outside the app, not run: " + intent);
                mOutsideIntents.add(intent);
                mOutsideResultTo = requestCode == null ? null : new Object[]{caller, requestCode};
                continue;
            }
            if (caller != null)
            {
                activityController(caller).pause();
            }
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent).setup();
            if (requestCode != null)
            {
                mResultTo.put(controller.get(), new Object[]{caller, intent, requestCode});
            }
            if (caller != null && !isTranslucent(controller.get()))
            {
                activityController(caller).stop();
                mStopped.put(caller, true);
            }
            mActivities.add(controller);
        }
        return ran;
    }

    private static boolean isTranslucent(Activity activity)
    {
        TypedArray attrs = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        boolean translucent = attrs.getBoolean(0, false);
        attrs.recycle();
        return translucent;
    }

    /** The class of an own component the intent names or resolves to, null for anything outside the app. */
    private Class<?> ownComponent(Intent intent, boolean service)
    {
        ComponentName component = intent.getComponent();
        PackageManager pm = mApp.getPackageManager();
        try
        {
            if (component == null)
            {
                if (service)
                {
                    return null;
                }
                // As startActivity does: an implicit intent reaches only filters with the DEFAULT category.
                android.content.pm.ResolveInfo info = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
                if (info == null || info.activityInfo == null)
                {
                    return null;
                }
                component = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            }
            if (service)
            {
                pm.getServiceInfo(component, 0);
            }
            else
            {
                pm.getActivityInfo(component, 0);
            }
            return Class.forName(component.getClassName());
        }
        catch (PackageManager.NameNotFoundException | ClassNotFoundException e)
        {
            return null;
        }
    }

    /** Answers each new runtime-permission request as the user would: allow (or deny, once, when asked to). */
    private boolean answerPermissionPrompts()
    {
        boolean answered = false;
        for (ActivityController<? extends Activity> controller : new ArrayList<>(mActivities))
        {
            Activity activity = controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
            if (request == null || mAnswered.containsKey(request))
            {
                continue;
            }
            mAnswered.put(request, true);
            boolean allow = !mDenyNextPrompt;
            mDenyNextPrompt = false;
            System.out.println("host: permission prompt " + String.join(", ", request.requestedPermissions)
                    + " -> " + (allow ? "allow" : "deny"));
            int[] results = new int[request.requestedPermissions.length];
            for (int i = 0; i < results.length; i++)
            {
                results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            }
            if (allow)
            {
                shadowOf(mApp).grantPermissions(request.requestedPermissions);
            }
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
            answered = true;
        }
        return answered;
    }

    /** Closes finished activities, hands a result to the one that asked, and brings the next one back. */
    private boolean closeFinishedActivities()
    {
        boolean closed = false;
        for (int i = mActivities.size() - 1; i >= 0; i--)
        {
            ActivityController<? extends Activity> controller = mActivities.get(i);
            Activity activity = controller.get();
            if (!activity.isFinishing())
            {
                continue;
            }
            boolean wasTop = i == mActivities.size() - 1;
            mActivities.remove(i);
            if (!activity.isDestroyed())
            {
                if (!Boolean.TRUE.equals(mStopped.remove(activity)))
                {
                    controller.pause().stop();
                }
                controller.destroy();
            }
            Object[] resultTo = mResultTo.remove(activity);
            if (resultTo != null && mActivities.contains(activityController((Activity) resultTo[0])))
            {
                shadowOf((Activity) resultTo[0]).receiveResult((Intent) resultTo[1],
                        shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
            }
            Activity newTop = top();
            if (wasTop && newTop != null)
            {
                ActivityController<? extends Activity> topController = activityController(newTop);
                if (Boolean.TRUE.equals(mStopped.remove(newTop)))
                {
                    topController.restart();
                }
                topController.resume();
            }
            else if (newTop == null)
            {
                System.out.println("host: the app has finished");
            }
            closed = true;
        }
        return closed;
    }

    private ActivityController<? extends Activity> activityController(Activity activity)
    {
        for (ActivityController<? extends Activity> controller : mActivities)
        {
            if (controller.get() == activity)
            {
                return controller;
            }
        }
        return null;
    }

    /** The user leaves the app (home key) and comes back to it: the top activity is stopped and resumed. */
    public void leaveAndReturn()
    {
        ActivityController<? extends Activity> controller = activityController(top());
        controller.pause().stop();
        settle();
        controller.restart().resume();
        settle();
    }

    /** Stops what the host still runs: activities (top first) and services. */
    public void shutDown()
    {
        for (int i = mActivities.size() - 1; i >= 0; i--)
        {
            ActivityController<? extends Activity> controller = mActivities.get(i);
            if (!controller.get().isDestroyed())
            {
                if (!Boolean.TRUE.equals(mStopped.get(controller.get())))
                {
                    controller.pause().stop();
                }
                controller.destroy();
            }
        }
        mActivities.clear();
        for (ServiceController<? extends Service> controller : mServices.values())
        {
            controller.destroy();
        }
        mServices.clear();
        sConfigEdit = null;
        forgetSingletons();
    }

    /**
     * Drops the instances that the app's singletons (and the stand-ins', and Firebase Analytics')
     * hold, as the end of the app's process would: tests share one JVM, and the next test's app must
     * not reach this one's context, prefs or listeners through them.
     */
    private static void forgetSingletons()
    {
        try
        {
            for (String name : singletonOwners())
            {
                forgetOwnInstances(Class.forName(name, false, AppHost.class.getClassLoader()));
            }
        }
        catch (ClassNotFoundException e)
        {
            throw new IllegalStateException(e);
        }
    }

    /** The classes whose singletons forgetSingletons drops, found once (the files don't change during a run). */
    private static List<String> sSingletonOwners;

    private static List<String> singletonOwners()
    {
        if (sSingletonOwners != null)
        {
            return sSingletonOwners;
        }
        List<String> owners = new ArrayList<>();
        try
        {
            for (String root : new String[]{"src/main/java", "stubs"})
            {
                try (Stream<Path> files = Files.walk(Paths.get(root)))
                {
                    for (Path file : (Iterable<Path>) files::iterator)
                    {
                        String name = Paths.get(root).relativize(file).toString().replace(File.separatorChar, '.');
                        if (!name.endsWith(".java") || name.startsWith("server."))
                        {
                            continue;
                        }
                        String simpleName = file.getFileName().toString().replace(".java", "");
                        // a singleton of its own type, (the runtime's) a kept location fix, or a kept updater (its alarms)
                        if (new String(Files.readAllBytes(file), "UTF-8").matches("(?s).*static\\s+(volatile\\s+)?(" + simpleName + "|Location|\\w*Updater)\\s+\\w+\\s*(=\\s*null\\s*)?;.*"))
                        {
                            owners.add(name.substring(0, name.length() - 5));
                        }
                    }
                }
            }
            // Firebase Analytics (served: its classes are unpacked into target/classes) keeps its instance, and
            // those of the measurement that it runs on the app's side and in its service, alike.
            for (String root : new String[]{"com/google/firebase/analytics", "com/google/android/gms/measurement"})
            {
                try (Stream<Path> files = Files.walk(Paths.get("target/classes", root)))
                {
                    for (Path file : (Iterable<Path>) files::iterator)
                    {
                        String name = Paths.get("target/classes").relativize(file).toString().replace(File.separatorChar, '.');
                        if (name.endsWith(".class"))
                        {
                            owners.add(name.substring(0, name.length() - 6));
                        }
                    }
                }
            }
        }
        catch (IOException e)
        {
            throw new IllegalStateException(e);
        }
        sSingletonOwners = owners;
        return owners;
    }

    private static void forgetOwnInstances(Class<?> owner)
    {
        for (Field field : owner.getDeclaredFields())
        {
            int modifiers = field.getModifiers();
            if ((field.getType() == owner || field.getType() == android.location.Location.class
                    || com.lormeno.mobileapp.updaters.SmartUpdater.class.isAssignableFrom(field.getType()))
                    && Modifier.isStatic(modifiers) && !Modifier.isFinal(modifiers))
            {
                field.setAccessible(true);
                try
                {
                    field.set(null, null);
                }
                catch (IllegalAccessException e)
                {
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    //==================================================================================
    // the user
    //==================================================================================

    /** Taps the view that shows this text (or has it as content description), as a finger would. */
    public void tap(String text)
    {
        View view = findByText(text);
        if (view == null)
        {
            throw new AssertionError("Nothing on screen shows \"" + text + "\"; on screen: " + texts());
        }
        touch(view);
    }

    /** A finger's tap at the middle of the view. */
    private void touch(View view)
    {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        float x = location[0] + view.getWidth() / 2f;
        float y = location[1] + view.getHeight() / 2f;
        View root = view.getRootView();
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
        MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
        root.dispatchTouchEvent(down);
        root.dispatchTouchEvent(up);
        down.recycle();
        up.recycle();
        settle();
    }

    /** Taps the toolbar's navigation button (the flyout's menu icon or the back arrow). */
    public void up()
    {
        Toolbar toolbar = toolbar();
        for (int i = 0; toolbar != null && i < toolbar.getChildCount(); i++)
        {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton && ((ImageButton) child).getDrawable() == toolbar.getNavigationIcon()
                    && toolbar.getNavigationIcon() != null && child.getVisibility() == View.VISIBLE)
            {
                touch(child);
                return;
            }
        }
        throw new AssertionError("The toolbar shows no navigation button");
    }

    /** Types the value into the field with this hint (or the first field after a label with this text). */
    public void type(String field, String value)
    {
        EditText editText = null;
        boolean afterLabel = false;
        for (View view : visibleViews())
        {
            if (view instanceof EditText)
            {
                CharSequence hint = ((EditText) view).getHint();
                if (afterLabel || (hint != null && field.equals(hint.toString().trim())))
                {
                    editText = (EditText) view;
                    break;
                }
            }
            else if (view instanceof TextView && field.equals(textOf(view)))
            {
                afterLabel = true;
            }
        }
        if (editText == null)
        {
            throw new AssertionError("No field \"" + field + "\" on screen; on screen: " + texts());
        }
        editText.requestFocus();
        editText.setText(value);
        editText.setSelection(editText.length());
        settle();
    }

    /** Picks the options-menu item with this title from the toolbar's menu. */
    public void menu(String title)
    {
        Menu menu = optionsMenu();
        MenuItem item = null;
        for (int i = 0; menu != null && i < menu.size(); i++)
        {
            if (menu.getItem(i).isVisible() && menu.getItem(i).getTitle() != null
                    && title.equalsIgnoreCase(menu.getItem(i).getTitle().toString()))
            {
                item = menu.getItem(i);
            }
        }
        if (item == null)
        {
            throw new AssertionError("No menu item \"" + title + "\"; the menu: " + menuTitles());
        }
        menu.performIdentifierAction(item.getItemId(), 0);
        settle();
    }

    /** Presses the back key. */
    public void back()
    {
        Activity activity = top();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    //==================================================================================
    // the screen
    //==================================================================================

    /** The windows of the activities the user can see (the top one and those under a translucent one) and their dialogs. */
    public List<View> windows()
    {
        List<Activity> visible = new ArrayList<>();
        for (int i = mActivities.size() - 1; i >= 0; i--)
        {
            Activity activity = mActivities.get(i).get();
            visible.add(activity);
            if (!isTranslucent(activity))
            {
                break;
            }
        }
        List<View> windows = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames())
        {
            View root = global.getRootView(name);
            if (root != null && root.getVisibility() == View.VISIBLE && visible.contains(activityOf(root, visible)))
            {
                windows.add(root);
            }
        }
        return windows;
    }

    /** The activity a window belongs to: its own window, or a dialog or popup on the activity's token. */
    private static Activity activityOf(View root, List<Activity> activities)
    {
        for (Activity activity : activities)
        {
            ViewGroup.LayoutParams params = root.getLayoutParams();
            if (activity.getWindow().peekDecorView() == root || (params instanceof WindowManager.LayoutParams
                    && ((WindowManager.LayoutParams) params).token == activity.getWindow().getAttributes().token))
            {
                return activity;
            }
        }
        return null;
    }

    /** The shown views of the visible windows, bottom window first, each in drawing order. */
    public List<View> visibleViews()
    {
        List<View> views = new ArrayList<>();
        for (View root : windows())
        {
            collect(root, views);
        }
        return views;
    }

    private static void collect(View view, List<View> views)
    {
        if (view.getVisibility() != View.VISIBLE)
        {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup)
        {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++)
            {
                collect(group.getChildAt(i), views);
            }
        }
    }

    /** The topmost shown view with this text (or content description); exact first, then ignoring case. */
    public View findByText(String text)
    {
        List<View> views = visibleViews();
        Collections.reverse(views);
        for (boolean ignoreCase : new boolean[]{false, true})
        {
            for (View view : views)
            {
                String shown = textOf(view);
                CharSequence description = view.getContentDescription();
                if (matches(shown, text, ignoreCase) || (description != null && matches(description.toString(), text, ignoreCase)))
                {
                    return view;
                }
            }
        }
        return null;
    }

    private static boolean matches(String shown, String text, boolean ignoreCase)
    {
        return shown != null && (ignoreCase ? shown.equalsIgnoreCase(text) : shown.equals(text));
    }

    private static String textOf(View view)
    {
        if (view instanceof TextView)
        {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.toString().trim().length() > 0)
            {
                return text.toString().trim();
            }
        }
        return null;
    }

    /** The texts on screen in drawing order (fields as [hint] when empty). */
    public List<String> texts()
    {
        return texts(visibleViews());
    }

    /** The texts shown in this view and the views in it. */
    public static List<String> texts(View root)
    {
        List<View> views = new ArrayList<>();
        collect(root, views);
        return texts(views);
    }

    private static List<String> texts(List<View> views)
    {
        List<String> texts = new ArrayList<>();
        for (View view : views)
        {
            String text = textOf(view);
            if (text != null)
            {
                texts.add(text.replace('\n', ' '));
            }
            else if (view instanceof EditText && ((EditText) view).getHint() != null)
            {
                texts.add("[" + ((EditText) view).getHint() + "]");
            }
        }
        return texts;
    }

    /** The toolbar's title on the top activity, null when it has none. */
    public String title()
    {
        Toolbar toolbar = toolbar();
        return toolbar == null || toolbar.getTitle() == null ? null : toolbar.getTitle().toString();
    }

    private Toolbar toolbar()
    {
        for (View view : visibleViews())
        {
            if (view instanceof Toolbar)
            {
                return (Toolbar) view;
            }
        }
        return null;
    }

    private Menu optionsMenu()
    {
        Toolbar toolbar = toolbar();
        return toolbar == null ? null : toolbar.getMenu();
    }

    /** The titles of the visible options-menu items. */
    public List<String> menuTitles()
    {
        List<String> titles = new ArrayList<>();
        Menu menu = optionsMenu();
        for (int i = 0; menu != null && i < menu.size(); i++)
        {
            if (menu.getItem(i).isVisible() && menu.getItem(i).getTitle() != null)
            {
                titles.add(menu.getItem(i).getTitle().toString());
            }
        }
        return titles;
    }

    /** The text of the last toast shown since the last call, null when none was shown. */
    public String newToast()
    {
        int count = ShadowToast.shownToastCount();
        String text = count > mToastsSeen ? ShadowToast.getTextOfLatestToast() : null;
        mToastsSeen = count;
        return text;
    }

    /** Error lines the app wrote to the log since the last call. */
    public List<String> newErrors()
    {
        List<String> lines = new ArrayList<>();
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (int i = mLogsSeen; i < logs.size(); i++)
        {
            ShadowLog.LogItem item = logs.get(i);
            // (RippleDrawable only says that it can't animate on a software canvas.)
            if (item.type >= Log.ERROR && !"RippleDrawable".equals(item.tag))
            {
                String message = item.msg == null ? "" : item.msg.split("\n")[0];
                lines.add(item.tag + ": " + message + (item.throwable != null ? " " + item.throwable : ""));
            }
        }
        mLogsSeen = logs.size();
        return lines;
    }

    /** Draws the visible windows as the screen shows them and writes them as a PNG. */
    public File screenshot(File file) throws IOException
    {
        Bitmap bitmap = frame();
        draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file))
        {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private Bitmap frame()
    {
        DisplayMetrics metrics = mApp.getResources().getDisplayMetrics();
        if (mFrame == null || mFrame.getWidth() != metrics.widthPixels || mFrame.getHeight() != metrics.heightPixels)
        {
            mFrame = Bitmap.createBitmap(metrics.widthPixels, metrics.heightPixels, Bitmap.Config.ARGB_8888);
        }
        return mFrame;
    }

    private void draw(Canvas canvas)
    {
        canvas.drawColor(Color.BLACK);
        for (View root : windows())
        {
            ViewGroup.LayoutParams params = root.getLayoutParams();
            if (params instanceof WindowManager.LayoutParams
                    && (((WindowManager.LayoutParams) params).flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0)
            {
                canvas.drawColor(Color.argb((int) (255 * ((WindowManager.LayoutParams) params).dimAmount), 0, 0, 0));
            }
            int[] location = new int[2];
            root.getLocationOnScreen(location);
            canvas.save();
            canvas.translate(location[0], location[1]);
            root.draw(canvas);
            canvas.restore();
        }
    }

    //==================================================================================
    // the back-office stand-in
    //==================================================================================

    /**
     * Runs stubs/server/BackOfficeServer.java on a copy of stubs/server/data (so that what the app
     * posts doesn't touch the committed files) at SERVER_PORT, unless a server already listens there.
     */
    public void startServer() throws IOException, InterruptedException
    {
        if (portInUse())
        {
            System.out.println("host: a server already listens on port " + SERVER_PORT + "; using it");
            return;
        }
        mServerDir = Files.createTempDirectory("backoffice");
        Path data = Paths.get("stubs/server/data");
        try (Stream<Path> paths = Files.walk(data))
        {
            for (Path path : (Iterable<Path>) paths::iterator)
            {
                Path target = mServerDir.resolve(data.relativize(path).toString());
                if (Files.isDirectory(path))
                {
                    Files.createDirectories(target);
                }
                else
                {
                    Files.copy(path, target);
                }
            }
        }
        String java = Paths.get(System.getProperty("java.home"), "bin", "java").toString();
        mServer = new ProcessBuilder(java, "stubs/server/BackOfficeServer.java", mServerDir.toString(), String.valueOf(SERVER_PORT))
                .redirectErrorStream(true).start();
        final BufferedReader out = new BufferedReader(new InputStreamReader(mServer.getInputStream()));
        String first = out.readLine();
        if (first == null)
        {
            throw new IOException("the back-office stand-in did not start");
        }
        System.out.println("server: " + first);
        Thread echo = new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                try
                {
                    String line;
                    while ((line = out.readLine()) != null)
                    {
                        System.out.println("server: " + line);
                        mServerLog.add(line);
                    }
                }
                catch (IOException e)
                {
                    // the server has gone
                }
            }
        });
        echo.setDaemon(true);
        echo.start();
    }

    /** The folder the stand-in this host started serves and posts into (null when another server was used). */
    public Path serverDir()
    {
        return mServerDir;
    }

    /** The stand-in's lines so far, one per request it answered ("GET /path -> 200  (note)"). */
    public List<String> serverLog()
    {
        synchronized (mServerLog)
        {
            return new ArrayList<>(mServerLog);
        }
    }

    private static boolean portInUse()
    {
        try (Socket socket = new Socket())
        {
            socket.connect(new InetSocketAddress("127.0.0.1", SERVER_PORT), 200);
            return true;
        }
        catch (IOException e)
        {
            return false;
        }
    }

    /** Stops the stand-in this host started and removes its copy of the data. */
    public void stopServer() throws IOException, InterruptedException
    {
        if (mServer == null)
        {
            return;
        }
        mServer.destroy();
        mServer.waitFor();
        mServer = null;
        try (Stream<Path> paths = Files.walk(mServerDir))
        {
            List<Path> all = new ArrayList<>();
            paths.forEach(all::add);
            all.sort(Comparator.reverseOrder());
            for (Path path : all)
            {
                Files.delete(path);
            }
        }
    }

    private static void sleep(long ms)
    {
        try
        {
            Thread.sleep(ms);
        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
        }
    }
}
