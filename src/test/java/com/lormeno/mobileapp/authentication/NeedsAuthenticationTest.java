/*
 * Checks AuthenticationManager.needsAuthentication against the stored sign-in state for each auth
 * type and both values of its boolean argument. The preferences singleton is reset before and
 * after every test, so values stored by one test are not seen by the next.
 */
package com.lormeno.mobileapp.authentication;

import android.app.Application;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * When the app asks for sign-in (the splash for an access-restricted app, online; every return of
 * the app, offline), by the stored auth type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NeedsAuthenticationTest
{
    private final Application mApp = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void forgetSignIn() throws Exception
    {
        // AuthenticationPrefs caches its instance in the static field sSelf. Setting that field to
        // null through reflection keeps a later test from reaching the instance the previous test
        // filled.
        Field self = AuthenticationPrefs.class.getDeclaredField("sSelf");
        self.setAccessible(true);
        self.set(null, null);
    }

    @Test
    public void aTokenIsNeededWhenThereIsNoneActivationAndWebSessionsOnlyOnline()
    {
        AuthenticationManager.commitAuthInfo(mApp, "900", "token", "signin");
        // The token was just committed, yet a null auth type still reports that sign-in is needed.
        assertTrue(AuthenticationManager.needsAuthentication(mApp, null, false));

        // The activation type asks for sign-in only when the boolean is true. After
        // commitActivated stores the activated flag, activationremote no longer asks, even with
        // the boolean true.
        assertTrue(AuthenticationManager.needsAuthentication(mApp, "activation", true));
        assertFalse(AuthenticationManager.needsAuthentication(mApp, "activation", false));
        AuthenticationManager.commitActivated(mApp, true);
        assertFalse(AuthenticationManager.needsAuthentication(mApp, "activationremote", true));

        // The websession type follows the boolean the same way activation does. The none type does
        // not ask for sign-in even when the boolean is true.
        assertTrue(AuthenticationManager.needsAuthentication(mApp, "websession", true));
        assertFalse(AuthenticationManager.needsAuthentication(mApp, "websession", false));
        assertFalse(AuthenticationManager.needsAuthentication(mApp, "none", true));
    }
}
