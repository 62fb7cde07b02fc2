/*
 * Builds the home screen as a HomeScreenCanvasView sized to the usable screen area. onAttach picks
 * the layout data and looks up the HomeScreenModule in R.id.module_layout to serve as the click
 * listener. onCreateView then builds the canvas with both and returns it as the fragment's view.
 * onResume empties the activity's header and footer containers, and the fragment reports itself as
 * a module root.
 */
package com.lormeno.mobileapp.modules.hs;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.views.ModuleViewBase;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class HomeScreenFragment extends ModuleViewBase {

    private ConfigJsonGeneralViewData mHomeScreenViewData;

    private View.OnClickListener mHsClickListener;

    public static HomeScreenFragment newInstance() {
        return new HomeScreenFragment();
    }

    @Override
    public void onAttach(Context context) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onAttach()", context, "---");
        }

        super.onAttach(context);
        AndroidAppConfigJsonData appConfigData = AppConfigDataPrefs.getInstance(context).getAppConfigDataFromPrefs();
        // use the small home screen layout, if configured, on devices with a low aspect ratio
        if (mSmartActivity.mDeviceAspectRatio <= 1.56
                && appConfigData.homeScreenViewSmallConfigData != null) {
            // Example: with an aspect ratio of 1.5 and a small config present, the small layout is
            // used; at 1.78, or with no small config, the normal layout is used.
            mHomeScreenViewData = appConfigData.homeScreenViewSmallConfigData;
        } else {
            mHomeScreenViewData = appConfigData.homeScreenViewConfigData;
        }

        try {
            // If the fragment in R.id.module_layout is not a HomeScreenModule, the cast throws,
            // the exception is logged, and mHsClickListener stays null.
            mHsClickListener = (HomeScreenModule) getActivity().getSupportFragmentManager().
                    findFragmentById(R.id.module_layout);
        } catch (Exception e) {
            DebugLog.ex(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (DebugLog.isInDebugMode()) {
            DebugLog.v("+++", "onCreateView()", inflater, container, savedInstanceState, "---");
        }

        super.onCreateView(inflater, container, savedInstanceState);

        // Width and height are the usable screen size, the same values the canvas uses for its own
        // layout params; no background drawable is given.
        HomeScreenCanvasView canvasView = new HomeScreenCanvasView(mSmartActivity, mSelectedMboId,
                mHomeScreenViewData, AppConstants.USABLE_WIDTH, AppConstants.USABLE_HEIGHT, null);
        // setButtonListeners skips Image and TextLabel children and stops at the first child that
        // is not a ViewInterface.
        canvasView.setButtonListeners(mHsClickListener);
        return canvasView.getView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // removing view header and footer
        ((RelativeLayout) mSmartActivity.findViewById(R.id.view_header)).removeAllViews();
        ((RelativeLayout) mSmartActivity.findViewById(R.id.view_footer)).removeAllViews();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public boolean isModuleRootFragment() {
        return true;
    }

}
