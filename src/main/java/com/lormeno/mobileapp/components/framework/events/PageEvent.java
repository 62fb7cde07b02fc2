/*
 * Defines a page-level event that carries PageEventData. When that data is built with a non-empty
 * set of URL arguments, its page content values are rebuilt. Each argument's restMapping picks a
 * source (page values for pass-through mappings, otherwise component values with page values as
 * fallback). The resolved value is then stored under the argument's name. PageClickData extends
 * the data with click details: a data type, the view interface and a list of layout views.
 */
package com.lormeno.mobileapp.components.framework.events;

import android.content.ContentValues;
import android.view.View;

import com.lormeno.mobileapp.components.httpRequest.restHttp.RESTHttpUtils;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArg;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;
import com.lormeno.mobileapp.ui.views.ViewInterface;

import java.util.ArrayList;
import java.util.List;

public class PageEvent extends BaseEvent
{
	public static final int GO_TO_PAGE_EVENT = 0;
	public static final int REFRESH = 1;
	public static final int COMPONENT_SHOWN = 2;
	public static final int DISMISS = 3;
	public static final int AUTHENTICATE_EVENT = 4;
	public static final int CLICK_EVENT = 5;
	public static final int DISMISS_INPUT = 6;

	public PageEvent(String eventId, int eventType)
	{
		super(eventId, eventType, null);
	}

	public PageEvent(String eventId, int eventType, PageEventData data)
	{
		super(eventId, eventType, data);
	}

	public final PageEventData getData()
	{
		// Returns the payload only when it is a PageEventData, including its PageClickData
		// subclass; otherwise null.
		return(data instanceof PageEventData ? (PageEventData)data : null);
	}

	public static class PageEventData
	{
		public String mPageId;
		public String mComponentId;
		public ContentValues mPageContentValues;
		public ContentValues mComponentContentValues;

		public PageEventData(String componentId)
		{
			mComponentId = componentId;
		}

		public PageEventData(String pageId, String componentId, ContentValues pageContentValues, ConfigRESTRequestUrlArgs urlArgs)
		{
			// Passes null component values, so every non-pass-through mapping in urlArgs falls
			// back to the page values.
			this(pageId, componentId, pageContentValues, null, urlArgs);
		}

		public PageEventData(String pageId, String componentId, ContentValues pageContentValues,
				ContentValues componentContentValues, ConfigRESTRequestUrlArgs components)
		{
			mPageId = pageId;
			mComponentId = componentId;
			mPageContentValues = pageContentValues;
			mComponentContentValues = componentContentValues;
			// All fields must be assigned first, because getUrlArgsContentValues reads
			// mPageContentValues and mComponentContentValues. When URL args are present, the
			// original page values are replaced by a map holding only the mapped arguments.
			if(components != null && components.length() > 0 )
			{
				mPageContentValues = getUrlArgsContentValues(components);
			}
		}

		private ContentValues getUrlArgsContentValues(ConfigRESTRequestUrlArgs urlArgs)
		{
			ContentValues contentValues = new ContentValues();
			ContentValues sContentValues;
			for (ConfigRESTRequestUrlArg node : urlArgs.argsArray)
			{
				// Null entries in the argument array are skipped rather than failing the whole
				// mapping.
				if (node == null) continue;
				String restMapping = node.restMapping;
				// Pass-through mappings always read the page values; other mappings prefer
				// component values. For example, with component values null, a non-pass-through
				// arg named "id" is resolved against the page values.
				if(RESTHttpUtils.isPassThroughRestMapping(restMapping))
				{
					sContentValues = mPageContentValues;
				}
				else
				{
					sContentValues =  mComponentContentValues != null ? mComponentContentValues : mPageContentValues;
				}

				if(sContentValues != null)
				{
					String value = RESTHttpUtils.getUrlArgValueByRestMapping(restMapping, sContentValues);
					// Arguments whose value cannot be resolved are left out, so the result can be
					// empty but is never null.
					if (value != null)
					{
						contentValues.put(node.argumentName, value);
					}
				}
			}
			return(contentValues);
		}

		@Override
		public String toString()
		{
			// mComponentContentValues is not included in this text.
			return("PageEventData{" +
					"mPageId='" + mPageId + '\'' +
					", mComponentId='" + mComponentId + '\'' +
					", mPageContentValues=" + mPageContentValues + '\'' +
					'}');
		}
	}

	public static class PageClickData extends PageEventData
	{
		public String dataType;
		public ViewInterface viewInterface;
		/**
		 * This initial empty list is replaced by the constructor argument, which may be null.
		 */
		public List<View> layoutList = new ArrayList<>();

		public PageClickData(String pageId, String componentId, String dataType, ViewInterface viewInterface, List<View> layoutList)
		{
			// Passes null page values and null URL args, so no mapping runs and mPageContentValues
			// stays null for click data.
			super(pageId, componentId, null, null);
			this.dataType = dataType;
			this.viewInterface = viewInterface;
			this.layoutList = layoutList;
		}

		public PageClickData(String componentId, String dataType, ViewInterface viewInterface, List<View> layoutList)
		{
			// Click data built without a page id leaves mPageId null.
			this(null, componentId, dataType, viewInterface, layoutList);
		}

		@Override
		public String toString() {
			// Only the click fields are shown; the page and component ids from the parent are not.
			return "PageClickData{" +
					"dataType='" + dataType + '\'' +
					", viewInterface=" + viewInterface +
					", layoutList=" + layoutList +
					'}';
		}
	}

	@Override
	public String toString()
	{
		return("PageEvent{" + super.toString() + "}");
	}
}
