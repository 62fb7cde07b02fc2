/*
 * Parses the page object: its id, a title read from the StaticValue key nested under title, an
 * optional navigation view and an array of components. jObj is read without a null check, so it
 * must be non-null.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTPageObj extends ConfigDataBaseCls {

	private static final class Names {
		public static final String ID = "id";
		public static final String TITLE = "title";
		public static final String STATIC_PAGE_TITLE = "StaticValue";
		public static final String NAVIGATION_VIEW = "NavigationView";
		public static final String COMPONENTS = "components";
	}

	public String id;
	public String title;
	public ConfigRESTNavigationView navigationView;
	public ConfigRESTComponent[] componentArr;

	public ConfigRESTPageObj( JSONObject jObj, boolean shouldStoreJson ) {
		super( jObj, shouldStoreJson );

		this.id = jObj.optString( Names.ID );

		JSONObject jObjTitle = jObj.optJSONObject( Names.TITLE );
		if ( jObjTitle != null ) {
			// A title object without StaticValue gives an empty string, while a missing title
			// object leaves title null.
			this.title = jObjTitle.optString( Names.STATIC_PAGE_TITLE );
		}

		JSONObject jObjNavView = jObj.optJSONObject( Names.NAVIGATION_VIEW );
		if ( jObjNavView != null ) {
			this.navigationView = new ConfigRESTNavigationView( jObjNavView, shouldStoreJson );
		}

		JSONArray jArrComps = jObj.optJSONArray( Names.COMPONENTS );
		if ( jArrComps != null ) {
			// Load Component info.
			int jArrLen = jArrComps.length();
			if ( jArrLen > 0 ) {
				// The array length matches the JSON array, and an empty array leaves componentArr
				// null rather than zero-length. Entries that are not objects stay null slots, so
				// callers must check each element.
				this.componentArr = new ConfigRESTComponent[ jArrLen ];
				for ( int i = 0; i < jArrLen; i++ ) {
					JSONObject jObjComponent = jArrComps.optJSONObject( i );
					if ( jObjComponent != null ) {
						this.componentArr[ i ] = new ConfigRESTComponent( jObjComponent, shouldStoreJson );
					}
				}
			}
		}
	}
}
