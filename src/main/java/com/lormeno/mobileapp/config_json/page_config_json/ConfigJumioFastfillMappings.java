/*
 * Loads a page's Jumio fastfill settings from a JSON object: the Netverify key and secret, issuing
 * country, scan type and two error texts. The JSON constructor hands the object to
 * ConfigDataBaseCls, then copies each value using the key constants in the private Names class.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigJumioFastfillMappings extends ConfigDataBaseCls {

	/**
	 * Default Constructor
	 */
	public ConfigJumioFastfillMappings() {
		super();
	}

	/**
	 * Constructor for Loading the ConfigJumioFastfillMappings from a JSONObject
	 * 
	 * @param jObj
	 * @param rendered
	 */
	public ConfigJumioFastfillMappings(JSONObject jObj, boolean rendered) {
		// jObj is read directly after the base call, so a null object ends in a
		// NullPointerException, and a missing key yields "" rather than null.
		super(jObj, rendered);
		this.netverifyApiKey = jObj.optString(Names.API_KEY_NETVERIFY);
		this.netverifyApiSecret = jObj.optString(Names.API_SECRET_NETVERIFY);
		this.issuingCountry = jObj.optString(Names.ISSUING_COUNTRY);
		this.scanType = jObj.optString(Names.SCAN_TYPE);
		this.udfErrorText = jObj.optString(Names.UDF_ERROR_TEXT);
		this.udfErrorTextFatal = jObj.optString(Names.UDF_ERROR_TEXT_FATAL);
	}

	public String netverifyApiKey;
	public String netverifyApiSecret;
	public String issuingCountry;
	public String scanType;
	public String udfErrorText;
	public String udfErrorTextFatal;

	private static final class Names {
		public static final String API_KEY_NETVERIFY = "apiKey_netverify";
		public static final String API_SECRET_NETVERIFY = "apiSecret_netverify";
		public static final String JUMIO_DATA_CENTER = "jumioDataCenter";
		public static final String ISSUING_COUNTRY = "issuingCountry";
		public static final String SCAN_TYPE = "scanType";
		public static final String UDF_ERROR_TEXT = "udfErrorText";
		public static final String UDF_ERROR_TEXT_FATAL = "udfErrorTextFatal";
	}
}
