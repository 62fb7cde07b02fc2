/*
 * Holds one error entry from an HTTP response config: action type, message and title, each an
 * empty string when its key is missing.
 */
package com.lormeno.mobileapp.config_json.page_config_json.http;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigRESTHttpError extends ConfigDataBaseCls {

	private static final class Names {
		public static final String TITLE = "title";
		public static final String MESSAGE = "message";
		public static final String ACTION_TYPE = "action_type";
	}

	public String actionType;
	public String message;
	public String title;

	public ConfigRESTHttpError( JSONObject jObj , boolean shouldSaveJson ) {
		super( jObj, shouldSaveJson );
		// jObj must be non-null, because it is read without a check.
		this.actionType = jObj.optString(  Names.ACTION_TYPE );
		this.message = jObj.optString(  Names.MESSAGE );
		this.title = jObj.optString(  Names.TITLE);
	}

}
