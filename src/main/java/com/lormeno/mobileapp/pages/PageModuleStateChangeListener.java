/*
 * Receives module-loader callbacks for a page and, when loading completes, hands the loaded
 * fragment to the hosting activity. Callers set the page's content values, page id and REST URL
 * args through the setters before loading finishes. onModuleLoaderComplete then copies whichever
 * of them are present into the fragment's argument bundle, but only when the fragment is a Page,
 * and launches it in the module container. Load errors show either an error message or, for the
 * permission case, a permission toast.
 */
package com.lormeno.mobileapp.pages;

import android.app.Activity;
import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.config_json.page_config_json.http.ConfigRESTRequestUrlArgs;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class PageModuleStateChangeListener implements OnModuleLoaderStateChange {
    @SuppressWarnings("FieldCanBeLocal")
    private String mPageId;
    ContentValues mPageContentValues;
    ConfigRESTRequestUrlArgs mConfigRESTRequestUrlArgs;
    Activity mActivity;

    public PageModuleStateChangeListener(Activity activity) {
        mActivity = activity;
    }

    /**
     * Both values are read only in onModuleLoaderComplete, so they must be set before loading
     * completes to reach the fragment.
     */
    public void setContentValues(ContentValues contentValues, String pageId) {
        DebugLog.method(7, contentValues);
        mPageContentValues = contentValues;
        mPageId = pageId;
    }

    public void setRequestUrlArgs(ConfigRESTRequestUrlArgs args) {
        DebugLog.method(7, args);
        // A null argument is ignored, so an earlier non-null value is kept rather than cleared.
        if( args != null ) {
            mConfigRESTRequestUrlArgs = args;
        }
    }

    @Override
    public void onModuleLoaderStart() {
        DebugLog.method(7);
    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData configData) {
        DebugLog.method(7);
    }

    @Override
    public void onModuleContentTableReady() {
        DebugLog.method(7);
    }

    @Override
    public void onModuleContentReady() {

    }

    @Override
    public void onModuleLoaderComplete(Fragment moduleFragmentReady) {
        DebugLog.method(7);

        // If the host is not a SmartModuleActivity, completion is ignored entirely. A fragment
        // that is not a Page is still launched, just without the extra arguments.
        if (mActivity instanceof SmartModuleActivity) {
            if (moduleFragmentReady instanceof Page) {
                // Existing arguments are reused so keys already set on the fragment survive; the
                // three keys written here replace any values of the same name.
                Bundle arguments = moduleFragmentReady.getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                }
                if( mPageContentValues != null ) {
                    arguments.putParcelable("content_values", mPageContentValues);
                }

                if( mConfigRESTRequestUrlArgs != null ) {
                    arguments.putParcelable("url_args", mConfigRESTRequestUrlArgs);
                }

                // A null or empty page id is skipped, so "loaded_page_id" is only present when a
                // real id was set.
                if( !TextUtils.isEmpty(mPageId) ) {
                    arguments.putString("loaded_page_id", mPageId);
                }

                DebugLog.d(arguments);
                moduleFragmentReady.setArguments(arguments);
            }
            ((SmartModuleActivity) mActivity).launchModuleContainer(moduleFragmentReady, true);
        }
    }

    @Override
    public void onModuleLoaderError(int errorMsg) {
        DebugLog.method(7);
        DebugLog.d("errorMsg=" + ModuleLoader.getMsgString(errorMsg));
        // 14: required permission was not granted
        if (errorMsg != 14) {
            AppUtility.showError(mActivity, R.string.module_loader_error);
        } else {
            PermissionUtils.toastPermissionNotGranted(mActivity);
        }
    }

    @Override
    public void onModulePermissionsGranted() {

    }
}
