/*
 * Runs OAuth access-token renewal end to end against a JDK HttpServer bound to a loopback port.
 * Before each test, a /token handler starts that records the request method and body into fields
 * and answers with a fixed JSON token pair. The test stores OAuth module properties that point at
 * that server and an initial token whose raw JSON holds a refresh token. It then calls
 * renewOAuthAccessToken and checks both the posted request and the values left in
 * AuthenticationPrefs. The server is stopped after each test.
 */
package com.lormeno.mobileapp.authentication;

import android.app.Application;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.scribe.model.Token;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * OAuth renewal: the stored refresh token is posted to the module's token endpoint (a local
 * server here) and the reply's tokens are stored.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OAuthRenewalTest
{
    private HttpServer mServer;
    /**
     * mMethod and mBody are written on the server's handler thread and read by the test after
     * renewOAuthAccessToken returns.
     */
    private String mMethod;
    private String mBody;

    @Before
    public void startTokenEndpoint() throws IOException
    {
        // Port 0 lets the system choose a free port. The test reads the chosen port back through
        // getAddress when it builds the URLs.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/token", new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                mMethod = exchange.getRequestMethod();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                InputStream in = exchange.getRequestBody();
                // Reads the body one byte at a time until end of stream (-1), so the whole
                // form-encoded request is captured before the reply is sent.
                for (int c = in.read(); c != -1; c = in.read())
                {
                    body.write(c);
                }
                mBody = body.toString("UTF-8");

                // The a-2 and r-2 in this reply are the values the test later expects to find
                // stored.
                byte[] reply = "{\"access_token\":\"a-2\",\"refresh_token\":\"r-2\",\"token_type\":\"bearer\",\"expires_in\":3600}".getBytes("UTF-8");
                exchange.getResponseHeaders().add("Content-Type", "application/json");
                // The content length is declared from the byte array, so the body written next has
                // to be exactly that long.
                exchange.sendResponseHeaders(200, reply.length);
                exchange.getResponseBody().write(reply);
                exchange.close();
            }
        });
        mServer.start();
    }

    @After
    public void stopTokenEndpoint()
    {
        // A delay of 0 stops the server at once and frees its port.
        mServer.stop(0);
    }

    @Test
    public void renewsTheAccessTokenWithTheStoredRefreshToken() throws Exception
    {
        Application app = RuntimeEnvironment.getApplication();
        String base = "http://127.0.0.1:" + mServer.getAddress().getPort();
        // Both URLs point at the local server, but only /token has a handler.
        JSONObject module = new JSONObject()
                .put("authorizeURL", base + "/authorize")
                .put("accessTokenURL", base + "/token")
                .put("consumerKey", "key-1")
                .put("redirect_uri", "app://oauth-callback")
                .put("responseType", "code");
        AuthenticationManager.commitOAuthProperties(app, new ConfigJsonModuleData(module, true));
        // The refresh token r-1 appears only inside the token's raw JSON, so the r-1 found in the
        // posted body must have been read from there.
        AuthenticationManager.commitOAuthToken(app, new Token("a-1", "", "{\"access_token\":\"a-1\",\"refresh_token\":\"r-1\"}"));

        // The call returns true when renewal succeeds. Its boolean argument is false in this test.
        assertTrue(AuthenticationManager.renewOAuthAccessToken(app, false));

        assertEquals("POST", mMethod);
        // The posted form must be a refresh_token grant that carries the stored refresh token and
        // the consumer key as client_id. Passing mBody as the assertion message shows the actual
        // body if a check fails.
        assertTrue(mBody, mBody.contains("grant_type=refresh_token"));
        assertTrue(mBody, mBody.contains("refresh_token=r-1"));
        assertTrue(mBody, mBody.contains("client_id=key-1"));
        AuthenticationPrefs prefs = AuthenticationPrefs.getInstance(app);
        // After renewal, the reply's tokens have replaced the old ones and the activated flag is
        // set.
        assertEquals("a-2", prefs.getOAuthToken());
        assertEquals("r-2", prefs.getStringValue(AuthenticationPrefs.KEY_OAUTH_REFRESH_TOKEN, null));
        assertTrue(prefs.getBooleanValue(AuthenticationPrefs.KEY_ACTIVATED, false));
    }
}
