/*
 * Builds and sends one REST call described by a ConfigRESTHttpRequest and wraps the reply as
 * RESTResponseJson. The constructor fills the URL placeholders from argument values and takes the
 * configured headers and a copy of the body values. makeRequest then encodes the URL, adds the
 * JSON content type and, over HTTPS, an OAuth token, and hands off to sendRESTHttpRequest. That
 * method first sends the cached date and ETag for the URL. It resends without them when a reply
 * fails while they were set, or when a reply other than 201 comes back empty. Successful replies
 * are saved per URL in the inherited cache preferences.
 */
package com.lormeno.mobileapp.components.httpRequest.restHttp;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.httpRequest.DownloadContentRequest;
import com.lormeno.mobileapp.components.httpRequest.MSHttpResponse;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTHttpRequest;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTHttpRequestHdr;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.JSONUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;

import org.json.JSONObject;

public class RESTContentRequest extends DownloadContentRequest {

    private static final String CONTENT_TYPE_JSON = "application/json";
    private static final String HTTP_USER_AGENT = "TallaTra";

    private ConfigRESTHttpRequest mHttpRequestConfig;
    private ContentValues mBodyContentValues;

    public RESTContentRequest(Context context, ConfigRESTHttpRequest config, ContentValues argumentsValue, ContentValues bodyContentValues) {
        super(context, config.requestVerb, null);

        mHttpRequestConfig = config;

        // Without a configured URL this constructor sets no URL, headers or body.
        if ((mHttpRequestConfig != null) && AppUtility.isValidString(mHttpRequestConfig.requestUrl)) {

            // replace the {arg} placeholders in the configured URL with their values
            mRequestUrl = RESTHttpUtils.generateRequestURL(mHttpRequestConfig.requestUrl, argumentsValue);

            DebugLog.d(mHttpRequestConfig.requestVerb + " " + mRequestUrl);

            if (AppUtility.isValidString(mRequestUrl)) {
                ConfigRESTHttpRequestHdr header = mHttpRequestConfig.header;
                if (header != null) {
                    mRequestHeaders = header.getHttpHeaderContentValues();
                }

                if (bodyContentValues != null) {
                    // The body values are copied, so later changes to the caller's ContentValues
                    // do not alter what is sent.
                    mBodyContentValues = new ContentValues(bodyContentValues);
                }
            }
        }
    }

    @Override
    protected void onResponseSuccess() {
        // Keyed by mRequestUrl as it stands after makeRequest, i.e. encoded and possibly carrying
        // the OAuth token, which is the same key sendRESTHttpRequest reads the date and ETag
        // under.
        mCacheCtlPrefs.saveHttpResponse(mRequestUrl, mResponse);
    }

    @Override
    protected String onResponseNotModified() {
        // Answers a not-modified reply with the body of the response from forceCacheResponse, or
        // null when that gives none.
        MSHttpResponse msResponse = forceCacheResponse();

        if (msResponse != null) {
             return msResponse.bodyText;
        }

        return null;
    }

    /**
     * Before makeRequest this is the URL with its placeholders filled; afterwards it is the
     * encoded form, possibly with the token added by AuthenticationManager.getOAuthURL.
     */
    public String getRequestUrl() {
        if (mRequestUrl != null) {
            return mRequestUrl;
        }
        
        return null;
    }
    
    @Override
    public RESTResponseJson makeRequest() {

        RESTResponseJson restHttpResponse = null;

        // A URL that URLUtil rejects, including null from an empty configured URL, skips sending,
        // and makeRequest returns null.
        if (URLUtil.isValidUrl(mRequestUrl)) {
            mRequestUrl = HttpUtils.encodeHttpRequestURL(mRequestUrl);

            if (mRequestHeaders == null) {
                mRequestHeaders = new ContentValues();
            }

            // Content-type is set for every verb, including GET and DELETE, which send no body.
            mRequestHeaders.put("Content-type", CONTENT_TYPE_JSON);

            // mMethod holds the upper-cased verb, while the checks below compare the configured
            // verb case-insensitively.
            mMethod = mHttpRequestConfig.requestVerb.toUpperCase();

            // check if https:// and if we need to dynamically add oauth token into the request
            if (mRequestUrl.toLowerCase().startsWith("https://")) {
                final String oauthToken = AuthenticationManager.getOAuthTokenValue(mContext);

                // With an empty token nothing is added here; whether the request still goes out is
                // decided in sendRESTHttpRequest.
                if (!TextUtils.isEmpty(oauthToken)) {
                    if (AuthenticationManager.sendOauthTokenInHeader(mContext)) {
                        // add in header
                        mRequestHeaders.put("Authorization", "Bearer " + oauthToken);
                    }
                    else {
                        // send as part of request URL
                        mRequestUrl = AuthenticationManager.getOAuthURL(mContext, mRequestUrl, oauthToken);
                    }

                }

            }

            // GET and DELETE are sent without a body; any verb other than these five sends nothing
            // and returns null.
            if ("DELETE".equalsIgnoreCase(mHttpRequestConfig.requestVerb) || ("GET".equalsIgnoreCase(mHttpRequestConfig.requestVerb))) {
                restHttpResponse = sendRESTHttpRequest(null);
            }
            else if (("POST".equalsIgnoreCase(mHttpRequestConfig.requestVerb)) || ("PUT".equalsIgnoreCase(mHttpRequestConfig.requestVerb)) || ("PATCH".equalsIgnoreCase(mHttpRequestConfig.requestVerb))) {
                // If the body values yield no JSON object, the write request is not sent and null
                // is returned.
                JSONObject jsonObject = JSONUtility.generateJsonObjectfromContentValues(mBodyContentValues);
                if (jsonObject != null) {
                    restHttpResponse = sendRESTHttpRequest(jsonObject);
                }
            }
        }

        return restHttpResponse;
    }

    private RESTResponseJson sendRESTHttpRequest(JSONObject jsonObject) {

        // The date and ETag are passed to sendHttpRequest only on the first attempt; every retry
        // passes null for both.
        boolean doesServerAllowCaching = doesServerAllowCaching(mCacheCtlPrefs.getCacheCtl(mRequestUrl));
        final String date = mCacheCtlPrefs.getDate(mRequestUrl);
        final String eTag = mCacheCtlPrefs.getEtag(mRequestUrl);

        // If the app uses OAuth and we don't have the token, we cannot make the request...
        final ConfigJsonModuleData oauthData = AuthenticationManager.getOAuthProperties(mContext);
        final String oauthToken = AuthenticationManager.getOAuthTokenValue(mContext);

        boolean isOAuthOK = true;
        // With no OAuth properties the request is sent even without a token; only configured OAuth
        // plus an empty token makes the method return null unsent.
        if (oauthData != null && (oauthData != null && TextUtils.isEmpty(oauthToken))) {
            isOAuthOK = false;
        }

        if (isOAuthOK) {
            try {

                MSHttpResponse msHttpResponse = sendHttpRequest(null, mRequestHeaders, false, null, null, false, jsonObject, doesServerAllowCaching, date, eTag);
                if (msHttpResponse != null) {

                    DebugLog.d(mHttpRequestConfig.requestVerb + " " + mRequestUrl, "Response Code=" + msHttpResponse.respCode + ":" + msHttpResponse.respMsg);

                    // If we sent a cached request, but it fails, then we will send the request again without
                    // the caching parameters...
                    if (HttpUtils.isBadRequest(msHttpResponse.respCode)) {

                        // Don't resend the request if the response code is 401: Unauthorized
                        if(msHttpResponse.respCode == 401) {
                            // A 401 is returned as is, with no retry.
                            return new RESTResponseJson(msHttpResponse);
                        }

                        // Only a request that carried a date or an ETag is retried here; a retry
                        // with a non-empty body is returned, otherwise the retried response falls
                        // through to the empty-body check below.
                        if (AppUtility.isValidString(date) || AppUtility.isValidString(eTag)) {
                            msHttpResponse = sendHttpRequest(null, mRequestHeaders, false, null, null, false, jsonObject, doesServerAllowCaching, null, null);
                            if (AppUtility.isValidString(msHttpResponse.bodyText)) {
                                return new RESTResponseJson(msHttpResponse);
                            }
                        }
                    }

                    // The resend here is returned whatever it holds, so one call can reach the
                    // server up to three times: a failed conditional request, an empty retry, then
                    // this final send.
                    if ((!AppUtility.isValidString(msHttpResponse.bodyText)) && (msHttpResponse.respCode != 201)) {
                        // if we haven't received data and the response isn't 201: Created, then we will
                        // send the request again without the caching parameters and see if we get data
                        msHttpResponse = sendHttpRequest(null, mRequestHeaders, false, null, null, false, jsonObject, doesServerAllowCaching, null, null);
                        return new RESTResponseJson(msHttpResponse);
                    }

                    return new RESTResponseJson(msHttpResponse);
                }
                else {

                    // msHttpResponse is null in this branch, so the log shows "Response=null" and
                    // the method returns null.
                    DebugLog.d(mHttpRequestConfig.requestVerb + " " + mRequestUrl, "Response=" + msHttpResponse);

                }
            }
            catch (IOException e) {
                // A network failure is logged and the method returns null.
                DebugLog.ex(e);
            }
        }

        return null;
    }
}
