/*
 * Holds one app module's settings read from a JSON object: URLs, authorization and token values,
 * contact and email text, messages and a numeric version. The JSON constructor passes the object
 * to ConfigJsonDataBaseCls first, then copies the value under each key listed in
 * ConfigJsonModuleName into the matching public field; the default constructor reads nothing.
 */
package com.lormeno.mobileapp.config_json.application_config_json;

import com.lormeno.mobileapp.config_json.ConfigJsonDataBaseCls;

import org.json.JSONObject;

public class ConfigJsonModuleData extends ConfigJsonDataBaseCls
{
	public String accessTokenURL;
	public String authorizeURL;
	public String authUrl;
	public String authType;
	public String authVersion;
	public String configUrl;
	public String consumerKey;
	public String consumerSecret;
	public String contentUrl;
	public String dataType;
	public String displayName;
	public String emailAddress;
	public String failureMessage;
	public boolean foregroundVerification;
	public String hasWebControls;
	public String id;
	public String location;
	public String mboId;
	public String navText;
	public String phoneNumber;
	public String recipientEmail;
	public String redirectUri;
	public String responseType;
	public String scope;
	public String senderEmail;
	public String sessionTimeout;
	public String subject;
	public String successMessage;
	public String tokenAlias;
	public String tokenLocation;
	public double version = 0.0;
	public String websiteUrl;

	/**
	 * Leaves every String null, foregroundVerification false and version 0.0, unlike parsing an
	 * empty object, where every String becomes "".
	 */
	public ConfigJsonModuleData()
	{
		super();

		// default constructor
	}

	public ConfigJsonModuleData(JSONObject jObj, boolean rendered)
	{
		super(jObj, rendered);

		// A null object leaves the same defaults as the default constructor; for a present object,
		// optString turns a missing key into "" and a non-string value into its text, and
		// optBoolean gives false for a missing key.
		if (jObj != null)
		{
			accessTokenURL = jObj.optString(ConfigJsonModuleName.accessTokenURL);
			authorizeURL = jObj.optString(ConfigJsonModuleName.authorizeURL);
			authUrl = jObj.optString(ConfigJsonModuleName.authUrl);
			authType = jObj.optString(ConfigJsonModuleName.authType);
			authVersion = jObj.optString(ConfigJsonModuleName.authVersion);
			// Several fields are spelled differently from their keys: configUrl and contentUrl
			// read the all-lowercase "configurl" and "contenturl", mboId reads "mboid",
			// redirectUri reads "redirect_uri" and sessionTimeout reads "sessionTimeOut", so
			// renaming a field or key means checking the constants too.
			configUrl = jObj.optString(ConfigJsonModuleName.configUrl);
			consumerKey = jObj.optString(ConfigJsonModuleName.consumerKey);
			consumerSecret = jObj.optString(ConfigJsonModuleName.consumerSecret);
			contentUrl = jObj.optString(ConfigJsonModuleName.contentUrl);
			dataType = jObj.optString(ConfigJsonModuleName.dataType);
			displayName = jObj.optString(ConfigJsonModuleName.displayName);
			emailAddress = jObj.optString(ConfigJsonModuleName.emailAddress);
			failureMessage = jObj.optString(ConfigJsonModuleName.failureMessage);
			foregroundVerification = jObj.optBoolean(ConfigJsonModuleName.foregroundVerification);
			// hasWebControls keeps the key's text rather than a boolean, so a JSON true arrives as
			// the string "true" and a missing key as "".
			hasWebControls = jObj.optString(ConfigJsonModuleName.hasWebControls);
			id = jObj.optString(ConfigJsonModuleName.id);
			location = jObj.optString(ConfigJsonModuleName.location);
			mboId = jObj.optString(ConfigJsonModuleName.mboid);
			navText = jObj.optString(ConfigJsonModuleName.navText);
			phoneNumber = jObj.optString(ConfigJsonModuleName.phoneNumber);
			recipientEmail = jObj.optString(ConfigJsonModuleName.recipientEmail);
			redirectUri = jObj.optString(ConfigJsonModuleName.redirect_uri);
			responseType = jObj.optString(ConfigJsonModuleName.responseType);
			scope = jObj.optString(ConfigJsonModuleName.scope);
			senderEmail = jObj.optString(ConfigJsonModuleName.senderEmail);
			sessionTimeout = jObj.optString(ConfigJsonModuleName.sessionTimeOut);
			subject = jObj.optString(ConfigJsonModuleName.subject);
			successMessage = jObj.optString(ConfigJsonModuleName.successMessage);
			tokenAlias = jObj.optString(ConfigJsonModuleName.tokenAlias);
			tokenLocation = jObj.optString(ConfigJsonModuleName.tokenLocation);
			// optDouble returns a JSON number as is and parses numeric text, so "version": "2.5"
			// gives 2.5, while a missing key or text such as "beta" falls back to 0.0.
			version = jObj.optDouble(ConfigJsonModuleName.version, 0.0);
			websiteUrl = jObj.optString(ConfigJsonModuleName.websiteUrl);
		}
	}

	/**
	 * JSON key names read by the JSON constructor, one per field.
	 */
	public static final class ConfigJsonModuleName
	{
		public static final String accessTokenURL = "accessTokenURL";
		public static final String authorizeURL = "authorizeURL";
		public static final String authUrl = "authUrl";
		public static final String authType = "authType";
		public static final String authVersion = "authVersion";
		public static final String configUrl = "configurl";
		public static final String consumerKey = "consumerKey";
		public static final String consumerSecret = "consumerSecret";
		public static final String contentUrl = "contenturl";
		public static final String dataType = "dataType";
		public static final String displayName = "displayName";
		public static final String emailAddress = "emailAddress";
		public static final String failureMessage = "failureMessage";
		public static final String foregroundVerification = "foregroundVerification";
		public static final String hasWebControls = "hasWebControls";
		public static final String id = "id";
		public static final String location = "location";
		public static final String mboid = "mboid";
		public static final String navText = "navText";
		public static final String phoneNumber = "phoneNumber";
		public static final String recipientEmail = "recipientEmail";
		public static final String redirect_uri = "redirect_uri";
		public static final String responseType = "responseType";
		public static final String scope = "scope";
		public static final String senderEmail = "senderEmail";
		public static final String sessionTimeOut = "sessionTimeOut";
		public static final String subject = "subject";
		public static final String successMessage = "successMessage";
		public static final String tokenAlias = "tokenAlias";
		public static final String tokenLocation = "tokenLocation";
		public static final String version = "version";
		public static final String websiteUrl = "websiteUrl";
	}
}
