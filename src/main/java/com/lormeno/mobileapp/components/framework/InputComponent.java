/*
 * Shows an input form in a canvas view and hands back its values, adding request-body values for a
 * POST submit action. When fast-fill is enabled and the component config has fastfill mappings, a
 * JumioManager is created. An event of type 7 snapshots the canvas values into a static field and
 * starts a scan. An event of type 8 carries the activity result back, merges its non-empty values
 * into that snapshot and pushes the snapshot to the canvas. onLoadFinished reapplies the snapshot
 * after data loads, and event types this class does not handle go to DetailComponent.
 */
package com.lormeno.mobileapp.components.framework;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.components.httpRequest.restHttp.RESTHttpUtils;
import com.lormeno.mobileapp.components.jumio.JumioManager;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTAction;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTHttpRequestBody;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTHttpRequestBodyElem;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class InputComponent extends DetailComponent
{
	private JumioManager				mJumioMgr;
	/**
	 * Static, so the snapshot taken before a scan outlives this instance while the scan runs; it
	 * is cleared only in onDestroy, unless the screen is only being recreated.
	 */
	private static ContentValues		sCanvasViewContentValues;
	
	/**
	 * Created with an empty arguments bundle, so all configuration comes from the superclass
	 * state.
	 */
	public static Component newInstance()
	{
		DebugLog.method(7);

		Bundle args = new Bundle();
		DebugLog.d(args);

		Component frag = new InputComponent();
		frag.setArguments(args);
		return frag;
	}
	
	@Override
    public void showEmptyView()
    {
	}
	
	@Override
	public void reset()
	{
		// The canvas may not exist yet, in which case reset and clear do nothing.
		if(mCanvasView != null)
		{
			mCanvasView.resetContentValues();
		}
	}

	@Override
	public void clear()
	{
		if(mCanvasView != null)
		{
			mCanvasView.clearContentValues();
		}
	}

	@Override
	public ContentValues getContentValues()
	{
		// Callers get null, not an empty set, when no canvas has been built.
		if(mCanvasView == null)
			return null;

		ContentValues cvs = mCanvasView.getContentValues();
		ConfigRESTAction cda = mComponentData.configDataAction;

		// Without a configured action, only the canvas values are returned.
		if(cda == null)
			return cvs;
		
		// Add the mapped body values of a POST submit action
		if("SUBMIT".equals(cda.actionType) &&
		   "POST".equals(cda.httpRequest.requestVerb))
		{
			ConfigRESTHttpRequestBody body = cda.httpRequest.body;
			// A missing or invalid body array leaves the canvas values unchanged.
			if(body == null || !body.hasValidBodyArray())
			{
				return cvs;
			}

			for(ConfigRESTHttpRequestBodyElem elem : body.bodyArray)
			{
				// Each body element's restMapping is resolved against the page content values. For
				// example, if a mapping resolves to "42" and restBodyKey is "userId", then
				// userId=42 is written over any canvas value with that key. Empty results are
				// skipped, so they never overwrite a canvas value.
				String resolvedValue = RESTHttpUtils.getValueForVariableWithPrefix(elem.restMapping, mComponentData.pageContentValues);
				if(TextUtils.isEmpty(resolvedValue)) continue;

				cvs.put(elem.restBodyKey, resolvedValue);
			}
		}

		return cvs;
	}
	
	// ******************************************************
	// LifeCycle Methods
	// ******************************************************

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		// The manager exists only under all three conditions, and every scan branch below checks
		// mJumioMgr, so the scan path does nothing otherwise.
		if(SmartApplication.sAppCredentials.isJumioFastFillEnabledInApp() && mComponentConfig != null && mComponentConfig.fastfillMappings != null)
		{
			mJumioMgr = new JumioManager(mSmartActivity, mComponentConfig);
		}
	}

	@Override
    public void onDestroy()
    {
		// Cleared so a later instance does not apply an old scan snapshot. A screen that is only
		// recreated (a rotation) keeps it for the scan result still to come.
		if (!getActivity().isChangingConfigurations())
			sCanvasViewContentValues = null;
        super.onDestroy();
    }

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data)
	{
		super.onLoadFinished(loader, data);
		
		// Runs after the superclass has filled the canvas, so snapshot values from a pending or
		// finished scan win over freshly loaded data.
		if(mJumioMgr != null && sCanvasViewContentValues != null)
		{
			mCanvasView.setJumioValues(sCanvasViewContentValues);
		}
	}
	
    // ******************************************************
    // Event Processing methods
    // ******************************************************

    @Override
	public void onEventMainThread(ComponentEvent event)
    {
    	if(event == null) return;
    	// Removing the sticky event stops it from being delivered again to this or another
    	// subscriber.
    	mEventBus.removeStickyEvent(event);
    	
    	switch(event.type)
    	{
    	case 0:
    		// Type 0 is handled only when processEvent returns true for this component's id.
    		if(ComponentUtilities.processEvent(event, getComponentId()) == false)
    			break;
    		
    		ContentValues mappedContentValues = (ContentValues) event.getData().object;
    		boolean moduleConfigModified = ModuleConfigJsonPrefs.getInstance(mSmartActivity).getModuleConfigModified(LaunchedModules.getInstance().getCurrentModuleId());
    		// Mapped values go straight to the canvas with false unless the current module's
    		// config was modified. In that case, or when no values came, the superclass handles
    		// the event.
    		if(mappedContentValues != null && moduleConfigModified == false)
    		{
    			mCanvasView.setContentValues(mappedContentValues, false);
    		}
    		else
    			super.onEventMainThread(event);

    		break;

    	case 7:
    		if(mJumioMgr != null)
    		{
    			// The snapshot is taken before the scan starts, so entered values can be restored
    			// when the result arrives.
    			sCanvasViewContentValues = mCanvasView.getJumioContentValues();
    			mJumioMgr.netverifyStartScan();
    		}
    		break;

    	case 8:
    		if(mJumioMgr != null && event.getData() != null)
    		{
    			Bundle activityResultData = (Bundle) event.getData().object;
    			if(activityResultData != null)
    			{
	    			// getInt returns 0 for a missing key. A missing data bundle results in a null
	    			// Intent being passed to the manager.
	    			int 	requestCode	= activityResultData.getInt("Key_onActivityResult_requestCode");
	    			int 	resultCode	= activityResultData.getInt("Key_onActivityResult_resultCode");
	    			Bundle 	data 		= activityResultData.getBundle("Key_onActivityResult_data");
	    			Intent 	i;
	    			
	    			if(data != null)
	    			{
	    				i = new Intent();
	    				i.putExtras(data);
	    			}
	    			else
	    			{
	    				i = null;
	    			}
	    			ContentValues cvs = mJumioMgr.onJumioScanResult(requestCode, resultCode, i);
	    			// A null result leaves both the snapshot and the canvas untouched.
	    			if(cvs != null)
	    			{
	    				updatesCanvasViewContentValuesWithJumioResult(cvs);
	    				mCanvasView.setJumioValues(sCanvasViewContentValues);
	    			}
    			}
    		}
    		break;

    	default:
    		super.onEventMainThread(event);
    		break;
    	}
    }
    
    private static void updatesCanvasViewContentValuesWithJumioResult(ContentValues cvs)
    {
    	// Merging needs an existing snapshot. Empty scan values are skipped, so a field the user
    	// already filled, e.g. name="Ann", is kept when the scan returns name="" but replaced if
    	// it returns name="Anna".
    	if(sCanvasViewContentValues != null && cvs != null)
    	{
    		String 	value;
    		
    		for(String key : cvs.keySet())
    		{
    			value = cvs.getAsString(key);
    			if(TextUtils.isEmpty(value)) continue;
    			
    			sCanvasViewContentValues.put(key, value);
    		}
    	}
    }

	// ******************************************************
	// Abstract Methods
	// ******************************************************

	@Override
	protected boolean isInputComponent()
	{
		return true;
	}

}
