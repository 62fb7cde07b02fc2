/*
 * Shows the empty carousel placeholder and makes the whole area tappable. Each onResume lays a
 * transparent, full-size overlay over the detail container. A tap on it starts a ModuleLoader for
 * the stored module id, with this fragment as listener. When loading completes, the loaded
 * fragment is launched in the module container; a permission error shows a toast. onCreate turns
 * the size fractions into pixel sizes, and the base class's content and dimension hooks are left
 * empty because there are no rows to query.
 */
package com.lormeno.mobileapp.components.carousel;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.ModuleLoader;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.modules.dcm.views.DCMEmptyViewFragment;
import com.lormeno.mobileapp.utilities.PermissionUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class EmptyCarouselViewFragment extends DCMEmptyViewFragment implements OnModuleLoaderStateChange {
    private static final String KEY_MODULE_ID = "module_id";
    private static final String KEY_USABLE_WIDTH = "usable_width";
    private static final String KEY_USABLE_HEIGHT = "usable_height";

    private String mModuleId;
    private RelativeLayout mOverlay;


    /**
     * The module id and mbo id are kept as arguments; the sizes are stored as fractions of the
     * usable area and converted to pixels in onCreate.
     */
    public static EmptyCarouselViewFragment newInstance(String moduleId, String mboId, double usableWidth, double usableHeight) {
        EmptyCarouselViewFragment fragment = new EmptyCarouselViewFragment();

        Bundle args = new Bundle();
        args.putString(KEY_MODULE_ID, moduleId);
        args.putString("key_mboId", mboId);
        args.putDouble(KEY_USABLE_WIDTH, usableWidth);
        args.putDouble(KEY_USABLE_HEIGHT, usableHeight);

        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            mModuleId = args.getString(KEY_MODULE_ID);
            // Fraction times usable size, truncated by the int cast; for example, 0.5 with a
            // usable width of 1000 gives 500.
            mUsableWidth = (int) (AppConstants.USABLE_WIDTH * args.getDouble(KEY_USABLE_WIDTH));
            mUsableHeight = (int) (AppConstants.USABLE_HEIGHT * args.getDouble(KEY_USABLE_HEIGHT));
        }
    }


    @Override
    public void onResume() {
        super.onResume();

        // The overlay is built only once the base class has created its detail layout.
        if (mDetailViewLayout != null) {
            // Removing the previous overlay first stops repeated resumes from stacking another
            // overlay each time.
            if (mOverlay != null && mOverlay.getParent() != null) {
                ((ViewGroup) mOverlay.getParent()).removeView(mOverlay);
            }
            RelativeLayout rl = new RelativeLayout(mSmartActivity);
            mOverlay = rl;
            rl.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            rl.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DebugLog.d("onClick: moduleId=" + mModuleId);
                    // Each tap creates its own loader and registers this fragment to receive its
                    // callbacks.
                    ModuleLoader ml = new ModuleLoader(mSmartActivity);
                    ml.setStateChangeListener(EmptyCarouselViewFragment.this);
                    ml.start(mModuleId, true);
                }
            });
            mDetailViewContainer.addView(rl);
        }
    }


    @Override
    protected void getConfigJsonViewData() {
        // Tells the base class to lay out the view from the empty carousel view config instead of
        // the normal carousel config.
        mViewConfigData = mConfigJsonData.views.mEmptyCarouselViewConfigData;
    }


    /**
     * Left empty because the placeholder has no rows to query.
     */
    @Override
    public void prepareContentValues(String mboId, String tableSuffix, boolean fullQuery) {
    }


    /**
     * Left empty because onCreate already set the usable width and height.
     */
    @Override
    protected void setViewDimensions() {
    }

    @Override
    protected void initializeHeaderFooter()
    {
        // Only plays the header and footer exit animation, and only when the base class created
        // them.
        if (mHeaderFooter !=null)
            mHeaderFooter.animateHeaderFooterExit(mSmartActivity);
    }


    // OnModuleLoaderStateChange implementation

    /**
     * Logic to do before starting the module.
     */
    @Override
    public void onModuleLoaderStart() {
    }


    /**
     * Specific logic to handle post event of module loading.
     */
    @Override
    public void onModuleLoaderComplete(Fragment f) {
        // Unlike the carousel adapter, this puts no item guid into the fragment's arguments, since
        // no item was tapped.
        mSmartActivity.launchModuleContainer(f, true);
    }

    /**
     * Logic to manage the errors occurred during module loading.
     */
    @Override
    public void onModuleLoaderError(int errorCode) {
        // The loader's message for the code is logged before the permission case is handled.
        DebugLog.method(7, ModuleLoader.getMsgString(errorCode));
        // 14: required permissions not granted
        if (errorCode == 14) {
            PermissionUtils.toastPermissionNotGranted(mSmartActivity);
        }
    }

    /**
     * The remaining loader callbacks need no action here.
     */
    @Override
    public void onModuleConfigDataReady(ConfigJsonModuleData moduleConfigJsonData) {
    }

    @Override
    public void onModuleContentTableReady() {
    }

    @Override
    public void onModuleContentReady() {
    }

    @Override
    public void onModulePermissionsGranted() {

    }
}
