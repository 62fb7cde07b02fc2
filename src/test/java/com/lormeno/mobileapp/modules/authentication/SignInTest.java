/*
 * Tests sign-in against the local server for each authentication type in the app config. Setup
 * starts the server, launches the app, taps Done and keeps the activity for strings, preferences
 * and casts. signIn fills the two labelled fields and taps the given button. The tests then check
 * toasts and screen titles, and what AuthenticationManager and AuthenticationPrefs stored: a token
 * appended to content URLs, a session expiry, activation flags, an app GUID and OAuth tokens. They
 * also cover two ways back to the sign-in form: an expired session on return, and a 401 reply.
 */
package com.lormeno.mobileapp.modules.authentication;

import android.app.Activity;
import android.webkit.WebView;

import com.lormeno.mobileapp.AppHost;
import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.authentication.AuthenticationPrefs;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.activities.SmartModuleActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-in against the back-office stand-in (users.txt: anna:secret1), by each auth type the app config has. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class SignInTest
{
    private final AppHost mHost = new AppHost();
    /**
     * Set in setup from mHost.start() and shared by all tests of this instance.
     */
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

    /**
     * The fields are found by their labels "User name" and "Password"; the button text differs per
     * type, such as Submit or Activate.
     */
    private void signIn(String password, String button)
    {
        mHost.type("User name", "anna");
        mHost.type("Password", password);
        mHost.tap(button);
    }

    @Test
    public void aWrongPasswordIsRefusedTheRightOneSignsInAndItsTokenGoesOnContentRequests()
    {
        mHost.tap("Sign in");
        signIn("wrong", "Submit");

        // A wrong password gives the failure toast, leaves Submit enabled so the user can retry,
        // and leaves the stored token as an empty string.
        assertEquals(mActivity.getString(R.string.authentication_failure), mHost.newToast());
        assertTrue(mHost.findByText("Submit").isEnabled());
        assertEquals("", AuthenticationManager.getTokenValue(mActivity));

        signIn("secret1", "Submit");

        // The right password gives the success toast, returns to Home and stores a non-empty
        // token.
        assertEquals(mActivity.getString(R.string.authentication_successful), mHost.newToast());
        assertEquals("Home", mHost.title());
        String token = AuthenticationManager.getTokenValue(mActivity);
        assertFalse(token.isEmpty());

        // as the content downloads of lists and flex modules request their content
        assertEquals("http://127.0.0.1:8765/content/photos.xml?token=" + token,
                AuthenticationManager.addTokenToContentUrl(mActivity, "http://127.0.0.1:8765/content/photos.xml"));
    }

    @Test
    public void whenTheSessionHasTimedOutTheAppAsksForSignInAgainOnItsReturn()
    {
        mHost.tap("Sign in");
        // Both values are in whole seconds. If sign-in starts at 1000 and ends at 1002, the stored
        // expiry must lie between 1900 and 1902.
        long before = System.currentTimeMillis() / 1000;
        signIn("secret1", "Submit");

        // sessionTimeOut "900" (seconds) in the app config
        AuthenticationPrefs prefs = AuthenticationPrefs.getInstance(mActivity);
        long expiry = prefs.getLongValue(AuthenticationPrefs.KEY_AUTH_TIMEOUT, 0);
        assertTrue(expiry >= before + 900 && expiry <= System.currentTimeMillis() / 1000 + 900);
        // A return within the 900-second window keeps the user on Home.
        mHost.leaveAndReturn();
        assertEquals("Home", mHost.title());

        // An expiry one second before the sign-in started lies in the past, so the next return
        // finds the session expired.
        AuthenticationManager.commitSessionTimeout(mActivity, before - 1);
        mHost.leaveAndReturn();

        // The first argument is the failure message, so the screen texts are printed if the
        // sign-in form is missing; the form's field appears in texts() as "[User name]".
        assertTrue(mHost.texts().toString(), mHost.texts().contains("[User name]"));
        signIn("secret1", "Submit");
        assertEquals("Home", mHost.title());
    }

    @Test
    public void activationRemoteActivationAndAWebSessionStoreTheirStateAndAnExpiredWebSessionSignsInAgain()
    {
        mHost.tap("Sign-in types");
        mHost.tap("Activation");
        signIn("secret1", "Activate");

        // Activation returns to the Sign-in types screen and sets KEY_ACTIVATED; Back then reaches
        // Home.
        assertEquals("Sign-in types", mHost.title());
        AuthenticationPrefs prefs = AuthenticationPrefs.getInstance(mActivity);
        assertTrue(prefs.getBooleanValue(AuthenticationPrefs.KEY_ACTIVATED, false));
        mHost.back();
        assertEquals("Home", mHost.title());

        mHost.tap("Sign-in types");
        mHost.tap("Remote activation");
        signIn("secret1", "Submit");

        assertEquals("Home", mHost.title());
        assertEquals("AppGuid", AuthenticationManager.getAppGuidKey(mActivity));
        // The expected value is computed here as the MD5-based (type 3) UUID of "app-guid:"
        // followed by the user name, encoded as UTF-8.
        assertEquals(UUID.nameUUIDFromBytes("app-guid:anna".getBytes(StandardCharsets.UTF_8)).toString(),
                AuthenticationManager.getAppGuidValue(mActivity));

        mHost.tap("Sign-in types");
        mHost.tap("Session sign in");
        signIn("secret1", "Submit");

        assertEquals(mActivity.getString(R.string.authentication_successful), mHost.newToast());
        // Unlike the plain sign-in, a session sign-in stays on the Sign-in types screen after
        // success.
        assertEquals("Sign-in types", mHost.title());

        // The back office answers a later request with 401: the session has expired.
        assertTrue(HttpUtils.handleServerResponseCode((SmartModuleActivity) mActivity, (SmartModuleActivity) mActivity, "3001", 401));
        // handleServerResponseCode returned true for the 401; settle lets the expired-session
        // dialog appear, and its OK leads back to the sign-in form.
        mHost.settle();
        assertTrue(mHost.texts().toString(), mHost.texts().contains(mActivity.getString(R.string.expired_session)));
        mHost.tap(mActivity.getString(R.string.OK));
        assertTrue(mHost.texts().toString(), mHost.texts().contains("[User name]"));
    }

    @Test
    public void oauthSignsInAtTheProviderAndStoresItsTokens() throws Exception
    {
        mHost.tap("Sign-in types");
        mHost.tap("OAuth sign in");

        WebView webView = mActivity.findViewById(R.id.generic_webpage);
        String authorize = shadowOf(webView).getLastLoadedUrl();
        // startsWith allows further query parameters after client id, encoded redirect URI and
        // response type.
        assertTrue(authorize, authorize.startsWith("http://127.0.0.1:8765/oauth/authorize?client_id=smartapp&redirect_uri=comlormenomobileapp%3A%2F%2Foauth-callback&response_type=code"));

        // The user signs in on the provider's page, which sends the web view on to the app's redirect URI.
        HttpURLConnection connection = (HttpURLConnection) new URL(authorize + "&username=anna&password=secret1").openConnection();
        // Redirects are not followed, so the Location header is read from the provider's own
        // reply; getHeaderField sends the request.
        connection.setInstanceFollowRedirects(false);
        String redirect = connection.getHeaderField("Location");
        assertTrue(redirect, redirect.startsWith("comlormenomobileapp://oauth-callback?code="));
        // Handing the redirect to the web view client's onPageStarted is how the app receives the
        // code, as it would during real navigation.
        shadowOf(webView).getWebViewClient().onPageStarted(webView, redirect, null);
        mHost.settle();

        assertEquals(mActivity.getString(R.string.authentication_successful), mHost.newToast());
        AuthenticationPrefs prefs = AuthenticationPrefs.getInstance(mActivity);
        assertFalse(AuthenticationManager.getOAuthTokenValue(mActivity).isEmpty());
        assertFalse(prefs.getStringValue(AuthenticationPrefs.KEY_OAUTH_REFRESH_TOKEN, "").isEmpty());
        assertTrue(prefs.getBooleanValue(AuthenticationPrefs.KEY_ACTIVATED, false));
        assertTrue(AuthenticationManager.sendOauthTokenInHeader(mActivity));
        // The server log must show a POST to the token endpoint answered with 200, so the code
        // really was exchanged for the tokens checked above.
        assertTrue(mHost.serverLog().toString(), mHost.serverLog().toString().contains("POST /oauth/token -> 200"));
    }
}
