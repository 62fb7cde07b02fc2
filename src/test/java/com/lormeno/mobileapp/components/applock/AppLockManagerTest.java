package com.lormeno.mobileapp.components.applock;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;

import com.lormeno.mobileapp.AppHost;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonAppLockData;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app lock of a config that enables it ("appLock"), on the running app. (The shared app
 * config leaves it off: the host's device has no screen lock, so every start would end at the
 * lock's dialog.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLockManagerTest
{
    private final AppHost mHost = new AppHost();
    private Activity mActivity;

    @Before
    public void start() throws Exception
    {
        mHost.startServer();
        mActivity = mHost.start();
        mHost.tap("Done");
    }

    @After
    public void stop() throws Exception
    {
        mHost.shutDown();
        mHost.stopServer();
    }

    @Test
    public void theLockAsksForTheDeviceCredentialAgainOnlyAfterItsTimeout() throws Exception
    {
        // The device has a screen lock.
        shadowOf((KeyguardManager) mActivity.getSystemService(Context.KEYGUARD_SERVICE)).setIsDeviceSecure(true);
        AppLockManager timeoutLock = new AppLockManager(new ConfigJsonAppLockData(new JSONObject("{\"isEnabled\":true,\"timeout\":300}")));
        AppLockManager firstTimeLock = new AppLockManager(new ConfigJsonAppLockData(new JSONObject("{\"isEnabled\":true,\"isFirstTimeOnly\":true}")));

        assertTrue(timeoutLock.lock(mActivity));
        ShadowActivity.IntentForResult asked = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(AppLockManager.APP_LOCK_REQUEST_CODE, asked.requestCode);
        assertTrue(firstTimeLock.lock(mActivity));

        // The user confirms the credential: the activity records the unlock.
        shadowOf(mActivity).receiveResult(asked.intent, Activity.RESULT_OK, null);
        assertFalse(timeoutLock.lock(mActivity));
        assertFalse(firstTimeLock.lock(mActivity));
        mActivity.getSharedPreferences("appLock", Context.MODE_PRIVATE).edit().putLong("lastUnlockedTime", 1).apply();
        assertTrue(timeoutLock.lock(mActivity));
        assertFalse(firstTimeLock.lock(mActivity));
    }

    @Test
    public void withoutAScreenLockTheAppSaysSoAndCloses() throws Exception
    {
        AppLockManager lock = new AppLockManager(new ConfigJsonAppLockData(new JSONObject("{\"isEnabled\":true}")));
        assertTrue(lock.lock(mActivity));
        mHost.settle();
        assertTrue(mHost.texts().contains("This device must have a screen lock enabled to use this app."));
        mHost.tap("OK");
        assertNull(mHost.top());
    }
}
