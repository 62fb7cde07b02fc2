/*
 * Describes one REST action from page configuration: its type and id, plus optional request,
 * response and URL-argument parts, each built by its own class from the matching JSON value.
 * ConfigRESTActionSequence creates these and finds them by actionType.
 */
package com.lormeno.mobileapp.config_json.page_config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTHttpRequest;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTHttpResponse;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArg;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigRESTAction extends ConfigDataBaseCls
{
	public String actionType;
	public String id;
	public ConfigRESTHttpRequest httpRequest;
	public ConfigRESTHttpResponse httpResponse;
	public ConfigRESTRequestUrlArgs httpRequestArgs;

	/**
	 * True only when URL arguments were parsed and their argsArray is non-null with at least one
	 * entry, so a missing, non-array or empty "request_url_arguments" gives false.
	 */
	public boolean hasValidHttpRequestArgs()
	{
		return ((httpRequestArgs != null) && (httpRequestArgs.argsArray != null) && (httpRequestArgs.argsArray.length > 0));
	}

	public ConfigRESTAction()
	{
		super();
	}

	public ConfigRESTAction(JSONObject jObj, boolean rendered)
	{
		super(jObj, rendered);

		actionType = jObj.optString(Names.ACTION_TYPE);
		id = jObj.optString(Names.ID);

		// httpRequestArgs is created only for a non-empty JSON array and otherwise stays null.
		if (jObj.has(Names.REQUEST_URL_ARGUMENTS))
		{
			JSONArray jArr = jObj.optJSONArray(Names.REQUEST_URL_ARGUMENTS);
			if (jArr != null && jArr.length() > 0)
			{
				httpRequestArgs = new ConfigRESTRequestUrlArgs(jArr, rendered);
			}
		}

		// Request and response stay null unless their keys hold JSON objects; jObj itself must be
		// non-null, as it is read without a check.
		JSONObject jHttpRequest = jObj.optJSONObject(Names.HTTP_REQUEST);
		if (jHttpRequest != null)
		{
			httpRequest = new ConfigRESTHttpRequest(jHttpRequest, rendered);
		}

		JSONObject jHttpResponse = jObj.optJSONObject(Names.HTTP_RESPONSE);
		if (jHttpResponse != null)
		{
			httpResponse = new ConfigRESTHttpResponse(jHttpResponse, rendered);
		}
	}

	private static final class Names
	{
		public static final String ACTION_TYPE = "action_type";
		public static final String ID = "id";
		public static final String HTTP_REQUEST = "http_request";
		public static final String HTTP_RESPONSE = "http_response";
		public static final String REQUEST_URL_ARGUMENTS = "request_url_arguments";
	}
}
