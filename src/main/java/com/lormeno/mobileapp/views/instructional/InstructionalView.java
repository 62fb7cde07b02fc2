/*
 * Instruction page fragment built on the config-driven base view. Its view data comes from the
 * module config of an mboId, or, when none is loaded, from the app-wide instruction config at a
 * page index passed in the arguments. While it is started it flags the instructional module as
 * started in UpIconWrapper and keeps the toolbar and bottom nav hidden. The next and previous
 * buttons move the activity's instructional ViewPager by one page. The done button removes the
 * instructional fragment, restores the bars when no Gimbal opt-in is showing, and saves a
 * completion flag in app prefs.
 */
package com.lormeno.mobileapp.views.instructional;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.backstacklistener.SmartBackStackListener;
import com.lormeno.mobileapp.components.ui_widgets.UpIconWrapper;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.views.SmartCustomViewBase;
import com.lormeno.mobileapp.views.optIn.GimbalOptInView;

import org.json.JSONObject;

public class InstructionalView extends SmartCustomViewBase implements View.OnClickListener {
    private static final String KEY_VIEW_INDEX = "view_index";

    private int mViewIndex;
    private SmartBackStackListener mBackStackListener;

    public InstructionalView () {}

    /**
     * The mboId variant makes the base class load this module's stored config, and
     * instructionalViewData is used from it.
     */
    public static InstructionalView newInstance(String mboId) {
        InstructionalView instructionalView = new InstructionalView();
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_view_name", "detailView");
        instructionalView.setArguments(args);
        return instructionalView;
    }

    /**
     * The index variant passes no mboId, so setViewConfigData falls back to the app-wide
     * instruction config and picks the page at this index.
     */
    public static InstructionalView newInstance(int viewIndex) {
        InstructionalView instructionalView = new InstructionalView();
        Bundle args = new Bundle();
        args.putInt(KEY_VIEW_INDEX, viewIndex);
        args.putString("key_view_name", "detailView");
        instructionalView.setArguments(args);
        return instructionalView;
    }

    @Override
    protected void setViewConfigData() {
        // mConfigData is non-null here only when an mboId was given and JSON was stored for it.
        if (mConfigData != null) {
            mViewData = mConfigData.views.instructionalViewData;
        } else {
            AppConfigDataPrefs prefs = AppConfigDataPrefs.getInstance(mSmartActivity);
            JSONObject configJsonObject = prefs.getInstructionModuleConfigJO();

            // If no instruction config is stored, mViewData stays null and buildViewLayout adds no
            // view.
            if (configJsonObject != null) {
                mConfigData = new ConfigJsonDCMData(configJsonObject, false);
                Bundle bundle = getArguments();

                // Without an index argument, mViewIndex stays 0, so the first instruction page is
                // used.
                if (bundle != null && bundle.containsKey(KEY_VIEW_INDEX)) {
                    mViewIndex = bundle.getInt(KEY_VIEW_INDEX);
                }

                mViewData = mConfigData.views.appInstructionsViewData[mViewIndex];
            }
        }
    }

    @Override
    public void onStart() {
        UpIconWrapper.setInstructionalModuleStarted(true);
        super.onStart();
        // Repeats what onCreate does, so the bars are hidden again each time the fragment starts.
        mSmartActivity.disableToolbarAndBottomNavView();
        configureModuleContainerSize();
    }

    @Override
    public void onStop() {
        UpIconWrapper.setInstructionalModuleStarted(false);
        super.onStop();
    }

    @Override
    protected void handleOnClick(ViewInterface clickView) {
        if (clickView != null) {
            ComponentConstants.ComponentType type = getButtonType(clickView);

            // Unmatched types, including unknown, do nothing.
            switch (type) {
                case btn_instr_done:
                    handleInstrDoneBtn();
                    break;
                case btn_instr_next:
                    handleViewPaging(1);
                    break;
                case btn_instr_prev:
                    handleViewPaging(-1);
                    break;
                default:
                    break;
            }
        }
    }

    private void handleInstrDoneBtn() {
        FragmentManager fragmentManager = mSmartActivity.getSupportFragmentManager();
        Fragment instructionalFragment =  fragmentManager.findFragmentByTag("InstructionalFragment");
        boolean isModuleActivity = getActivity() instanceof SmartModuleActivity;

        // A tagged instructional fragment is removed through a transaction, whose commit runs
        // asynchronously; without one, the top back stack entry is popped at once.
        if (instructionalFragment != null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(instructionalFragment);
            fragmentTransaction.commit();
        } else {
            fragmentManager.popBackStackImmediate();
        }

        UpIconWrapper.setInstructionalModuleStarted(false);

        // Bars are restored only inside SmartModuleActivity and only when no Gimbal opt-in
        // fragment is present, because that screen keeps them hidden itself.
        if (isModuleActivity) {
            Fragment gimbalFrag = fragmentManager.findFragmentByTag(GimbalOptInView.GIMBAL_OPTIN_TAG);
            if (gimbalFrag == null) {
                mSmartActivity.enableToolbarAndBottomNavView();
                configureModuleContainerSize();

                Fragment tempFrag = mSmartActivity.getCurrentViewFragment();
                DebugLog.d("curMod=" + tempFrag.getClass().getSimpleName());
                mSmartToolbar.getUpIconWrapper().showFlyoutOrBackIcon(tempFrag);
            }
        }

        String instrCompletedPrefStr;

        // The key is per module when an mboId exists, for example mboId "42" gives
        // "instructional_view_completed_42"; app-level instructions share one key.
        if (mMboId != null) {
            instrCompletedPrefStr = String.format("instructional_view_completed_%s", mMboId);
        } else {
            instrCompletedPrefStr = "instructional_appblock_completed";
        }

        AppUtility.saveBoolToAppPrefs(mSmartActivity, instrCompletedPrefStr, true);
    }

    private void handleViewPaging(int direction) {
        ViewPager viewPager = (ViewPager) mSmartActivity.findViewById(R.id.instructional_pager);

        if (viewPager != null) {
            // ViewPager keeps the index within its page range, so "next" on the last page stays
            // there; if the pager is not found, nothing happens.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + direction);
        }
    }
}
