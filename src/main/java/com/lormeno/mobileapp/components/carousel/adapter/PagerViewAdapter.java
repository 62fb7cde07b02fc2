/*
 * Builds one carousel page per row of content values and starts the matching module when a page is
 * tapped. instantiateItem draws the row through a canvas view and lays a transparent click layer
 * on top; that layer's tag is a Bundle holding the row's guid and, for YouTube modules, its video
 * link. onClick reads the bundle, opens YouTube links in a web view and otherwise starts a
 * ModuleLoader with this adapter as listener. The tapped guid stays in mGuid until
 * onModuleLoaderComplete gives it to the loaded fragment, so a tap must come before the loader
 * callbacks.
 */
package com.lormeno.mobileapp.components.carousel.adapter;

import android.content.ContentValues;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

/**
 * Serves as the base for the carousel's {@link PagerAdapter}s.
 *
 */

public class PagerViewAdapter extends PagerAdapter implements View.OnClickListener, OnModuleLoaderStateChange {
    protected ConfigJsonDCMData 	   mConfigJsonData;
    protected ArrayList<ContentValues> mContentValuesAL;

    protected double                   mWidth;
    protected double                   mHeight;
    protected String   mModuleId;
    protected String   mModuleType;
    /**
     * CarouselViewFragment passes its flex-module flag here; the flag decides whether each row's
     * guid is read from the GUID column or the guid column.
     */
    protected boolean  mIsDCM = false;
    protected SmartModuleActivity      mSmartActivity;
    protected String   mMboId;
    /**
     * Guid of the most recently tapped item, read later in onModuleLoaderComplete.
     */
    protected String mGuid = null;
    /**
     * One layout params object, created on first use and shared by every page's click layer.
     */
    protected ViewGroup.LayoutParams mLayoutParams;

    /**
     * Column holding the video link for YouTube rows.
     */
    private static final String  COL_YOUTUBE_VIDEO    = "col6";




    // youtube module bundle keys
    private static final String KEY_LIST_ITEM_BUNDLE_GUID = "key_item_guid";
    private static final String KEY_YOUTUBE_URI = "key_youtube_uri";


    public PagerViewAdapter(ConfigJsonDCMData configJsonData,
                            ArrayList<ContentValues> contentValuesAL,
                            String moduleId,
                            String moduleType,
                            String mboId,
                            SmartModuleActivity smartActivity,
                            double width,
                            double height,boolean isDcm) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "PagerViewAdapter()", configJsonData, contentValuesAL, moduleId, smartActivity, width, height, "---");

        // Rejecting null here means instantiateItem can use the config and the list without
        // further checks.
        if (configJsonData == null || contentValuesAL == null)
            throw new NullPointerException("Please provide configJsonData and contentValues");

        mConfigJsonData   = configJsonData;
        mContentValuesAL  = contentValuesAL;
        mModuleId         = moduleId;
        mModuleType       = moduleType;
        mMboId            = mboId;
        mSmartActivity    = smartActivity;
        mWidth            = width;
        mHeight           = height;
        mIsDCM            = isDcm;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Works because instantiateItem returns the page's own root layout as its key object.
        return view.equals(object);
    }


    @Override
    public int getCount() {
        return mContentValuesAL != null ? mContentValuesAL.size() : 0;
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the page root returned by instantiateItem, so removing it removes the
        // whole page; position is not used.
        container.removeView((View) object);
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "instantiateItem()", container, position, mModuleId, mConfigJsonData.views.mCarouselViewConfigData, mContentValuesAL, "---");

        RelativeLayout rl = new RelativeLayout(mSmartActivity);
        // The canvas size is the width and height fractions times the app's usable screen size,
        // cast to int; for example, 0.5 with a usable width of 1000 gives 500 pixels.
        CanvasViewInterface canvasViewInterface =
                CanvasViewFactory.getView(mSmartActivity, mMboId, mConfigJsonData.views.mCarouselViewConfigData.theme, mConfigJsonData.views.mCarouselViewConfigData.mChildDataArr, (int) (AppConstants.USABLE_WIDTH * mWidth), (int) (AppConstants.USABLE_HEIGHT * mHeight), new ColorDrawable(ColorUtils.parseMCDColor(mConfigJsonData.views.mCarouselViewConfigData.theme.colorBg)), false);

        // position must be a valid list index; InfinitePagerAdapter reduces it with a modulo
        // before calling this.
        ContentValues cv = mContentValuesAL.get(position);
        // If the factory returns no view, the page still gets its click layer and stays tappable.
        if (canvasViewInterface != null) {
            canvasViewInterface.clearContentValues();
            canvasViewInterface.setContentValues(cv, true);
            canvasViewInterface.setDefaultValues(null);
            canvasViewInterface.setTag("SmartLayoutView");
            rl.addView(canvasViewInterface.getView());
        }

        // transparent overlay that receives the item clicks
        RelativeLayout rlClick = new RelativeLayout(mSmartActivity);
        if(mLayoutParams == null) {
            mLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        rlClick.setLayoutParams(mLayoutParams);
        rlClick.setOnClickListener(this);
        // Added after the canvas view, so it sits above it and catches the taps.
        rl.addView(rlClick);
        String itemGuid = "";
        // Flex rows keep the guid under GUID, and list rows keep it under guid.
        if (mIsDCM)
            itemGuid = cv.getAsString("GUID");
        else
            itemGuid = cv.getAsString("guid");

        Bundle clickBundle = new Bundle();
        clickBundle.putString(KEY_LIST_ITEM_BUNDLE_GUID, itemGuid);
        // Only YouTube pages carry the video link, read from col6.
        if ("YouTube".equals(mModuleType)) {
            String youtubeUri = cv.getAsString(COL_YOUTUBE_VIDEO);
            clickBundle.putString(KEY_YOUTUBE_URI, youtubeUri);
        }
        // The bundle travels on the view's tag, so one shared listener can tell the pages apart.
        rlClick.setTag(clickBundle);

        container.addView(rl);
        return rl;
    }


    @Override
    public void onClick(View v) {
        if (DebugLog.isInDebugMode())
            DebugLog.d("+++", "startModule()", v, "---");
        Bundle clickBundle = (Bundle) v.getTag();
        if (clickBundle != null) {
            // Stored before anything is launched, because onModuleLoaderComplete reads it later;
            // YouTube taps update it too.
            mGuid = clickBundle.getString(KEY_LIST_ITEM_BUNDLE_GUID);
            if ("YouTube".equals(mModuleType)) {
                String youtubeUri = clickBundle.getString(KEY_YOUTUBE_URI);
                ModuleUtilities.launchWebview(mSmartActivity, youtubeUri);
            } else {
                // Every page starts the same module id; the stored guid is what tells the loaded
                // module which item was tapped.
                ModuleLoader ml = new ModuleLoader(mSmartActivity);
                ml.setStateChangeListener(this);
                ml.start(mModuleId, true);
            }
        }
    }


    // OnModuleLoaderStateChange implementation

    /**
     * Logic to do before starting the module.
     */
    @Override
    public void onModuleLoaderStart() {
        if (DebugLog.isInDebugMode())
            DebugLog.d("+++", "onModuleLoaderStart()", "---");
    }

    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigJsonData) {
        if (DebugLog.isInDebugMode())
            DebugLog.d("+++", "onModuleConfigDataReady()", moduleConfigJsonData, "---");
    }

    @Override
    public void onModuleContentTableReady() {
        if (DebugLog.isInDebugMode())
            DebugLog.d("+++", "onModuleContentTableReady()", "---");
    }

    @Override
    public void onModuleContentReady() {
        if (DebugLog.isInDebugMode())
            DebugLog.d("+++", "onModuleContentReady()", "---");
    }

    /**
     * Specific logic to handle post event of module loading.
     */
    @Override
    public void onModuleLoaderComplete(Fragment futureFragment) {
        if (DebugLog.isInDebugMode())
            DebugLog.d("+++", "onModuleConfigDataReady()", futureFragment, "---");

        // The loaded fragment's arguments become a new bundle holding only the tapped guid under
        // key_guid.
        Bundle args = new Bundle();
        args.putString("key_guid", mGuid);
        futureFragment.setArguments(args);

        LaunchedModules.getInstance().resetCurrentModule();
        // The launch happens only after the guid has been set on the fragment and the current
        // module in LaunchedModules has been reset.
        mSmartActivity.launchModuleContainer(futureFragment, true);
    }


    /**
     * Logic to manage the errors occurred during module loading.
     */
    @Override
    public void onModuleLoaderError(int errorCode) {
        // Code 14 gets a permission toast, and every other code shows the generic module loader
        // error message.
        DebugLog.method(7, ModuleLoader.getMsgString(errorCode));
        // 14: required permissions not granted
        if (errorCode != 14)
            AppUtility.showError(mSmartActivity, R.string.module_loader_error);
        else
            PermissionUtils.toastPermissionNotGranted(mSmartActivity);
    }

    @Override
    public void onModulePermissionsGranted() {

    }
}
