/*
 * Builds the navigation view config from a JSON object: an optional theme, an optional nav button
 * and an array of children. Each part becomes its own config object only when its key holds a JSON
 * object or array. Any key that is absent or of the wrong type leaves its field null.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTNavigationView extends ConfigDataBaseCls {

	private static final class Names {
		public static final String theme = "theme";
		public static final String navButton = "navButton";
		public static final String children = "children";
	}

	public ConfigJsonThemeData theme;
	public ConfigRESTNavButton navButton;
	public ConfigRESTChild[] childrenArr;

	public ConfigRESTNavigationView( JSONObject jObj, boolean shouldStoreJson ) {
		super( jObj, shouldStoreJson );

		if ( jObj != null ) {
			JSONObject jObjTheme = jObj.optJSONObject( Names.theme );
			if ( jObjTheme != null ) {
				this.theme = new ConfigJsonThemeData( jObjTheme, false );
			}

			JSONObject jObjNavButton = jObj.optJSONObject( Names.navButton );
			if ( jObjNavButton != null ) {
				this.navButton = new ConfigRESTNavButton( jObjNavButton, shouldStoreJson );
			}

			JSONArray jArrChildren = jObj.optJSONArray( Names.children );
			if ( jArrChildren != null && jArrChildren.length() > 0 ) {
				int jArrLen = jArrChildren.length();
				this.childrenArr = new ConfigRESTChild[ jArrLen ];
				for ( int i = 0; i < jArrLen; i++ ) {
					JSONObject jObjChild = jArrChildren.optJSONObject( i );
					if ( jObjChild != null ) {
						// Children, like the theme, are always built with storing off, whatever
						// shouldStoreJson says. Non-object entries leave null slots, so [{..}, 3]
						// gives a length-2 array with index 1 null.
						this.childrenArr[ i ] = new ConfigRESTChild( jObjChild, false );
					}
				}
			}

		}
	}
}
