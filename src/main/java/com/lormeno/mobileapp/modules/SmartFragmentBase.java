/*
 * Abstract fragment base that works out which module and item a screen shows and loads that
 * module's configuration. In onAttach it reads four values from the fragment arguments: mboId,
 * item guid, classification id and content URL. It then takes the module config by mboId, or from
 * shared preferences when no mboId is given, loads the module's config JSON and builds the options
 * data table. onCreate restores the same four keys from saved state and builds the button handler.
 * Because onAttach runs before onCreate, the handler receives the config data already loaded.
 * onSaveInstanceState writes the four keys back under the same names.
 */
package com.lormeno.mobileapp.modules;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.Animation;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.AppConfigUtility;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

public abstract class SmartFragmentBase extends FragmentBase
{
    /**
     * Can be filled in by fetchConfigJsonData from the module data when neither the arguments nor
     * saved state supply it.
     */
    protected String mSelectedMboId;
    protected String mSelectedItemGuid;

    protected ConfigJsonModuleData mModuleConfigData;
    protected JSONObject mModuleConfigJO;
    protected ConfigJsonDCMData mConfigJsonData;
    protected ConfigJsonGeneralData mGeneralConfigJsonData;
    protected SmartApplication mSmartApplication;

    protected String mClassificationId;
    protected String mContentUrl;

    protected FlexButtonHandler mButtonClickHandler;

    public void setSelectedItemGuid(String guid)
    {
        mSelectedItemGuid = guid;
    }

    public void resetSelectedItemGuid()
    {
        setSelectedItemGuid(null);
    }

    @Override
    public void onAttach(Context context)
    {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "onAttach()", context, "---");
        super.onAttach(context);

        // Everything below depends on the hosting activity. Without it, no module config or config
        // JSON is loaded.
        if (mSmartActivity != null)
        {
            mSmartApplication = (SmartApplication) mSmartActivity.getApplication();

            Bundle args = getArguments();
            if (args != null)
            {
                mSelectedMboId = args.getString("key_mboId");
                mSelectedItemGuid = args.getString("key_guid");
                mClassificationId = args.getString("key_classificationId");
                mContentUrl = args.getString("key_contentUrl");
            }

            // A null or empty mboId means no specific module was requested, so the module data
            // stored in shared preferences is used instead.
            if (TextUtils.isEmpty(mSelectedMboId))
            {
                mModuleConfigData = AppConfigDataPrefs.getInstance(mSmartActivity).getModuleDataFromSharedPrefs();
            }
            else
            {
                mModuleConfigData = AppConfigUtility.getModuleConfigByMboId(mSmartActivity, mSelectedMboId);
            }

            // This must run after mModuleConfigData is set, because it may take the mboId from it.
            fetchConfigJsonData();

            if (mConfigJsonData != null)
            {
                // Generate options data table content for the module.
                if (mSelectedMboId != null)
                {
                    ModuleUtilities.generateClassOptionsDataTable(mSmartActivity, mConfigJsonData, mSelectedMboId);
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // A recreated fragment takes back the values saved in onSaveInstanceState, which may have
        // changed since the arguments were set.
        if (savedInstanceState != null)
        {
            mSelectedMboId = savedInstanceState.getString("key_mboId");
            mSelectedItemGuid = savedInstanceState.getString("key_guid");
            mClassificationId = savedInstanceState.getString("key_classificationId");
            mContentUrl = savedInstanceState.getString("key_contentUrl");
        }

        // Built after the restore so that a recreated fragment passes the saved ids. The config
        // data comes from onAttach, which runs again on recreation.
        mButtonClickHandler = new FlexButtonHandler(
                mSmartActivity, mSelectedMboId, mClassificationId, mConfigJsonData);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        // A global switch that replaces every fragment transition with the no-animation variant.
        if (AnimationUtilities.sDisableFragmentAnimations)
        {
            return AnimationUtilities.disableTransitionAnimation();
        }
        else
        {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "onSaveInstanceState()", outState, "---");
        // These keys match the ones read in onAttach and onCreate, so the four values survive
        // recreation.
        if (outState != null)
        {
            outState.putString("key_mboId", mSelectedMboId);
            outState.putString("key_guid", mSelectedItemGuid);
            outState.putString("key_classificationId", mClassificationId);
            outState.putString("key_contentUrl", mContentUrl);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public boolean isModuleRootFragment()
    {
        // The view name is read from the arguments only when it is not already set. It is left
        // unchanged if the key is absent.
        if (TextUtils.isEmpty(mViewName))
        {
            Bundle args = getArguments();
            if (args != null && args.containsKey("key_view_name"))
            {
                mViewName = args.getString("key_view_name");
            }
        }

        return AppUtility.isModuleRootFragmentDefaultImpl(mViewName, mModuleConfigJO);
    }

    public String getModuleId()
    {
        // Returns null until onAttach has resolved a module config.
        if (mModuleConfigData == null)
        {
            return null;
        }
        else
        {
            return mModuleConfigData.id;
        }
    }

    private void fetchConfigJsonData()
    {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "fetchConfigJsonData()", mSelectedMboId, "---");

        // Without a selected MBO ID, fall back to the module data's MBO ID.
        if (TextUtils.isEmpty(mSelectedMboId) && mModuleConfigData != null)
        {
            mSelectedMboId = mModuleConfigData.mboId;
        }

        // The config JSON is looked up in preferences by mboId.
        if (AppUtility.isValidString(mSelectedMboId))
        {
            mModuleConfigJO = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mSelectedMboId);
            // A missing JSON object leaves mConfigJsonData and mGeneralConfigJsonData with
            // whatever values they already held.
            if (mModuleConfigJO != null)
            {
                mConfigJsonData = new ConfigJsonDCMData(mModuleConfigJO, false);
                mGeneralConfigJsonData = mConfigJsonData.generalData;
            }
            else
            {
                DebugLog.d("fetchJsonData: config json error");
            }
        }
    }
}
