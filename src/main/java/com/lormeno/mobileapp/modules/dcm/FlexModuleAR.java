/*
 * Drives a multi-step photo flow (overlay capture, edit, crop, input) by launching a new
 * FlexModuleAR for each step, with the step name stored in "key_shown_fragment_type". The
 * composite bitmap moves between steps through the static sCompositeImage: each factory sets it
 * and onCreate copies it into mCompositeImage. A factory call must therefore come right before the
 * matching instance is created, with no other factory call in between. inflateModuleFragment
 * chooses the child fragment from the step name. When no step is named, or the module comes from
 * the module loader, overlay images are downloaded first, and a local broadcast received while
 * resumed triggers the content download. onSaveFinished pops the recorded number of back stack
 * entries to unwind the steps.
 */
package com.lormeno.mobileapp.modules.dcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.managers.ConfigManager;
import com.lormeno.mobileapp.modules.dcm.views.DCMInputViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.CropViewFragment;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.EditViewFragment;
import com.lormeno.mobileapp.services.OverlayDownloadService;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class FlexModuleAR extends FlexModule {

    /**
     * Keys for the overlay transform passed to the edit step. Only the nine-argument factory
     * writes them; for other instances getInt/getFloat return 0.
     */
    private static final String KEY_AR_CURRENT_IMAGE = "key_ar_current_image";
    private static final String KEY_AR_SCALE = "key_ar_scale";
    private static final String KEY_AR_ANGLE = "key_ar_angle";
    private static final String KEY_AR_POS_X = "key_ar_pos_x";
    private static final String KEY_AR_POS_Y = "key_ar_pos_y";

    /**
     * A single static listener shared by all instances receives flash, reverse and next clicks.
     * When it is null those clicks are still consumed, but nothing happens.
     */
    public static OnAugmentedRealityNavButton sAugmentedRealityNavListener;

    private Bitmap mCompositeImage;
    // Kept outside the arguments so the bitmap is not written into saved state.
    private static Bitmap sCompositeImage = null;
    private int mCurrentImage;
    private float mScale;
    private float mAngle;
    private float mPosX;
    private float mPosY;
    private int mBackStackCount;

    /**
     * Set once the receiver reports a download count. On a later module-loader inflate, the bundle
     * is then processed instead of starting another download.
     */
    private boolean overylaysDownloaded = false;

    /**
     * Receives the download result for this module's overlays. Any count other than the -1 default
     * marks the overlays as downloaded and starts the content download. Whether cached content is
     * used depends on whether the module config is standalone.
     */
    private BroadcastReceiver mOverlayImageReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // -1 means the extra is missing. Example: an extra of 0 gives nTotal = 0, which still
            // counts as finished and proceeds to download.
            int nTotal = intent.getIntExtra("download_count", -1);

            DebugLog.d("OverlayImageReceiver count=" + nTotal);
            if (nTotal != -1) {
                overylaysDownloaded = true;
                boolean cached = ConfigManager.isModuleConfigInStandalone(mSmartActivity, mSelectedMboId);
                downloadDCMContent(cached);
            }
        }
    };

    public interface OnAugmentedRealityNavButton {
        void handleNavButtonClick(MenuItem menuitem);
    }

    /**
     * Resets the static bitmap to null, so the instance created here does not inherit an image
     * from an earlier flow. No back stack count is stored, so it reads as 0.
     */
    public static FlexModuleAR newInstance(String viewName, String mboId) {

        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_shown_fragment_type", viewName);
        sCompositeImage = null;
        args.putBoolean("key_should_not_sync", true);

        FlexModuleAR fragment = new FlexModuleAR();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used for the crop and input steps: it carries the bitmap and back stack count but no overlay
     * transform.
     */
    public static FlexModuleAR newInstance(String viewName, String mboId, Bitmap compositeImage, int backStackCount) {
        DebugLog.d("viewName=" + viewName);

        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_shown_fragment_type", viewName);
        sCompositeImage = compositeImage;
        args.putInt("key_backstack_count", backStackCount);
        args.putBoolean("key_should_not_sync", true);

        FlexModuleAR fragment = new FlexModuleAR();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Used for the edit step. It also carries the overlay index, scale, angle and position chosen
     * during capture.
     */
    public static FlexModuleAR newInstance(String viewName, String mboId, Bitmap compositeImage, int currentImage, float scale, float angle, float posX, float posY, int backStackCount) {
        DebugLog.d("mboId=" + mboId);

        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_shown_fragment_type", viewName);
        sCompositeImage = compositeImage;
        args.putInt(KEY_AR_CURRENT_IMAGE, currentImage);
        args.putFloat(KEY_AR_SCALE, scale);
        args.putFloat(KEY_AR_ANGLE, angle);
        args.putFloat(KEY_AR_POS_X, posX);
        args.putFloat(KEY_AR_POS_Y, posY);
        args.putInt("key_backstack_count", backStackCount);
        args.putBoolean("key_should_not_sync", true);

        FlexModuleAR fragment = new FlexModuleAR();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            // Copies the static bitmap when the instance is created. A later factory call changes
            // sCompositeImage but not this field.
            mCompositeImage = sCompositeImage;
            mCurrentImage = args.getInt(KEY_AR_CURRENT_IMAGE);
            mScale = args.getFloat(KEY_AR_SCALE);
            mAngle = args.getFloat(KEY_AR_ANGLE);
            mPosX = args.getFloat(KEY_AR_POS_X);
            mPosY = args.getFloat(KEY_AR_POS_Y);
            mBackStackCount = args.getInt("key_backstack_count");
        }
    }

    @Override
    protected void setToolbarBottomNavViewVisibility(String moduleId) {
        super.setToolbarBottomNavViewVisibility(moduleId);
        DebugLog.d("mShownFragmentType=" + mShownFragmentType);
        // For the three photo-flow steps, after the base class sets visibility, the toolbar is
        // shown or hidden by module id, the bottom navigation is hidden, and the container is
        // resized to fit.
        if ("overlayView".equals(mShownFragmentType) ||
                "editView".equals(mShownFragmentType) ||
                "cropView".equals(mShownFragmentType)
                ) {
            if (mSmartToolbar != null) {
                mSmartToolbar.showOrHide(mSmartActivity, mModuleConfigData.id);
            }

            if (mSmartBottomNav != null) {
                mSmartBottomNav.hide();
            }
            configureModuleContainerSize();
        }
    }

    @Override
    protected void inflateModuleFragment() {

        Bundle args = getArguments();
        // Assumes arguments are set; every factory here sets them.
        boolean loadFromModuleLoader = args.getBoolean("load_from_ModuleLoader", false);
        DebugLog.d("fromModuleLoader=" + loadFromModuleLoader, "mShownFragmentType=" + mShownFragmentType);

        if (loadFromModuleLoader) {
            // In the module-loader path, the bundle is processed only after this instance has
            // received the overlay download broadcast. Otherwise the download starts, and the
            // receiver later calls downloadDCMContent.
            if (overylaysDownloaded) {
                processContentUpdateBundle(args);
            } else {
                String overlayItemsStr = mConfigJsonData.dcmOptions.overlays.toString();
                OverlayDownloadService.downloadImages(mSmartActivity, overlayItemsStr, mSelectedMboId);
            }
        } else if (TextUtils.isEmpty(mShownFragmentType)) {
            String overlayItemsStr = mConfigJsonData.dcmOptions.overlays.toString();
            OverlayDownloadService.downloadImages(mSmartActivity, overlayItemsStr, mSelectedMboId);
        } else if ("editView".equals(mShownFragmentType)) {
            FragmentTransaction ft = mSmartActivity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.view_content, EditViewFragment.newInstance(mSelectedMboId, mCompositeImage, mCurrentImage, mScale, mAngle, mPosX, mPosY, mBackStackCount));
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        } else if ("cropView".equals(mShownFragmentType)) {
            FragmentTransaction ft = mSmartActivity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.view_content, CropViewFragment.newInstance(mSelectedMboId, mCompositeImage, mBackStackCount));
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();
        } else if (mCompositeImage != null) {
            FragmentTransaction ft = mSmartActivity.getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.view_content, DCMInputViewFragment.newInstance(mSelectedMboId, mShownFragmentType, mCompositeImage, mBackStackCount));
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            ft.commit();

            //Show or hide menu items added or removed, so updating menu now.
            mSmartActivity.supportInvalidateOptionsMenu();
        } else {
            // With no bitmap, the view launcher handles the step; the content check is skipped
            // only for the overlay view.
            if (!"overlayView".equals(mShownFragmentType)) {
                checkForContentToShow();
            }
            mViewLauncher.launchView(mShownFragmentType, mSelectedItemGuid, mClassificationId);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The action name includes the mbo id, so only this module's download broadcasts arrive.
        // The receiver is registered only between onResume and onPause, so broadcasts sent while
        // paused are not received.
        IntentFilter intentFilter = new IntentFilter("download_images" + mSelectedMboId);
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mOverlayImageReceiver, intentFilter);
    }

    @Override
    public void onPause() {

        super.onPause();

        if (mOverlayImageReceiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mOverlayImageReceiver);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Flash, reverse and next are always reported as handled, even when no listener is set.
        boolean itemHandled = false;
        switch (item.getItemId()) {
            case R.id.action_flash:
            case R.id.action_reverse:
            case R.id.action_next:
                if (sAugmentedRealityNavListener != null) {
                    sAugmentedRealityNavListener.handleNavButtonClick(item);
                }
                itemHandled = true;
                break;
        }

        if (itemHandled)
            return true;

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onEmptyListViewLaunch() {
        // Sets the step to "overlayView" only while visibility is applied, so the bottom
        // navigation is hidden. The original step name is then restored for later inflates.
        String currentType = mShownFragmentType;
        mShownFragmentType = "overlayView";
        setToolbarBottomNavViewVisibility(mModuleConfigData.id);
        mShownFragmentType = currentType;
    }

    /**
     * Process the image captured from the Camera
     */
    public void onOverlayViewPhotoCapture(Bitmap compositeImage, int currentImage, float scale, float angle, float posX, float posY, int backStackCount) {
        // Each step is a fresh module instance, with the bitmap handed over through the static
        // field set by the factory.
        FlexModuleAR fragment = FlexModuleAR.newInstance("editView", mSelectedMboId, compositeImage, currentImage, scale, angle, posX, posY, backStackCount);
        mSmartActivity.launchModuleContainer(fragment, true);
    }

    public void onEditViewCompleted(Bitmap compositeImage, int backStackCount) {
        FlexModuleAR fragment = FlexModuleAR.newInstance("cropView", mSelectedMboId, compositeImage, backStackCount);
        mSmartActivity.launchModuleContainer(fragment, true);
    }

    public void onCompositeImageCropped(Bitmap compositeImage, int backStackCount) {
        FlexModuleAR fragment = FlexModuleAR.newInstance("inputView", mSelectedMboId, compositeImage, backStackCount);
        mSmartActivity.launchModuleContainer(fragment, true);
    }

    @Override
    protected void onSaveFinished(int backStackCount) {
        // Example: backStackCount 3 pops three entries immediately, returning past the steps
        // pushed for this flow; 0 or a negative count falls back to the base behaviour.
        if (backStackCount > 0) {
            for (int i = 0; i < backStackCount; i++) {
                mSmartActivity.smartPopBackStackImmediate(false);
            }
        } else
            super.onSaveFinished(backStackCount);
    }
}
