/*
 * Parses a page response string into message, status and an optional page object, which parses the
 * rest of the page tree. Invalid JSON is logged instead of thrown, and every field is then left
 * null.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfigRESTPage extends ConfigDataBaseCls {

	private static final class Names {
		public static final String MESSAGE = "message";
		public static final String STATUS = "status";
		public static final String PAGE_OBJ = "pageObj";
	}

	public String message;
	public String status;
	public ConfigRESTPageObj pageObj;

	public ConfigRESTPage( String jSonStr, boolean shouldStorePageJson ) {
		super();
		JSONObject jObj = null;
		try {
			jObj = new JSONObject( jSonStr );
		} catch (JSONException e) {
			DebugLog.ex( e );
		}

		if ( jObj != null ) {
			if ( shouldStorePageJson ) {
				// The raw object is kept only when asked, and the same flag is passed down to the
				// page object.
				this.mSelfJO = jObj;
			}
			// Grab the values
			this.message = jObj.optString( Names.MESSAGE );
			// Missing message or status keys yield empty strings, not null.
			this.status = jObj.optString( Names.STATUS );

			JSONObject jObjPageScreen = jObj.optJSONObject( Names.PAGE_OBJ );
			if ( jObjPageScreen != null ) {
				// Grab the page components & more now
				this.pageObj = new ConfigRESTPageObj( jObjPageScreen, shouldStorePageJson );
			}
		}
	}

}
