/*
 * Edit screen that stacks an overlay over the captured image inside a square container. The user
 * moves either the image or the overlay, swipes between overlays, and then sends a snapshot of the
 * combined container to FlexModuleAR. The two mode buttons keep one layer enabled for gestures,
 * starting with the overlay. The image arrives through a static field set by newInstance, while
 * the overlay's index, scale, angle and position travel in the arguments and restore its placement
 * when the view is created.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.dcm.FlexModuleAR;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.augmentedreality.VirtualGalleryPrefs;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.ZoomableView;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate.ZoomableRotateView;

public class EditViewFragment extends AugmentedRealityFragmentBase
{
    private VirtualGalleryPrefs mVGPrefs;
    private RelativeLayout      mContainerView          = null;
    private ZoomableView        mImageZoomableView      = null;
    private Button              mBtnOverlay             = null;
    private Button              mBtnImage               = null;
    // Kept outside the arguments so the bitmap is not written into saved state.
    private static Bitmap       sImageBitmap            = null;

    /**
     * Only the bitmap bypasses the Bundle; every other value here is read back in onCreateView
     * under the base class's keys.
     */
    public static EditViewFragment newInstance(String mboId, Bitmap imageBitmap, int imageIndex, float scale, float angle, float x, float y, int backstackCount)
    {
        Bundle args = new Bundle();
        args.putString(KEY_MBOID, mboId);
        sImageBitmap = imageBitmap;
        args.putFloat(KEY_OVERLAY_SCALE, scale);
        args.putFloat(KEY_OVERLAY_ANGLE, angle);
        args.putFloat(KEY_OVERLAY_POS_X, x);
        args.putFloat(KEY_OVERLAY_POS_Y, y);
        args.putInt(KEY_OVERLAY_IMAGE, imageIndex);
        args.putInt("key_backstack_count", backstackCount);
        EditViewFragment fragment = new EditViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        mVGPrefs = VirtualGalleryPrefs.getInstance(mSmartActivity);
        // The flag defaults to false, so the help dialog shows until the stored value is true; it
        // cannot be cancelled, so the user must press OK, which calls commitVGInfo(true).
        boolean hasRun = mVGPrefs.getBooleanValue("vg_has_run", false);
        if (!hasRun)
        {
            AlertDialog.Builder dialog = new AlertDialog.Builder(mSmartActivity);
            dialog.setTitle(R.string.pinch_zoom).setMessage(R.string.edit_view_help_text).setCancelable(false)
                    .setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            mVGPrefs.commitVGInfo(true);
                        }
                    });
            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // register this fragment as the listener for the AR module's nav button clicks
        FlexModuleAR.sAugmentedRealityNavListener = this;
        inflater.inflate(R.menu.edit_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mView = inflater.inflate(R.layout.layout_ar_edit_view, null);

        setToolbarTitle(mSmartActivity.getString(R.string.Edit));

        Bundle args = getArguments();
        if (args != null)
        {
            Bitmap image = sImageBitmap;
            float scale = args.getFloat(KEY_OVERLAY_SCALE);
            float angle = args.getFloat(KEY_OVERLAY_ANGLE);
            float x = args.getFloat(KEY_OVERLAY_POS_X);
            float y = args.getFloat(KEY_OVERLAY_POS_Y);
            // The index is set before getOverlayBitmap below, so the overlay that loads is the one
            // chosen earlier; an out-of-range index yields no overlay.
            mCurrentImage = args.getInt(KEY_OVERLAY_IMAGE);


            // The container is full width and as tall as the display is wide, so the composite
            // area is square and matches the bound getOverlayBitmap uses.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getSquareViewHeight());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

            mContainerView = (RelativeLayout) mView.findViewById(R.id.editViewCompositeLayout);
            mContainerView.setDrawingCacheEnabled(true);
            mContainerView.setLayoutParams(layoutParams);


            mImageZoomableView = (ZoomableView) mView.findViewById(R.id.editViewImageFrame);
            mImageZoomableView.setDefaultScale(2);
            mImageZoomableView.setImageBitmap(image);

            mOverlayRotateZoomableView = (ZoomableRotateView) mView.findViewById(R.id.editViewOverlayFrame);
            Bitmap overlayBitmap = getOverlayBitmap();
            // If the cached overlay cannot be loaded, the overlay view gets no bitmap and the
            // saved scale, angle and position are not applied.
            if (overlayBitmap != null)
            {
                mOverlayRotateZoomableView.setBitmap(overlayBitmap, scale, angle, x, y);
            }

            mBtnImage = (Button) mView.findViewById(R.id.editViewBtnImage);
            mBtnImage.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    setEditImageMode();
                }
            });

            mBtnOverlay = (Button) mView.findViewById(R.id.editViewBtnOverlay);
            mBtnOverlay.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View v)
                {
                    setEditOverlayMode();
                }
            });

            // The screen opens in overlay mode: the overlay takes gestures and the image stays
            // fixed.
            setEditOverlayMode();

            ImageView swipeView = (ImageView) mView.findViewById(R.id.ar_edit_swipe_view);
            // Swipes on this separate view cycle through the overlays and animate the overlay
            // frame.
            setOnSwipeTouchListener(swipeView, mOverlayRotateZoomableView);
        }
        return mView;
    }

    /**
     * Each mode enables one zoomable layer and disables the other, so gestures move only one of
     * them at a time.
     */
    private void setEditImageMode()
    {
        mOverlayRotateZoomableView.setEnabled(false);
        mImageZoomableView.setEnabled(true);
        setButtonDown(mBtnImage);
        setButtonUp(mBtnOverlay);
    }

    private void setEditOverlayMode()
    {
        mOverlayRotateZoomableView.setEnabled(true);
        mImageZoomableView.setEnabled(false);
        setButtonUp(mBtnImage);
        setButtonDown(mBtnOverlay);
    }

    /**
     * The active mode's button is colored as pressed and disabled, so the mode already in effect
     * cannot be chosen again; setButtonUp reverses both changes.
     */
    private void setButtonDown(Button button)
    {
        button.setBackgroundColor(mRes.getColor(R.color.edit_view_button_down_color));
        button.setEnabled(false);
    }

    private void setButtonUp(Button button)
    {
        button.setBackgroundColor(mRes.getColor(R.color.edit_view_button_up_color));
        button.setEnabled(true);
    }

    @Override
    public void handleNavButtonClick(MenuItem item)
    {
        if (item.getItemId() == R.id.action_next)
        {
            // The snapshot captures both layers as they are drawn now, so the overlay's placement
            // is fixed into the bitmap that is passed on with the back-stack count.
            Bitmap bitmap = getDrawingCacheBitmap(mContainerView);
            if (bitmap != null)
            {
                mFlexModule.onEditViewCompleted(bitmap, mBackStackCount);
            }
        }
    }
}
