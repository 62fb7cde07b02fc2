/*
 * Parses one page component from JSON: its id and type, a list of views, and optional theme,
 * add-to-calendar, sharable-fields, empty component, Jumio fastfill and action-trigger parts. Each
 * optional part is built by its own class only when its key holds a JSON object and is otherwise
 * left null, with one jTemp reused for each lookup in turn.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTComponent extends ConfigDataBaseCls
{
	public ConfigRESTActionTriggers actionTriggers;
	public ConfigRESTEmptyComponent emptyComponent;
	public ConfigRESTAddToCalendar addToCalendarConfig;
	public ConfigRESTSharableFields sharableFieldsConfig;
	public String componentId;
	public String componentType;
	public ConfigRESTView[] componentViews;
	public ConfigJsonThemeData componentTheme;
	public ConfigJumioFastfillMappings fastfillMappings;

	public ConfigRESTComponent(JSONObject jObj, boolean rendered)
	{
		super(jObj, rendered);

		JSONObject jTemp = null;

		// jObj must be non-null; a missing id or type becomes "".
		componentId = jObj.optString(Names.COMPONENT_ID);
		componentType = jObj.optString(Names.COMPONENT_TYPE);

		jTemp = jObj.optJSONObject(Names.THEME);
		if (jTemp != null)
		{
			componentTheme = new ConfigJsonThemeData(jTemp, rendered);
		}

		jTemp = jObj.optJSONObject(Names.ADD_TO_CALENDAR);
		if (jTemp != null)
		{
			addToCalendarConfig = new ConfigRESTAddToCalendar(jTemp, rendered);
		}

		jTemp = jObj.optJSONObject(Names.SHARABLE_FIELDS);
		if (jTemp != null)
		{
			sharableFieldsConfig = new ConfigRESTSharableFields(jTemp, rendered);
		}

		jTemp = jObj.optJSONObject(Names.EMPTY_COMPONENT);
		if (jTemp != null)
		{
			emptyComponent = new ConfigRESTEmptyComponent(jTemp, rendered);
		}

		// componentViews keeps the JSON length with a null slot for each non-object entry, so
		// [{...}, "x"] gives two slots with slot 1 null; a missing, non-array or empty "views"
		// leaves it null.
		JSONArray jArr = jObj.optJSONArray(Names.VIEWS);
		if (jArr != null)
		{
			int len = jArr.length();
			if (len > 0)
			{
				JSONObject jView = null;
				componentViews = new ConfigRESTView[len];

				for (int i = 0; i < len; i++)
				{
					jView = jArr.optJSONObject(i);
					if (jView != null)
					{
						componentViews[i] = new ConfigRESTView(jView, rendered);
					}
				}
			}
		}

		jTemp = jObj.optJSONObject(Names.ACTION_TRIGGERS);
		if (jTemp != null)
		{
			actionTriggers = new ConfigRESTActionTriggers(jTemp, rendered);
		}

		jTemp = jObj.optJSONObject(Names.FASTFILL_MAPPINGS);
		if (jTemp != null)
		{
			fastfillMappings = new ConfigJumioFastfillMappings(jTemp, rendered);
		}

	}

	/**
	 * The keys mix camelCase and snake_case, so each constant must match the JSON spelling
	 * exactly.
	 */
	public static final class Names
	{
		public static final String ACTION_TRIGGERS = "action_triggers";
		public static final String ADD_TO_CALENDAR = "addToCalendar";
		public static final String COMPONENT_ID = "component_id";
		public static final String COMPONENT_TYPE = "component_type";
		public static final String EMPTY_COMPONENT = "empty_component";
		public static final String FASTFILL_MAPPINGS = "fastfill_mappings";
		public static final String SHARABLE_FIELDS = "sharableFields";
		public static final String THEME = "theme";
		public static final String VIEWS = "views";
	}
}
