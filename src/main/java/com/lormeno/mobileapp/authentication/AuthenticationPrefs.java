package com.lormeno.mobileapp.authentication;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;
import org.scribe.model.Token;

/**
 * Contains access methods for authentication user data
 */
public final class AuthenticationPrefs {
	/** Preference file */
	public static final String FILE_USER_AUTH = "UserAuthentication";

	/** Shared preference key for session */
	public final static String KEY_AUTH_SESSION = "auth_session";
	/** Shared preference key for authorization type (activation, token, oauth, activationremote) */
	public final static String KEY_AUTH_TYPE = "auth_type";
	/** Shared preference key for user authentication module ID */
	public final static String KEY_MODULE_ID = "auth_id";
	/** Shared preference key for remote token */
	public final static String KEY_AUTH_TOKEN = "token";
	/** Shared preference key for oauth token */
	public final static String KEY_OAUTH_TOKEN = "oauth_token";
	/** Shared preference key for refresh token */
	public final static String KEY_OAUTH_REFRESH_TOKEN = "refresh_token";
	/** Shared preference key for oauth token inclusion location (header or parameter) */
	public final static String KEY_OAUTH_LOCATION = "oauth_location";
	/** Shared preference key for oauth secure token parameter alias */
	public final static String KEY_OAUTH_ALIAS = "oauth_alias";
	/** Shared preference key for oauth properties */
	public final static String KEY_OAUTH_PROPERTIES = "oauth_properties";
	/** Shared preference key for device activated */
	public final static String KEY_ACTIVATED = "auth_activated";
	/** Shared preference key for the unique GUID for this application */
	public final static String KEY_AUTH_REMOTE_TOKEN = "app_guid";
	/** Shared preference key for object ID for the 'GUID' for this application when connecting to a specific remote service */
	public final static String KEY_AUTH_REMOTE_TOKEN_KEY = "auth_remote_token_key";
	/** Shared preference key for the token's session timeout */
	public final static String KEY_AUTH_TIMEOUT = "auth_session_timeout";

	/**
	 * All reads and writes go through this one private "UserAuthentication" preference file.
	 */
	private SharedPreferences mPrefs;
	private static AuthenticationPrefs sSelf = null;

	private AuthenticationPrefs(Context ctx) {
		DebugLog.method(7, ctx);
		mPrefs = ctx.getSharedPreferences(FILE_USER_AUTH, Context.MODE_PRIVATE);
	}

	public static AuthenticationPrefs getInstance(Context context) {
		DebugLog.method(7, context);

		// Only the first call creates the instance, so the context passed on later calls is
		// ignored for the life of the process.
		if(sSelf == null) {
			sSelf = new AuthenticationPrefs(context);
		}
		return sSelf;
	}

	/**
	 * Commit user authentication session and type
	 * @param session user authentication session
	 * @param type authorization type (activation, token, oauth, activationremote)
	 * @param id user authentication module ID
	 * @return true if successful, otherwise false
	 */
	public boolean commitAuthInfo(String session, String type, String id) {
		DebugLog.method(7, session, type, id);

		// Session, type and module ID are written in one editor, so a single commit stores all
		// three together.
		Editor editor = mPrefs.edit();
		editor.putString(KEY_AUTH_SESSION, session);
		editor.putString(KEY_AUTH_TYPE, type);

		editor.putString(KEY_MODULE_ID, id);

		// commit() writes synchronously and returns false if the write to disk failed.
		return editor.commit();
	}

	/**
	 * Get oauth securing token
	 * @return null if one is not stored
	 */
	public String getOAuthToken() {
		return getStringValue(KEY_OAUTH_TOKEN, null);
	}

	/**
	 * Commit user authentication token to persistent storage
	 * @param token User's token retrieved from service
	 * @return True if successful, otherwise false
	 */
	public boolean commitAuthToken(String token) {
		DebugLog.method(7, token);

		Editor editor = mPrefs.edit();
		editor.putString(KEY_AUTH_TOKEN, token);
		return editor.commit();
	}

	/**
	 * Commit user authentication OAuth securing token
	 * @param token OAuth token
	 * @return True if successful, otherwise false
	 */
	public boolean commitOAuthToken(Token token) {
		DebugLog.method(7, token);

		Editor editor = mPrefs.edit();
		// Defaults to empty, so a null token or an unparsable raw response overwrites any earlier
		// refresh token instead of leaving it in place.
		String refreshToken = "";
		if(token != null) {
			editor.putString(KEY_OAUTH_TOKEN, token.getToken());

			try {
				String rawResponse = token.getRawResponse();
				JSONObject object = new JSONObject(rawResponse);
				// optString returns "" when the response has no "refresh_token" key.
				refreshToken = object.optString("refresh_token");
			} catch(Exception e) {
				DebugLog.ex(e);
			}
		} else {
			// A null token stores "" rather than removing the key, so getOAuthToken returns "" and
			// not null after a failed sign-in.
			editor.putString(KEY_OAUTH_TOKEN, "");
		}
		editor.putString(KEY_OAUTH_REFRESH_TOKEN, refreshToken);
		return editor.commit();
	}

	/**
	 * Commit oauth token inclusion location (header or parameter) storage
	 * @param location
	 * @return True if successful, otherwise false
	 */
	public boolean commitOAuthLocation(String location) {
		DebugLog.method(7, location);

		Editor editor = mPrefs.edit();
		if(location != null) {
			editor.putString(KEY_OAUTH_LOCATION, location);
		} else {
			// A null location falls back to "header".
			editor.putString(KEY_OAUTH_LOCATION, "header");
		}
		return editor.commit();
	}

	/**
	 * Commit oauth security token parameter alias
	 * @param alias
	 * @return True if successful, otherwise false
	 */
	public boolean commitOAuthAlias(String alias) {
		DebugLog.method(7, alias);

		Editor editor = mPrefs.edit();
		if(alias != null) {
			editor.putString(KEY_OAUTH_ALIAS, alias);
		} else {
			// A null alias is stored as an empty string.
			editor.putString(KEY_OAUTH_ALIAS, "");
		}
		return editor.commit();
	}

	/**
	 * Commit oauth properties to persistent storage
	 * @param properties the properties object
	 * @return True if successful, otherwise false
	 */
	public boolean commitOAuthProperties(ConfigJsonModuleData properties) {
		DebugLog.method(7, properties);

		Editor editor = mPrefs.edit();
		// Properties are stored as JSON text, or "" when there is no properties object or it holds
		// no JSON.
		if(properties != null && properties.getJsonObject() != null) {
			editor.putString(KEY_OAUTH_PROPERTIES, properties.getJsonObject().toString());
		} else {
			editor.putString(KEY_OAUTH_PROPERTIES, "");
		}
		return editor.commit();
	}

	/**
	 * Commit activation status to persistent storage
	 * @param activated True if activated, otherwise false
	 * @return True if successful, otherwise false
	 */
	public boolean commitActivated(boolean activated) {
		DebugLog.method(7, activated);

		Editor editor = mPrefs.edit();
		editor.putBoolean(KEY_ACTIVATED, activated);
		return editor.commit();
	}

	/**
	 * Commit the app's guid to persistent storage
	 * @param token
	 * @return True if successful, otherwise false
	 */
	public boolean commitAppGuid(String token) {
		DebugLog.method(7, token);

		Editor editor = mPrefs.edit();
		editor.putString(KEY_AUTH_REMOTE_TOKEN, token);
		return editor.commit();
	}

	/**
	 * Commit the user's authentication timeout values to persistent storage
	 * @param timeout
	 * @return True if successful, otherwise false
	 */
	public boolean commitSessionTimeout(long timeout) {
		DebugLog.method(7, timeout);

		Editor editor = mPrefs.edit();
		editor.putLong(KEY_AUTH_TIMEOUT, timeout);
		return editor.commit();
	}

	/**
	 * Commit the key for obtaining the app's GUID
	 * @param key
	 * @return True if successful, otherwise false
	 */
	public boolean commitRemoteTokenKey(String key) {
		DebugLog.method(7, key);

		Editor editor = mPrefs.edit();
		editor.putString(KEY_AUTH_REMOTE_TOKEN_KEY, key);
		return editor.commit();
	}

	/**
	 * Get String value for key
	 * @param key value key
	 * @param defValue default value to return if not found
	 * @return Stored value
	 */
	public String getStringValue(String key, String defValue) {
		DebugLog.method(7, key, defValue);

		// defValue is returned only when the key is absent; a key stored as "" returns "".
		return mPrefs.getString(key, defValue);
	}

	/**
	 * Get boolean value for key
	 * @param key value key
	 * @param defValue default value to return if not found
	 * @return Stored value
	 */
	public boolean getBooleanValue(String key, boolean defValue) {
		DebugLog.method(7, key, defValue);

		// SharedPreferences throws ClassCastException if the key holds a value of another type.
		return mPrefs.getBoolean(key, defValue);
	}

	/**
	 * Get long value for key
	 * @param key value key
	 * @param defValue default value to return if not found
	 * @return Stored value
	 */
	public long getLongValue(String key, long defValue) {
		DebugLog.method(7, key, defValue);

		return mPrefs.getLong(key, defValue);
	}
}
