/*
 * Reads a page's id, data type, display name and config URL from a JSON object into public
 * strings.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;

import org.json.JSONObject;

public class ConfigRESTAppPage extends ConfigDataBaseCls
{
	public String configUrl;
	public String dataType;
	public String displayName;
	public String pageId;

	public ConfigRESTAppPage(JSONObject jObj, boolean rendered)
	{
		super(jObj, rendered);

		// pageId comes from the "id" key and configUrl from the lowercase "configurl"; jObj must
		// be non-null, and a missing key gives "".
		pageId = jObj.optString(Names.PAGE_ID);
		dataType = jObj.optString(Names.DATA_TYPE);
		displayName = jObj.optString(Names.DISPLAY_NAME);
		configUrl = jObj.optString(Names.CONFIG_URL);
	}

	private static final class Names
	{
		public static final String CONFIG_URL = "configurl";
		public static final String DATA_TYPE = "dataType";
		public static final String DISPLAY_NAME = "displayName";
		public static final String PAGE_ID = "id";
	}
}
