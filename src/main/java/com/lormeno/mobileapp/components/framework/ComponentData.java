package com.lormeno.mobileapp.components.framework;

import android.content.ContentValues;

import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;

/**
 * What a component hands to its DataLoader and gets back: the component and action config, the
 * values of the page and of the component, and the result (status code, mapped response or
 * error).
 */
public class ComponentData
{
    public ConfigRESTComponent configDataComponent;
    public ContentValues pageContentValues;
    public ConfigRESTRequestUrlArgs configDataRequestUrlArgs;
    public ConfigRESTAction configDataAction;
    public ContentValues componentContentValues;
    public int responseStatusCode;
    public BaseError error;
    /**
     * A RESTHttpResponseFromJsonArray or a RESTHttpResponseFromJsonObject, or null when nothing
     * could be mapped.
     */
    public Object dataObject;

    /**
     * Loaded means no error was recorded and a response was mapped, or the server answered 201
     * Created, the one success that comes without a body (RESTContentRequest reads no other).
     */
    public boolean isLoaded()
    {
        return (error == null && (dataObject != null || responseStatusCode == 201));
    }

    @Override
    public String toString()
    {
        return "ComponentData{" +
                "configDataAction=" + configDataAction +
                ", pageContentValues=" + pageContentValues +
                ", componentContentValues=" + componentContentValues +
                ", responseStatusCode=" + responseStatusCode +
                ", error=" + error +
                ", dataObject=" + dataObject +
                '}';
    }
}
