/*
 * Base fragment for config-driven full-screen views. onCreate hides the toolbar and bottom nav,
 * reads the mboId and config URL from the arguments, loads the stored module config JSON for that
 * id, and lets the subclass choose its view data through setViewConfigData. onCreateView inflates
 * a RelativeLayout, and buildViewLayout asks CanvasViewFactory for a canvas view sized from the
 * theme, adds it to that layout and points its buttons back at this fragment. onClick passes only
 * clicks from ViewInterface views to the subclass's handleOnClick, which can use getButtonType to
 * turn the component's data type into a ComponentType.
 */
package com.lormeno.mobileapp.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.SmartFragmentBase;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

public abstract class SmartCustomViewBase extends SmartFragmentBase implements View.OnClickListener {
    protected CanvasViewInterface mView;
    protected ConfigJsonDCMData mConfigData;
    protected ConfigJsonGeneralViewData mViewData;
    protected String mMboId;
    protected String mConfigUrl;
    protected RelativeLayout mViewLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mSmartActivity.disableToolbarAndBottomNavView();
        configureModuleContainerSize();

        Bundle bundle = getArguments();
        if (bundle != null) {
            mMboId = bundle.getString("key_mboId");
            mConfigUrl = bundle.getString("key_configUrl");
        }
        // Config is loaded only for a non-empty mboId; otherwise mConfigData stays null and
        // setViewConfigData must cope with that (InstructionalView then falls back to the app-wide
        // instruction config).
        if (AppUtility.isValidString(mMboId)) {
            mConfigData = fetchConfigJsonDataForMboId(mSmartActivity, mMboId);
        }
        // Runs in onCreate, before onCreateView, so mViewData must be set here (or later followed
        // by another buildViewLayout call) for anything to be drawn.
        setViewConfigData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        mViewLayout = (RelativeLayout) inflater.inflate(R.layout.layout_detail_view, parent, false);
        buildViewLayout();

        return mViewLayout;
    }

    @Override
    protected void logAnalytics() {
        //Do not need
    }

    protected abstract void setViewConfigData();

    /**
     * Adds nothing when mViewData is null or the factory returns no view; OptInView calls it again
     * once a downloaded config supplies view data.
     */
    protected void buildViewLayout() {
        if (mViewData != null) {
            int viewWidth = AppConstants.USABLE_WIDTH;
            ConfigJsonThemeData themeData = mViewData.theme;
            // Width is always the full usable width, while height is the theme's fraction of the
            // usable height: a theme height of 0.5 with a usable height of 1600 gives 800 px.
            int viewHeight = (int) (AppConstants.USABLE_HEIGHT * themeData.height);
            int bgColor = ColorUtils.parseMCDColor(themeData.colorBg);
            mView = CanvasViewFactory.getView(mSmartActivity, mMboId, mViewData,
                    viewWidth, viewHeight, new ColorDrawable(bgColor), true);

            if (mView != null) {
                mViewLayout.addView(mView.getView());
                // Registering this fragment as listener is what routes the canvas view's button
                // clicks to onClick and then to handleOnClick.
                mView.setButtonListeners(this);
                mView.setDefaultValues(null);
            }
        }
    }

    /**
     * Returns null when the mboId is empty or no JSON is stored for it in ModuleConfigJsonPrefs;
     * the missing-JSON case is only logged.
     */
    private static ConfigJsonDCMData fetchConfigJsonDataForMboId(Context mContext, String mboId) {
        ConfigJsonDCMData configData = null;

        if (AppUtility.isValidString(mboId)) {
            JSONObject jsonObject = ModuleConfigJsonPrefs.getInstance(mContext).getModuleConfigJsonObject(mboId);
            if (jsonObject != null) {
                configData = new ConfigJsonDCMData(jsonObject, false);
            } else {
                DebugLog.d("fetchJsonData: config json error");
            }
        }

        return configData;
    }

    @Override
    public void onClick(View v) {
        // Clicks from views that are not ViewInterface components are ignored.
        if (v instanceof ViewInterface) {
            handleOnClick((ViewInterface) v);
        }
    }

    protected abstract void handleOnClick(ViewInterface clickView);

    /**
     * returns the ComponentType for the clicked View
     *
     * @param component for which ComponentType is needed
     * @return ComponentType for the given View
     */
    protected ComponentConstants.ComponentType getButtonType(ViewInterface component) {
        String buttonType = component.getDataType();
        ComponentConstants.ComponentType type;

        // The data type must match a constant name exactly, case included: "btn_cancel" gives
        // btn_cancel, and any unmatched name gives unknown, so callers' switches fall to their
        // default branch.
        try {
            type = ComponentConstants.ComponentType.valueOf(buttonType);
        } catch (IllegalArgumentException e) {
            type = ComponentConstants.ComponentType.unknown;
        }

        return type;
    }
}
