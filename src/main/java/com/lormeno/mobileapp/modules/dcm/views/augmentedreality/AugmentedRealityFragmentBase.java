/*
 * Shared base for the augmented-reality screens. It loads the overlay images for an id from the
 * overlay data table, tracks which overlay is current, and turns a cached image file into a bitmap
 * no larger than the screen width. onAttach must run before onCreate, because the table query, the
 * resources and the app config all use the activity captured there. Subclasses snapshot their
 * views with getDrawingCacheBitmap, set the toolbar title and attach the swipe listener, which
 * moves mCurrentImage and then reloads the overlay through getOverlayBitmap. The back-stack count
 * read from the arguments is incremented here before the subclasses pass it on.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.components.ui_widgets.SmartWidgetBase;
import com.lormeno.mobileapp.config_json.application_config_json.AndroidAppConfigJsonData;
import com.lormeno.mobileapp.database.tables.FlexOverlayDataTable;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.dcm.FlexModuleAR;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.augmentedreality.OnSwipeTouchListener;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate.ZoomableRotateView;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;
import com.lormeno.mobileapp.utilities.AnimationUtilities;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;

import java.util.ArrayList;

/**
 * CropViewFragment and EditViewFragment implement handleNavButtonClick from this interface, and
 * each registers itself as FlexModuleAR's static listener when its options menu is created.
 */
public abstract class AugmentedRealityFragmentBase extends FragmentBase
    implements FlexModuleAR.OnAugmentedRealityNavButton
{
    /**
     * These are the argument keys used by the subclasses' newInstance factories; the image, scale,
     * position and angle keys restore an overlay's placement in the edit screen.
     */
    protected static final String KEY_MBOID          = "mboid";
    protected static final String KEY_OVERLAY_IMAGE = "overlay_image";
    protected static final String KEY_OVERLAY_SCALE = "overlay_scale";
    protected static final String KEY_OVERLAY_POS_X = "overlay_pos_x";
    protected static final String KEY_OVERLAY_POS_Y = "overlay_pos_y";
    protected static final String KEY_OVERLAY_ANGLE = "overlay_angle";

    /**
     * Holds the rows of the overlay table for mMboId, each read for its "url" column; when the
     * list is null or the index is out of range, no overlay can be loaded.
     */
    protected ArrayList<ContentValues> mOverlayImages;
    protected AndroidAppConfigJsonData mAppData;
    protected ActivityBase mSmartActivity;
    protected FlexModuleAR mFlexModule;
    protected ZoomableRotateView mOverlayRotateZoomableView;
    protected String mMboId;
    protected Resources mRes;
    /**
     * Index into mOverlayImages, shared by getOverlayBitmap and the swipe listener;
     * getOverlayBitmap returns null for any index at or past the list size.
     */
    protected int mCurrentImage = 0;
    /**
     * Back-stack depth of this screen, one more than the count passed in the arguments, and
     * forwarded to FlexModuleAR when the user moves on.
     */
    protected int mBackStackCount;


    @Override
    protected void logAnalytics()
    {
        // nothing to do here as this screen is not currently tracked.
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        // The context must be an ActivityBase or this cast throws ClassCastException; every later
        // lookup of resources, windows and the fragment manager goes through this activity.
        mSmartActivity = (ActivityBase) context;
        mRes = mSmartActivity.getResources();
        mAppData = AppConfigDataPrefs.getInstance(mSmartActivity).getAppConfigDataFromPrefs();
        // mFlexModule is set only when the fragment in module_layout is a FlexModuleAR. Otherwise it
        // keeps its previous value, which is null on the first attach.
        if (mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout) instanceof FlexModuleAR)
        {
            FlexModuleAR flexModule = (FlexModuleAR) mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
            if (flexModule != null)
            {
                mFlexModule = flexModule;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Requesting an options menu makes the subclasses' onCreateOptionsMenu run, and that is
        // where they register as the nav-button listener.
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        if (args != null)
        {
            mMboId = args.getString(KEY_MBOID);
            // Example: a count of 2 in the arguments becomes 3 here; without arguments the count
            // stays 0 and mMboId stays null.
            mBackStackCount = args.getInt("key_backstack_count");
            mBackStackCount++;
        }
        // The overlay query needs mMboId and the activity from onAttach, so it must come after the
        // argument read above.
        FlexOverlayDataTable overlayDataTable = new FlexOverlayDataTable(mSmartActivity, mMboId);
        mOverlayImages = overlayDataTable.rawQueryTable(overlayDataTable.queryOverlayImageTable());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // While this screen is shown, the toolbar stays visible and the bottom navigation is
        // hidden; configureModuleContainerSize is called only after both bars have been toggled.
        if (mSmartToolbar != null && mSmartToolbar.isShownInAppConfig())
        {
            mSmartToolbar.show();
        }
        if (mSmartBottomNav != null && mSmartBottomNav.isShownInAppConfig())
        {
            mSmartBottomNav.hide();
        }
        configureModuleContainerSize();
    }
    @Override
    public void onPause()
    {
        super.onPause();
        // Leaving the screen shows both bars again before the container is sized; each bar is
        // changed only if it exists and the app config shows it.
        if (mSmartToolbar != null && mSmartToolbar.isShownInAppConfig())
        {
            mSmartToolbar.show();
        }
        if (mSmartBottomNav != null && mSmartBottomNav.isShownInAppConfig())
        {
            mSmartBottomNav.show();
        }
        configureModuleContainerSize();
    }
    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim)
    {
        // When the global flag is set, transitions use
        // AnimationUtilities.disableTransitionAnimation instead of the framework default.
        if (AnimationUtilities.sDisableFragmentAnimations)
        {
            return AnimationUtilities.disableTransitionAnimation();
        }
        else // default behavior
        {
            return super.onCreateAnimation(transit, enter, nextAnim);
        }
    }

    /**
     * Returns the display width, which serves as both sides of the square composite area and as
     * the size limit for overlays.
     */
    protected int getSquareViewHeight()
    {
        return mSmartActivity.getWindowManager().getDefaultDisplay().getWidth();
    }

    /**
     * Creates a bitmap from a View object for drawing on the Canvas
     *
     * @param  view - View object
     * @return Bitmap - bitmap object
     */
    protected Bitmap getDrawingCacheBitmap(View view)
    {
        // Callers enable the drawing cache on the view first; invalidating marks the cache dirty,
        // so buildDrawingCache redraws the view's current zoom and rotation state instead of an
        // older frame.
        view.invalidate();
        // This is essential to make a true "copy" of an existing view
        view.buildDrawingCache();
        return Bitmap.createBitmap(view.getDrawingCache());
    }

    /**
     * Used to set the Title of the Toolbar
     *
     * @param title = String
     */
    protected void setToolbarTitle(String title)
    {
        // Color.parseColor throws IllegalArgumentException if the theme's text color string is not
        // a valid color; the span covers the whole title.
        int textColor = Color.parseColor(mAppData.applicationConfigData.appTheme.navBarColorText);
        SpannableString titleText = new SpannableString(title);
        titleText.setSpan(new ForegroundColorSpan(textColor), 0, title.length(), 0);
        if (mSmartToolbar != null)
        {
            mSmartToolbar.setToolbarTitle(titleText);
        }
    }

    /**
     * Recycles the Bitmap for memory consumption
     *
     * @param bitmap Bitmap to recycle
     */
    protected void recycleBitmap(Bitmap bitmap)
    {
        // After this call the bitmap can no longer be drawn or read, so no view may still be
        // showing it.
        bitmap.recycle();
    }

    /**
     * Returns a bitmap of the overlay to overlay on the composite Image
     *
     * @return Bitmap
     */
    protected Bitmap getOverlayBitmap()
    {
        Bitmap bitmapResized;

        // Returns null when there is no list, when the index is past its end, or when the cache
        // file is missing or cannot be decoded.
        if (mOverlayImages != null)
        {
            if (mOverlayImages.size() > mCurrentImage)
            {
                // Cached overlay files are named by the decimal String.hashCode of the overlay
                // URL, inside the images folder of the cache directory.
                String hashcode = String.valueOf(mOverlayImages.get(mCurrentImage).getAsString("url").hashCode());

                Bitmap externalBitmap = BitmapFactory.decodeFile(mSmartActivity.getCacheDir() + "/images/" + hashcode);
                if (externalBitmap != null)
                {
                    // Example: on a 1080-pixel-wide display, a 2000x1500 overlay goes through
                    // ImageUtils.scaleImage with a 1080x1080 bound, while an 800x600 overlay is
                    // returned unchanged.
                    if (externalBitmap.getWidth() > getSquareViewHeight() || externalBitmap.getHeight() > getSquareViewHeight())
                    {
                        // Scale down the size of the overlay to be no larger than the size of the user image
                        bitmapResized = ImageUtils.scaleImage(externalBitmap, getSquareViewHeight(), getSquareViewHeight(), externalBitmap.getWidth(), externalBitmap.getHeight());
                        return bitmapResized;
                    }
                    return externalBitmap;
                }
            }
        }
        return null;
    }

    /**
     * Handles Touch / Swipe Events on the image container
     *
     * @param image view receiving the swipe gestures
     * @param overlayView overlay view whose image is swapped on swipe
     */
    protected void setOnSwipeTouchListener(ImageView image, ZoomableRotateView overlayView)
    {
        // Swipes are read on the image view passed in, but the animation and the new bitmap go to
        // the overlay view.
        image.setOnTouchListener(new VirtualPGOnSwipeTouchListener(overlayView));
    }
    /**
     * An inner class, so the swipe handlers change the fragment's own mCurrentImage and reuse
     * getOverlayBitmap.
     */
    private class VirtualPGOnSwipeTouchListener extends OnSwipeTouchListener
    {
        private ZoomableRotateView mOverlayView;

        public VirtualPGOnSwipeTouchListener(ZoomableRotateView overlayView)
        {
            mOverlayView = overlayView;
        }

        /**
         * Vertical swipes are ignored; only horizontal swipes change the overlay.
         */
        public void onSwipeTop()
        {

        }

        public void onSwipeRight()
        {
            // Swiping right steps back one overlay and wraps to the last one; with three overlays,
            // 0 becomes 2 and 2 becomes 1.
            if (mCurrentImage > 0)
            {
                mCurrentImage--;
            }
            else
            {
                if (mOverlayImages.size() > 0)
                {
                    mCurrentImage = mOverlayImages.size() - 1;
                }
            }
            if (mOverlayView != null)
            {
                Animation anim_out = AnimationUtils.loadAnimation(mSmartActivity, R.anim.out_to_right);
                if (anim_out != null)
                {
                    // The bitmap is swapped only when the slide-out ends, so the old overlay
                    // leaves before the new one slides in; if loading fails, the old bitmap slides
                    // back in.
                    anim_out.setAnimationListener(new Animation.AnimationListener()
                    {
                        public void onAnimationEnd(Animation arg0)
                        {
                            Animation anim_in = AnimationUtils.loadAnimation(mSmartActivity, R.anim.in_from_left);
                            Bitmap newOverlay = getOverlayBitmap();
                            if (newOverlay != null)

                            {
                                mOverlayView.setBitmap(newOverlay);
                            }
                            mOverlayView.startAnimation(anim_in);
                        }

                        public void onAnimationRepeat(Animation arg0)
                        {

                        }

                        public void onAnimationStart(Animation arg0)
                        {
                        }
                    });
                    mOverlayView.startAnimation(anim_out);
                }
            }
        }

        public void onSwipeLeft()
        {
            if (mOverlayImages != null)
            {
                // Swiping left steps forward and wraps to 0; with three overlays, 2 becomes 0, and
                // an empty list also leaves the index at 0.
                if (mOverlayImages.size() > 0 && mCurrentImage < mOverlayImages.size() - 1)
                {
                    mCurrentImage++;
                }
                else
                {
                    mCurrentImage = 0;
                }
                if (mOverlayView != null)
                {
                    Animation anim_out = AnimationUtils.loadAnimation(mSmartActivity, R.anim.out_to_left);
                    if (anim_out != null)
                    {
                        // Same out-then-in sequence as onSwipeRight, with the directions mirrored.
                        anim_out.setAnimationListener(new Animation.AnimationListener()
                        {
                            public void onAnimationEnd(Animation arg0)
                            {
                                Animation anim_in = AnimationUtils.loadAnimation(mSmartActivity, R.anim.in_from_right);
                                Bitmap newOverlay = getOverlayBitmap();
                                if (newOverlay != null)
                                {
                                    mOverlayView.setBitmap(newOverlay);
                                }
                                mOverlayView.startAnimation(anim_in);
                            }

                            public void onAnimationRepeat(Animation arg0)
                            {

                            }

                            public void onAnimationStart(Animation arg0)
                            {
                            }
                        });
                        mOverlayView.startAnimation(anim_out);
                    }

                }
            }
        }

        public void onSwipeBottom()
        {
        }

    }

}
