/*
 * Crop screen that shows the captured image in a zoomable view beneath a square frame. When the
 * next menu item is chosen, it snapshots the container, cuts out the square from its top-left
 * corner and passes the result to FlexModuleAR with the back-stack count. The image travels
 * through a static field set by newInstance, so newInstance must run before onCreateView, and a
 * later newInstance call replaces the image for any instance whose view is not yet created.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.dcm.FlexModuleAR;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.ZoomableView;

public class CropViewFragment extends AugmentedRealityFragmentBase
{
    private static final String TAG = "CropViewFragment";
    /**
     * A single field shared by every instance, holding the image from the most recent newInstance
     * call.
     */
    private static Bitmap sImageBitmap = null;

    private ImageView mCropRect;
    private ImageView mGrayRect;
    private ImageView mPreview;
    private FrameLayout mImageContainer;
    private ZoomableView mImageZoomableView;
    /**
     * Corners of the crop square in container pixels; the top-left stays at the origin, so the
     * bottom-right also equals the crop size.
     */
    private Point mCropTL;
    private Point mCropBR;


    /**
     * The bitmap is kept outside the arguments, so it is not written into saved state.
     */
    public static CropViewFragment newInstance(String mboId, Bitmap imageBitmap, int backstackCount)
    {
        Bundle args = new Bundle();
        args.putString(KEY_MBOID, mboId);
        sImageBitmap = imageBitmap;
        args.putInt("key_backstack_count", backstackCount);
        CropViewFragment fragment = new CropViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        // register this fragment as the listener for the AR module's nav button clicks
        FlexModuleAR.sAugmentedRealityNavListener = this;
        inflater.inflate(R.menu.crop_menu, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View mView = inflater.inflate(R.layout.layout_ar_crop_view, null);

        setToolbarTitle(mSmartActivity.getString(R.string.Cropping));

        Bundle args = getArguments();

        if (args != null)
        {
            Bitmap imageBitmap = sImageBitmap;

            mImageContainer = (FrameLayout) mView.findViewById(R.id.crop_container);
            mImageContainer.setDrawingCacheEnabled(true);

            Display display = mSmartActivity.getWindowManager().getDefaultDisplay();
            Rect rectangle = new Rect();
            Window window = mSmartActivity.getWindow();
            window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
            int rawWidth = display.getWidth();
            int rawHeight = display.getHeight();
            // The top of the visible display frame gives the status bar height; subtracting it and
            // the toolbar height leaves the height available for the crop area.
            int sbHeight = rectangle.top;
            int tbHeight = mSmartToolbar.getHeight();
            int availableHeightPx = rawHeight - sbHeight - tbHeight;

            int availableWidthPx = rawWidth;
            // Example: a 1080x1920 display with a 63-pixel status bar and a 168-pixel toolbar
            // leaves 1689 pixels of height, so size is min(1080, 1689) = 1080 and the crop runs
            // from (0,0) to (1080,1080).
            int size = Math.min(availableWidthPx, availableHeightPx);
            mCropTL = new Point(0, 0);
            mCropBR = new Point(size, size);

            LinearLayout.LayoutParams rectParams = new LinearLayout.LayoutParams(size, size);
            mCropRect = (ImageView) mView.findViewById(R.id.crop_rect);
            mCropRect.setLayoutParams(rectParams);
            mCropRect.setEnabled(false);

            mImageZoomableView = (ZoomableView) mView.findViewById(R.id.crop_image);
            mImageZoomableView.setDefaultScale(2);
            // The image is fitted to a square as wide as the screen, which matches the crop frame
            // when width is the smaller side.
            mImageZoomableView.setImageBitmap(imageBitmap, availableWidthPx, availableWidthPx);
            mImageZoomableView.setEnabled(true);

            mGrayRect = (ImageView) mView.findViewById(R.id.gray_rect);
            mGrayRect.setEnabled(false);
        }

        return mView;
    }

    private BitmapDrawable getCropBitmapDrawable()
    {
        BitmapDrawable cropBitmap = null;
        // Because the drawing cache was enabled in onCreateView, the container, with the image at
        // its current zoom, can be captured as one bitmap.
        Bitmap container = getDrawingCacheBitmap(mImageContainer);
        cropBitmap = this.cropImage(container, mCropTL, mCropBR);
        return cropBitmap;
    }

    private BitmapDrawable cropImage(Bitmap container, Point topLeft, Point bottomRight)
    {
        int width = container.getWidth();
        int height = container.getHeight();

        Bitmap croppedBitmap = null;
        Bitmap canvasBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

        RectF cropRect = new RectF(topLeft.x, topLeft.y, bottomRight.x, bottomRight.y);
        Path clipPath = new Path();
        clipPath.addRect(cropRect, Path.Direction.CW);
        Paint cropPaint = new Paint();
        cropPaint.setFilterBitmap(true);

        Canvas canvas = new Canvas(canvasBitmap);
        // Clipping to the crop path leaves the pixels outside the square transparent in
        // canvasBitmap; the source and destination rectangles are the same size, so the container
        // is copied one to one.
        canvas.clipPath(clipPath);
        canvas.drawBitmap(container, new Rect(0, 0, container.getWidth(), container.getHeight()), new Rect(0, 0, width, height), cropPaint);

        BitmapDrawable drawable = null;

        Matrix matrix = new Matrix();
        matrix.postScale(1f, 1f);

        try
        {
            // The region starts at topLeft and uses bottomRight's coordinates as its width and
            // height, which equal the square's size because topLeft is the origin; a region beyond
            // the canvas throws IllegalArgumentException, which is caught here and leaves the
            // result null.
            croppedBitmap = Bitmap.createBitmap(canvasBitmap, topLeft.x, topLeft.y, bottomRight.x, bottomRight.y, matrix, true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (croppedBitmap != null)
        {
            drawable = new BitmapDrawable(croppedBitmap);
        }

        // A null result means the crop failed, and handleNavButtonClick then forwards nothing.
        return drawable;
    }

    @Override
    public void handleNavButtonClick(MenuItem item)
    {
        // Only the next action is handled; mFlexModule comes from onAttach, which sets it only
        // when the module layout holds a FlexModuleAR.
        if (item.getItemId() == R.id.action_next)
        {
            BitmapDrawable cropBitmap = getCropBitmapDrawable();
            if (cropBitmap != null)
            {
                mFlexModule.onCompositeImageCropped(cropBitmap.getBitmap(), mBackStackCount);
            }
        }
    }

}
