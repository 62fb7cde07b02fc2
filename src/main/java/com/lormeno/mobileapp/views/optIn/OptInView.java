/*
 * Base for opt-in screens. View data comes from the stored module config's optInViewData; when
 * none exists, it shows a spinner, registers a local broadcast receiver for this module's config
 * download, and starts ConfigDownloadService. The receiver stores the downloaded JSON, parses it
 * and rebuilds the layout, and it is unregistered in onPause. Clicks go to the subclass's cancel
 * and submit hooks, while plain text or image buttons dismiss the opt-in and any instructional
 * fragment before passing the click to the shared button handler. Link loads in the web view go to
 * handleOverridingUrl.
 */
package com.lormeno.mobileapp.views.optIn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;

import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.services.ConfigDownloadService;
import com.lormeno.mobileapp.ui.utilities.WebViewListener;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.views.SmartCustomViewBase;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class OptInView extends SmartCustomViewBase implements WebViewListener {
    private BroadcastReceiver mDownloadedConfigReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String jsonResult = intent.getStringExtra("service_result");
            // The spinner shown by setViewConfigData is hidden on any result, including failure.
            mSmartActivity.hideProgressSpinner();

            // A failed download ("error") leaves the stored config as it was.
            if (AppUtility.isValidString(jsonResult) && !"error".equals(jsonResult)) {
                // The raw string is stored before parsing, so it is kept even when parsing throws.
                ModuleConfigJsonPrefs.getInstance(mSmartActivity).saveModuleConfigJsonString(mMboId, jsonResult);
                try {
                    JSONObject jsonObject = new JSONObject(jsonResult);
                    mConfigData = new ConfigJsonDCMData(jsonObject, false);
                    if (mConfigData.views != null) {
                        mViewData = mConfigData.views.optInViewData;
                        // Adds the canvas view into the layout inflated in onCreateView.
                        buildViewLayout();
                    }
                } catch (JSONException e) {
                    DebugLog.e(e);
                }
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        if(mDownloadedConfigReceiver != null) {
            LocalBroadcastManager.getInstance(mSmartActivity).unregisterReceiver(mDownloadedConfigReceiver);
        }

        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void setViewConfigData() {
        if(mConfigData != null && mConfigData.views != null) {
            mViewData = mConfigData.views.optInViewData;
        }

        // Also covers stored config whose views or optInViewData is missing.
        if(mViewData == null) {
            mSmartActivity.showProgressSpinner();
            // Set up to receive messages from the ConfigDownloadService when it is finished
            IntentFilter jsonDownloadFilter = new IntentFilter("download_module_config_json" + mMboId);
            LocalBroadcastManager.getInstance(mSmartActivity).registerReceiver(mDownloadedConfigReceiver, jsonDownloadFilter);
            // A download starts only when a non-empty config URL was passed in the arguments.
            if(AppUtility.isValidString(mConfigUrl)) {
                ConfigDownloadService.downloadConfigJson(mSmartActivity, mConfigUrl, mMboId);
            }
        }
    }

    @Override
    protected void buildViewLayout() {
        super.buildViewLayout();
        if(mView != null) {
            // Set after super because mView is only assigned there, and only when the factory
            // returned a view.
            mView.setWebViewListener(this);
        }
    }

    @Override
    protected void handleOnClick(ViewInterface clickView) {

        if (clickView != null) {
            ComponentConstants.ComponentType type = getButtonType(clickView);

            switch (type) {

                case btn_cancel:
                    handleCancel();
                    break;

                case btn_optin_submit:
                    handleOptInSubmit();
                    break;

                case ButtonText:
                case ButtonImage:
                    // remove the opt-in view and any instructional fragment before
                    // passing the click on to the button click handler
                    FragmentManager fragmentManager = mSmartActivity.getSupportFragmentManager();
                    // popBackStackImmediate finishes synchronously, so the lookup below sees the
                    // stack without this opt-in view; the instructional removal is committed
                    // asynchronously.
                    fragmentManager.popBackStackImmediate();       // remove the existing optin view

                    Fragment instructionalFragment =  fragmentManager.findFragmentByTag("InstructionalFragment");

                    if (instructionalFragment != null) {
                        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                        fragmentTransaction.remove(instructionalFragment);
                        fragmentTransaction.commit();
                    }
                    mButtonClickHandler.processClick(clickView, false);
                    break;

                default:
                    break;
            }

        }
    }

    @Override
    public void onOverrideUrlLoading(String url) {
        handleOverridingUrl(url);
    }

    abstract void handleOptInSubmit();

    abstract void handleCancel();

    abstract void handleOverridingUrl(String url);
}
