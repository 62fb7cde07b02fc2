/*
 * Extends the base-and-theme config with three optional parts read from the same JSON object: an
 * app block target, action triggers and a REST dropdown. Each part is built only when its key
 * holds a JSON object and is passed the save flag; otherwise it stays null.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_json.ConfigBaseAndTheme;
import com.lormeno.mobileapp.config_json.ConfigJsonAppBlockTargetData;

import org.json.JSONObject;

public class ConfigRESTView extends ConfigBaseAndTheme {

	private static final class Names {
		public static final String ACTION_TRIGGERS = "action_triggers";
		public static final String REST_DROPDOWN = "rest_dropdown";
	}

	public ConfigJsonAppBlockTargetData appBlockTarget = null;
	public ConfigRESTActionTriggers actionTriggers;
	public ConfigRESTDropdown dropdown;

	public ConfigRESTView( JSONObject jObj, boolean shouldSaveJson ) {
		super( jObj, shouldSaveJson );

		// This key is written inline rather than in Names. jObj must be non-null, since it is read
		// directly.
		JSONObject jObjAppBlockTarget = jObj.optJSONObject( "appBlockTarget" );
		if ( jObjAppBlockTarget != null ) {
			this.appBlockTarget = new ConfigJsonAppBlockTargetData( jObjAppBlockTarget, shouldSaveJson );
		}
		
		JSONObject jObjActionTriggers = jObj.optJSONObject( Names.ACTION_TRIGGERS );
		if ( jObjActionTriggers != null ) {
			this.actionTriggers = new ConfigRESTActionTriggers( jObjActionTriggers, shouldSaveJson );
		}

		JSONObject jObjRestDropdown = jObj.optJSONObject( Names.REST_DROPDOWN );
		if ( jObjRestDropdown != null ) {
			this.dropdown = new ConfigRESTDropdown( jObjRestDropdown, shouldSaveJson );
		}
		
	}
}
