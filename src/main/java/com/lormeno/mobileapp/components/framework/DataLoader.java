/*
 * Background loader that runs a component's configured REST request and stores the outcome on the
 * ComponentData it was given. setComponentData must be called before loading starts; without data
 * or a configured action, loadInBackground skips the request and returns that same object.
 * sendData fills missing page values from argument defaults, sends the request, records the status
 * code, retries once after a token renewal on 401 or 403, and maps the JSON into dataObject.
 * Failures are stored as the data's error rather than thrown.
 */
package com.lormeno.mobileapp.components.framework;

import android.content.Context;

import com.lormeno.mobileapp.authentication.AuthenticationError;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.httpRequest.restHttp.RESTContentRequest;
import com.lormeno.mobileapp.components.httpRequest.restHttp.RESTResponseJson;
import com.lormeno.mobileapp.components.httpRequest.restHttp.dataMapping.RESTHttpResponseFromJsonArray;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArg;
import com.lormeno.mobileapp.pages.BaseLoader;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class DataLoader extends BaseLoader {

    protected ComponentData mComponentData;
    /**
     * Set just before the single retry after a 401 or 403, so a second auth failure records an
     * AuthenticationError instead of retrying again. Nothing in this class resets it, so one
     * loader instance retries at most once.
     */
    private boolean bAttemptedRefresh;

    /**
     * Public constructor that is called from inside the framework.
     *
     * @param context application context
     */
    public DataLoader(Context context) {
        super(context);
        DebugLog.method(7, context);
    }

    public void setComponentData(ComponentData data) {
        mComponentData = data;
    }

    @Override
    public Object loadInBackground() {
        DebugLog.method(5, mComponentData);
        if(mComponentData != null && mComponentData.configDataAction != null) {
            sendData();
        }
        DebugLog.method(6, mComponentData);

        return mComponentData;
    }

    protected void sendData() {

        // If the http request arguments are properly defined for data extraction
        // then verify that the data exists, otherwise insert default values when
        // available
        if(mComponentData.configDataAction.hasValidHttpRequestArgs()) {
            for(ConfigRESTRequestUrlArg arg : mComponentData.configDataAction.httpRequestArgs.argsArray) {
                // A default is written only when the page has no value under that argument name
                // and a default exists, so values already present are never overwritten. For
                // example, an arg "page" with default "1" adds page=1 only when pageContentValues
                // has no "page".
                if(arg != null && mComponentData.pageContentValues.getAsString(arg.argumentName) == null &&
                        arg.defaultValue != null) {
                    mComponentData.pageContentValues.put(arg.argumentName, arg.defaultValue);
                }
            }
        }

        // The request is built from the page values filled in above, which is why the defaults are
        // inserted first.
        RESTContentRequest httpRequest = new RESTContentRequest(mSmartModuleActivity, mComponentData.configDataAction.httpRequest, mComponentData.pageContentValues, mComponentData.componentContentValues);

        try {
            RESTResponseJson httpResponse = httpRequest.makeRequest();

            if(httpResponse != null) {

                // Handle any errors or authentication requests
                int errorCode = httpResponse.respCode;
                DebugLog.d(errorCode);

                // The status code is stored whatever its value, so callers can read it even when
                // parsing succeeds.
                mComponentData.responseStatusCode = errorCode;

                if(HttpUtils.isBadRequest(errorCode)) {
                    if(errorCode == 401 || errorCode == 403) {
                        // If renewal fails or a retry has already happened, the auth error is
                        // recorded. Otherwise the whole request runs again and this call returns
                        // at once, so only the retried call parses a response.
                        if (!AuthenticationManager.renewOAuthAccessToken(mSmartModuleActivity,false) || bAttemptedRefresh) {
                            mComponentData.error = new AuthenticationError(errorCode + " Error",
                                    errorCode);
                        } else {
                            bAttemptedRefresh = true;
                            sendData();
                            return;
                        }
                    } else {
                        // Other bad codes record a DataError with the code, but parsing still
                        // continues below, so an error response body may still fill dataObject.
                        mComponentData.error = new DataError(errorCode);
                    }
                }
                // Handle any json transformation
                RESTHttpResponseFromJsonArray responseJsonArray = httpResponse.parseJsonArrayResponse(mComponentData.configDataComponent.componentViews, mComponentData.configDataAction.httpRequest.pagination);
                Object responseJsonData = responseJsonArray;
                if (responseJsonData == null) {
                    // Object parsing is the fallback, used only when array parsing returns null.
                    responseJsonData = httpResponse.parseJsonObjectResponse(mComponentData.configDataComponent.componentViews);
                }
                // Detail views use the first object of the array
                else if ("detail view".equals(mComponentData.configDataComponent.componentType)) {
                    responseJsonData = responseJsonArray.getResponseJsonObject(0);
                }

                // A null result leaves any earlier dataObject in place.
                if (responseJsonData != null) {
                    mComponentData.dataObject = responseJsonData;
                }
            }
            DebugLog.d(mComponentData.dataObject);

        } catch (Exception e) {
            DebugLog.ex(e);
            mComponentData.error = new DataError(e.getMessage());
            mComponentData.error.errorException = e;
        }
    }
}
