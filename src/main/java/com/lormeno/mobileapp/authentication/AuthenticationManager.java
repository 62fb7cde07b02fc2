/*
 * Static helpers around stored authentication state. They read and write values through the
 * AuthenticationPrefs singleton, decide per authentication type whether the user must
 * authenticate, add tokens to URLs and request values, and launch the authentication module
 * through ModuleLoader. For OAuth, a scribe service is built from stored module properties, and
 * the access token is renewed with the stored refresh token, either on the calling thread or in an
 * AsyncTask. needsAuthentication can start that renewal. Storing a null renewed token clears the
 * activated flag, and a failed asynchronous renewal also relaunches the authentication module when
 * the context is a SmartModuleActivity.
 */
package com.lormeno.mobileapp.authentication;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.authentication.types.oauth.DefaultProvider;
import com.lormeno.mobileapp.authentication.types.oauth.OAuth20Service;
import com.lormeno.mobileapp.components.encryption.EncryptionAES;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonApplicationConfigData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonApplicationData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.services.UploadService;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;
import org.scribe.builder.ServiceBuilder;
import org.scribe.model.Token;
import org.scribe.model.Verifier;
import org.scribe.oauth.OAuthService;

public class AuthenticationManager
{
	/**
	 * Turns the session length stored under auth_session (in seconds) into an absolute expiry in
	 * epoch seconds, which needsAuthentication compares against for the token type. A value of 0
	 * leaves any earlier expiry untouched. A non-numeric value makes Long.parseLong throw, and
	 * nothing here catches it.
	 */
	public static void startSessionTimer(Context context)
	{
		DebugLog.method(7, context);

		AuthenticationPrefs prefs = AuthenticationPrefs.getInstance(context);

		String sessionTimeout = prefs.getStringValue("auth_session", "0");
		if (sessionTimeout != null && sessionTimeout.length() > 0)
		{
			long intSessionTimeout = Long.parseLong(sessionTimeout);
			if (intSessionTimeout > 0)
			{
				// Store the session timeout in seconds from now as an expired time in 'seconds'
				long timeout = (System.currentTimeMillis() / 1000) + intSessionTimeout;
				// For example, now = 1,000,000 s and auth_session "3600" store an expiry of
				// 1,003,600.
				prefs.commitSessionTimeout(timeout);
			}
		}
	}

	public static boolean commitAuthInfo(Context context, String activation, String appGuid,
			String remoteTokenKey)
	{
		DebugLog.method(7, context, activation, appGuid, remoteTokenKey);

		return AuthenticationPrefs.getInstance(context).commitAuthInfo(activation, appGuid, remoteTokenKey);
	}

	public static boolean commitActivated(Context context, boolean activated)
	{
		DebugLog.method(7, context, activated);

		return AuthenticationPrefs.getInstance(context).commitActivated(activated);
	}

	public static boolean commitAuthToken(Context context, String token)
	{
		DebugLog.method(7, context);

		return AuthenticationPrefs.getInstance(context).commitAuthToken(token);
	}
	
	public static boolean commitAppGuid(Context context, String appGuid)
	{
		DebugLog.method(7, context, appGuid);

		return AuthenticationPrefs.getInstance(context).commitAppGuid(appGuid);
	}

	public static boolean commitSessionTimeout(Context context, long timeout)
	{
		DebugLog.method(7, context, timeout);

		return AuthenticationPrefs.getInstance(context).commitSessionTimeout(timeout);
	}

	public static boolean commitRemoteTokenKey(Context context, String remoteKey)
	{
		DebugLog.method(7, context, remoteKey);

		return AuthenticationPrefs.getInstance(context).commitRemoteTokenKey(remoteKey);
	}

	/**
	 * The activated flag is derived before the token is stored. A null token, or one with empty
	 * text, marks the app as not activated, so for OAuth, needsAuthentication then asks for
	 * authentication while online.
	 */
	public static boolean commitOAuthToken(Context context, Token oauthToken)
	{
		DebugLog.method(7, context);

		commitActivated(context, oauthToken != null && !TextUtils.isEmpty(oauthToken.getToken()));

		return AuthenticationPrefs.getInstance(context).commitOAuthToken(oauthToken);
	}

	public static String getAuthenticationType(Context context)
	{
		DebugLog.method(7, context);

		return AuthenticationPrefs.getInstance(context).getStringValue("auth_type", null);
	}

	public static String getTokenValue(Context context)
	{
		DebugLog.method(7, context);

		return AuthenticationPrefs.getInstance(context).getStringValue("token", "");
	}

	public static String getOAuthTokenValue(Context context)
	{
		DebugLog.method(7, context);

		return AuthenticationPrefs.getInstance(context).getStringValue("oauth_token", "");
	}

	/**
	 * The location and alias go to separate keys, read by sendOauthTokenInHeader and getOAuthURL.
	 * The whole property set is also stored, and getOAuthProperties parses it back. Returns false
	 * only for null properties.
	 */
	public static boolean commitOAuthProperties(Context context, ConfigJsonModuleData oauthProperties)
	{
		DebugLog.method(7, context, oauthProperties);

		boolean success = false;
		if (oauthProperties != null)
		{
			AuthenticationPrefs prefs = AuthenticationPrefs.getInstance(context);
			prefs.commitOAuthLocation(oauthProperties.tokenLocation);
			prefs.commitOAuthAlias(oauthProperties.tokenAlias);
			prefs.commitOAuthProperties(oauthProperties);
			success = true;
		}
		return success;
	}

	/**
	 * Rebuilds the module data from the JSON string saved by commitOAuthProperties. It returns
	 * null when nothing is stored or parsing fails, and createOAuthService then yields no service.
	 */
	public static ConfigJsonModuleData getOAuthProperties(Context context)
	{
		DebugLog.method(7, context);

		ConfigJsonModuleData oauthProperties = null;
		String propertiesStr = AuthenticationPrefs.getInstance(context).getStringValue("oauth_properties", "");
		if (propertiesStr.length() > 0)
		{
			try
			{
				JSONObject jsonObject = new JSONObject(propertiesStr);
				oauthProperties = new ConfigJsonModuleData(jsonObject, false);
			}
			catch (Exception e)
			{
				DebugLog.ex(e);
			}
		}

		return oauthProperties;
	}

	/**
	 * An unset location counts as header and the comparison ignores case, so only a stored value
	 * other than header gives false.
	 */
	public static boolean sendOauthTokenInHeader(Context context)
	{
		DebugLog.method(7, context);

		String location = AuthenticationPrefs.getInstance(context).getStringValue("oauth_location", "header");
		return ("header".equalsIgnoreCase(location));
	}

	public static String getOAuthURL(Context context, String url, String oAuthToken)
	{
		DebugLog.method(7, context, url);
		
		if (context != null && !TextUtils.isEmpty(url) && !TextUtils.isEmpty(oAuthToken))
		{
			AuthenticationPrefs prefs = AuthenticationPrefs.getInstance(context);
			String alias = prefs.getStringValue("oauth_alias", "oauth_token");
	
			// check the authorization url string for appended parameters
			String baseUrl = getAuthorizationUrlString(url);
			url = baseUrl + alias + "=" + oAuthToken;
		}
		return url;
	}

	public static String getAuthorizationUrlString(String url)
	{
		String baseUrl;

		if (!TextUtils.isEmpty(url))
		{
			baseUrl = url;

			if (baseUrl.contains("?"))
			{
				// should be ? at the end of the url or & at the end.
				if(!baseUrl.substring(baseUrl.length() - 1).equals("?") &&
					!baseUrl.substring(baseUrl.length() - 1).equals("&"))
				{
					// add ending url
					baseUrl = baseUrl + "&";
				}
			}
			else
			{
				// see if there is a & or ending url in the string
				if (!baseUrl.substring(baseUrl.length() - 1).equals("&"))
				{
					// add ending url with the ?
					baseUrl = baseUrl + "?";
				}
			}
		}
		else
		{
			baseUrl = "";
		}

		return baseUrl;
	}
	
	public static String getAppGuidValue(Context context)
	{
		DebugLog.method(7, context);

		return AuthenticationPrefs.getInstance(context).getStringValue("app_guid", "");
	}

	/**
	 * Returns the stored remote token key, which addRemoteToken uses as the parameter name paired
	 * with the app guid.
	 */
	public static String getAppGuidKey(Context context)
	{
		DebugLog.method(7, context);

		return AuthenticationPrefs.getInstance(context).getStringValue("auth_remote_token_key", "");
	}

	/**
	 * Only an accessRestricted value of exactly 1 counts as restricted. A null context, or any
	 * missing level of the stored app config, yields false.
	 */
	public static boolean isAccessRestricted(Context context)
	{
		boolean isAccessRestricted = false;

		if (context != null)
		{
			AppConfigDataPrefs prefs = AppConfigDataPrefs.getInstance(context);
			AndroidAppConfigJsonData appConfigJsonData = prefs.getAppConfigDataFromPrefs();
			if (appConfigJsonData != null)
			{
				ConfigJsonApplicationData applicationData = appConfigJsonData.applicationConfigData;
				if (applicationData != null)
				{
					ConfigJsonApplicationConfigData configData = applicationData.configData;
					if (configData != null)
					{
						isAccessRestricted = (configData.accessRestricted == 1);
					}
				}
			}
		}

		return isAccessRestricted;
	}

	/**
	 * A non-null authTypeExternal takes precedence over the stored auth_type. An empty or
	 * unrecognised type matches no branch and keeps the false default.
	 */
	public static boolean needsAuthentication(Context context, String authTypeExternal, boolean isConnected)
	{
		DebugLog.method(7, context, authTypeExternal, isConnected);

		// Unknown authentication types don't need authentication
		boolean needsAuthentication = false;

		AuthenticationPrefs prefs = AuthenticationPrefs.getInstance(context);

		// get the authentication type for the query
		String authType = authTypeExternal;
		if (authType == null)
		{
			authType = prefs.getStringValue("auth_type", "");
		}

		if ("websession".equals(authType))
		{
			// If we are Offline, and we have Websession Authentication, we can assume User is
			// authenticated.  Online, authentication is needed.
			needsAuthentication = isConnected;
		}
		else if ("activation".equals(authType)
			|| "activationremote".equals(authType))
		{
			// A cached activation is trusted; without it, authentication is needed only when online
			if (!prefs.getBooleanValue("auth_activated", false))
			{
				needsAuthentication = isConnected;
			}
		}
		else if ("OAuth".equals(authType))
		{
			ConfigJsonModuleData oauthProperties = AuthenticationManager.getOAuthProperties(context);
			// Offline with foreground verification, the result comes from renewOAuthAccessToken in
			// async mode. That call returns true as soon as a refresh token and service exist and
			// the task has started, so authentication is reported as not needed before the renewal
			// finishes. Without a refresh token it returns false, and authentication is needed.
			if (oauthProperties != null && oauthProperties.foregroundVerification && !isConnected)
			{
				// make sure the OAuth access token is still valid/renewed with a web call, if possible
				needsAuthentication = !AuthenticationManager.renewOAuthAccessToken(context, true);
			}
			else if (!prefs.getBooleanValue("auth_activated", false))
			{
				// this user has not activated their Account
				needsAuthentication = isConnected;
			}
		}
		else if ("token".equals(authType))
		{
			String token = prefs.getStringValue("token", "");
			long sessionTimeout = prefs.getLongValue("auth_session_timeout", 0);
			long timeNow = System.currentTimeMillis() / 1000;
			// The expiry is in epoch seconds as written by startSessionTimer, and 0 means no
			// timeout, so only an invalid token then requires authentication. Example: expiry
			// 1,003,600 with now at 1,003,601 means the session has expired.
			if (sessionTimeout > 0 && timeNow > sessionTimeout)
			{
				// the session has expired
				needsAuthentication = true;
			}
			else
			{
				needsAuthentication = (!AppUtility.isValidString(token));
			}
		}

		return needsAuthentication;
	}

	/**
	 * Loads the module whose id or pattern is stored under auth_id. Nothing happens when it is not
	 * a valid string or the context is not a SmartModuleActivity, which ModuleLoader requires.
	 */
	public static void launchAuthenticationModule(Context context, OnModuleLoaderStateChange moduleStateChange)
	{
		DebugLog.method(7, context, moduleStateChange);

		AuthenticationPrefs prefs = AuthenticationPrefs.getInstance(context);
		String pattern = prefs.getStringValue("auth_id", "");
		if (AppUtility.isValidString(pattern) && (context instanceof SmartModuleActivity))
		{
			ModuleLoader loader = new ModuleLoader((SmartModuleActivity)context);
			loader.setStateChangeListener(moduleStateChange);
			loader.start(pattern, false);
		}
	}

	/**
	 * Only for activationremote authentication, this adds one entry keyed by the stored remote
	 * token key, with the app guid as its value. Any other type, a missing key or guid, or a null
	 * context or values leaves values unchanged.
	 */
	public static void addRemoteToken(Context context, ContentValues values)
	{
		DebugLog.method(7, context, values);

		if(context != null && values != null)
		{
			AuthenticationPrefs prefs = AuthenticationPrefs.getInstance(context);
			String authenticationType = prefs.getStringValue("auth_type", null);
			if(authenticationType != null)
			{
				if("activationremote".equals(authenticationType))
				{
					String remoteTokenKey = prefs.getStringValue("auth_remote_token_key", null);
					String remoteTokenValue = prefs.getStringValue("app_guid", null);
					if (remoteTokenKey != null && remoteTokenValue != null)
                    {
                        values.put(remoteTokenKey, remoteTokenValue);
                    }
				}
			}
		}
	}

	public static String addTokenToContentUrl(Context context, String url)
	{
		DebugLog.method(7, context, url);

		AuthenticationPrefs prefs = AuthenticationPrefs.getInstance(context);
		String authToken = prefs.getStringValue("token", "");
		if (AppUtility.isValidString(authToken))
		{
			if (url.contains("?"))
			{
				url += "&token=";
			}
			else
			{
				url += "?token=";
			}
			url += authToken;
		}
		return url;
	}

    /**
     * The progress spinner is shown before the URL is checked, whether or not an upload starts.
     * The configured authurl is used only when authUrl is not a valid string, and the request
     * itself is handed to UploadService.uploadUserAuth.
     */
    public static void startAuthenticationService(Context context, ConfigJsonDCMData configMetaData, String authUrl, ContentValues postValues, String customTag)
    {
        DebugLog.method(7, configMetaData, authUrl, postValues);

        if (context instanceof SmartModuleActivity)
        {
            ((SmartModuleActivity)context).showProgressSpinner();
        }
        
        String url = authUrl;
        if(!AppUtility.isValidString(url) && configMetaData != null)
        {
        	url = configMetaData.authOptionsData.authurl;
        }

        if (AppUtility.isValidString(url))
        {
	        UploadService.uploadUserAuth(context, url, postValues, customTag);
        }
    }

	/**
	 * Returns true only for websession authentication. In that case it shows a non-cancelable
	 * expiry dialog and launches the authentication module straight away, without waiting for OK.
	 * For activationremote it may deactivate module data but still returns false, and other types
	 * do nothing.
	 */
	public static boolean handleAuthenticationError(final Activity activity, final OnModuleLoaderStateChange moduleStateChange, String moduleNameOrPattern, int serverResponse)
	{
		boolean authenticationError = false;
		DebugLog.method(5, activity, moduleStateChange, moduleNameOrPattern, serverResponse);

		AuthenticationPrefs prefs = AuthenticationPrefs.getInstance(activity);
		String authenticationType = prefs.getStringValue("auth_type", null);
		if("websession".equals(authenticationType))
		{
			String title = activity.getString(R.string.expired);
			String message = activity.getString(R.string.expired_session);
			String okTxt = activity.getString(R.string.OK);
			new AlertDialog.Builder(activity).setTitle(title)
					.setMessage(message).setCancelable(false)
					.setPositiveButton(okTxt, new DialogInterface.OnClickListener()
					{
						public void onClick(DialogInterface di, int id)
						{
							DebugLog.d("onClick: OK");
						}
					}).create().show();
			launchAuthenticationModule(activity, moduleStateChange);
			authenticationError = true;
		}
		else if ("activationremote".equals(authenticationType))
		{
			handleFailedAppGuidAuthentication(activity, moduleNameOrPattern, serverResponse);
		}

		DebugLog.method(6, authenticationError);
		return authenticationError;
	}

	/**
	 * Only a 401 response resets the MAF_IsActive column to 0 in the given module's data table;
	 * any other code changes nothing.
	 */
	private static void handleFailedAppGuidAuthentication(Activity activity, String moduleNameOrPattern, int serverResponse)
	{
		DebugLog.method(7, activity, moduleNameOrPattern, serverResponse);

		if(serverResponse == 401)
		{
			FlexModuleDataTable dataTable = new FlexModuleDataTable(activity, moduleNameOrPattern);
			dataTable.resetIntegerColumn("MAF_IsActive", 0);
		}
	}

	/**
	 * Builds a scribe OAuthService for DefaultProvider, or returns null when the properties are
	 * null. The authorize URL, token endpoint and response type are written to static fields of
	 * DefaultProvider, so every call overwrites that shared state.
	 */
	public static OAuthService createOAuthService(Context context, ConfigJsonModuleData oauthProperties)
	{
		OAuthService oauthService = null;
		if (oauthProperties != null)
		{
			DefaultProvider.sAuthorizationUrl = oauthProperties.authorizeURL;
			DefaultProvider.sAccessTokenEndpoint = oauthProperties.accessTokenURL;
			DefaultProvider.sReponseType = oauthProperties.responseType;

			// without a configured redirectUri, derive one from the back office package id
			String redirectUri = "";
			if (!TextUtils.isEmpty(oauthProperties.redirectUri))
			{
				redirectUri = oauthProperties.redirectUri;
			}
			else
			{
				AppConfigDataPrefs prefs = AppConfigDataPrefs.getInstance(context);
				AndroidAppConfigJsonData appDataJson = prefs.getAppConfigDataFromPrefs();
				if ((appDataJson != null) && (appDataJson.applicationConfigData != null))
				{
					ConfigJsonApplicationData appData = appDataJson.applicationConfigData;
					if ((appData.configData != null) && !TextUtils.isEmpty(appData.configData.backOfficePackageId))
					{
						redirectUri = appData.configData.backOfficePackageId.replace(".", "") + "://oauth-callback";
					}
				}
			}

			// The configured secret is passed through EncryptionAES.decrypt. When it is absent or
			// decrypts to an empty string, the literal text "null" is passed as the API secret.
			String consumerSecret = "null";
			if (!TextUtils.isEmpty(oauthProperties.consumerSecret))
			{
				EncryptionAES aes = new EncryptionAES(AppConstants.DECRYPT_SEED);
				String decryptedSecret = aes.decrypt(oauthProperties.consumerSecret);
				if (!TextUtils.isEmpty(decryptedSecret))
				{
					consumerSecret = decryptedSecret;
				}
			}

			ServiceBuilder builder = new ServiceBuilder();
			builder.provider(DefaultProvider.class);
			builder.apiKey(oauthProperties.consumerKey);
			builder.apiSecret(consumerSecret);
			builder.callback(redirectUri);
			// The scope is set only when configured; otherwise the builder keeps its default.
			if (!TextUtils.isEmpty(oauthProperties.scope))
			{
				builder.scope(oauthProperties.scope);
			}
			oauthService = builder.build();
		}

		return oauthService;
	}

	/**
	 * Uses the stored refresh_token to get a new access token. It returns false at once when there
	 * is no refresh token or no service could be built. With asyncCall, the network call runs in
	 * an AsyncTask and true only means the task was started. Otherwise the call blocks the calling
	 * thread, and true means a token with non-empty text was received and stored.
	 */
	public static boolean renewOAuthAccessToken(final Context context, final boolean asyncCall)
	{
		// Refresh Tokens need special handling
		final String refreshToken = AuthenticationPrefs.getInstance(context).getStringValue("refresh_token", "");

		boolean result = false;
		if (!TextUtils.isEmpty(refreshToken))
		{
			final ConfigJsonModuleData oauthProperties = AuthenticationManager.getOAuthProperties(context);
			final OAuthService oauthService = createOAuthService(context, oauthProperties);

			if (oauthService != null)
			{
				if (asyncCall)
				{
					AsyncTask<Void, Void, Token> asyncTask = new AsyncTask<Void, Void, Token>()
					{
						@Override
						protected Token doInBackground(Void... voids)
						{
							Token accessToken = null;
							try
							{
								Verifier verifier = new Verifier(refreshToken);
								DebugLog.d("Aysnc: renewing access token");
								// The cast expects the built service to be an OAuth20Service, and
								// the refresh token travels as the verifier. Any exception is
								// logged and the task yields null.
								accessToken = ((OAuth20Service) oauthService).renewAccessToken(verifier);
								if (accessToken == null)
								{
									DebugLog.d("Aysnc: accessToken invalid");
								}
								else
								{
									DebugLog.d("Aysnc: accessToken received");
								}
							}
							catch (Exception e)
							{
								DebugLog.e(e);
							}
							return accessToken;
						}

						@Override
						protected void onPostExecute(Token token)
						{
							DebugLog.d("From async callback: accessToken received=" + (token != null));
							// Runs on the UI thread. Storing a null token clears the activated
							// flag, and when the context is a SmartModuleActivity it also serves
							// as the state-change listener for the relaunched authentication
							// module.
							commitOAuthToken(context, token);
							if (token == null)
							{
								if (context instanceof SmartModuleActivity)
								{
									AuthenticationManager.launchAuthenticationModule(context,
											(SmartModuleActivity) context);
								}
								else
								{
									DebugLog.d("Error: Wrong context, can't launch AuthenticationModule.");
								}
							}
						}
					};
					asyncTask.execute();
					result = true;
				}
				else
				{
					try
					{
						Verifier verifier = new Verifier(refreshToken);
						// A cast failure or network error is caught below and gives false. The
						// token is stored even when null, which clears the activated flag.
						Token token = ((OAuth20Service) oauthService).renewAccessToken(verifier);
						DebugLog.d("token received=" + (token != null));
						commitOAuthToken(context, token);
						if (token == null)
						{
							result = false;
						}
						else if (TextUtils.isEmpty(token.getToken()))
						{
							result = false;
						}
						else
						{
							result = true;
						}
					}
					catch (Exception e)
					{
						DebugLog.e(e);
						result = false;
					}
				}
			}
		}

		DebugLog.d("result=" + result);
		return result;
	}
}
