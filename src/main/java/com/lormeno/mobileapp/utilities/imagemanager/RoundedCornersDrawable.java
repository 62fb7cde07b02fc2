/*
 * Draws a bitmap clipped to a rounded rectangle. Each constructor passes the bitmap to
 * BitmapDrawable, then init fixes the reported size and the corner radius. draw clips the canvas
 * to a rounded rect of that size before the normal bitmap draw. ImageUtils.getBitmapFromDrawable
 * renders this drawable through draw rather than taking its bitmap, and sizes the canvas from the
 * intrinsic size, so the rounded copy takes these dimensions.
 */
package com.lormeno.mobileapp.utilities.imagemanager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class RoundedCornersDrawable extends BitmapDrawable
{
    /**
     * When init's doCalculation flag is set, the radius argument is divided by this to make a
     * fraction of the smaller side.
     */
    public final static int MCD_DIVIDER = 100;

    private final RectF mBounds = new RectF();
    /**
     * Clip rectangle anchored at the origin; it follows the intrinsic size, not the drawable's
     * bounds.
     */
    private RectF mRect;
    private int mBitmapWidth;
    private int mBitmapHeight;
    private float mCornerRadius;

    public RoundedCornersDrawable(Context context, Bitmap bitmap, int width, int height, float cornerRadius)
    {
        super(context.getResources(), bitmap);
    if (DebugLog.isInDebugMode()) DebugLog.v("+++", "RoundedCornersDrawable(bitmap)", bitmap,cornerRadius, "---");
  init(bitmap, width, height, cornerRadius, true);
    }

    public RoundedCornersDrawable(Context context, Drawable drawable, int width, int height, float cornerRadius)
    {
        super(context.getResources(), ImageUtils.getBitmapFromDrawable(drawable));
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "RoundedCornersDrawable(drawable)", drawable,cornerRadius, "---");
        Bitmap bitmap = ImageUtils.getBitmapFromDrawable(drawable);
        if(bitmap != null)
        {
            // Each side is set to its target when it differs and 0 when it matches; the fallback
            // in createScaledBitmap then yields width by height either way.
            int newWidth = (bitmap.getWidth() < width || bitmap.getWidth() > width) ? width : 0;
            int newHeight = (bitmap.getHeight() < height || bitmap.getHeight() > height) ? height : 0;

            if (newHeight > 0 || newWidth > 0)
            {
                try
                {
                    bitmap = Bitmap.createScaledBitmap(bitmap, newWidth > 0 ? newWidth : width,
                            newHeight > 0 ? newHeight : height, false);
                }
                catch (Exception e)
                {
                    DebugLog.ex(e);
                }
                catch (OutOfMemoryError ex)
                {
                    DebugLog.ex(ex);
                }
            }
        }
        // init reads the bitmap only to check it is non-null; the size comes from width and
        // height.
        init(bitmap, width, height, cornerRadius, true);
    }

    /**
     * Takes cornerRadius as pixels: doCalculation is false, and the size is the bitmap's own.
     */
    public RoundedCornersDrawable(Bitmap bitmap, float cornerRadius)
    {
        super(bitmap);
    if (DebugLog.isInDebugMode()) DebugLog.v("+++", "RoundedCornersDrawable(bitmap, cornerRadius)", bitmap,cornerRadius, "---");
        int width = 0;
        int height = 0;
        if (bitmap != null)
        {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
        }
          init(bitmap, width, height, cornerRadius,false);
    }

    public RoundedCornersDrawable(Bitmap bitmap, int width, int height, float cornerRadius)
    {
        super(bitmap);
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "RoundedCornersDrawable(bitmap, width, height, cornerRadius)", bitmap,width, height,cornerRadius, "---");
        init(bitmap, width, height, cornerRadius,true);
    }

    private void init(Bitmap bitmap, int width, int height, float cornerRadius, boolean doCalculation)
    {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "init()", bitmap, width, height, cornerRadius, "---");
        // With a null bitmap the sizes stay 0, so the clip rect and a computed radius are both 0.
        if (bitmap != null)
        {
            mBitmapWidth = width;
            mBitmapHeight = height;
        }
        DebugLog.v(mBitmapWidth,mBitmapHeight);
        mRect = new RectF(0, 0, mBitmapWidth, mBitmapHeight);
        // with doCalculation the radius is a percentage of the smaller dimension
        float radValue = cornerRadius / MCD_DIVIDER;
        // Example: cornerRadius 10 on a 200 by 300 target gives 10 / 100 * 200 = 20 pixels.
        mCornerRadius = doCalculation ? radValue * Math.min(mBitmapWidth, mBitmapHeight) : cornerRadius;
        DebugLog.v(radValue,mCornerRadius);
    }

    @Override
    public void draw(Canvas canvas)
    {
        Path clippingPath = new Path();
        clippingPath.addRoundRect(mRect, mCornerRadius, mCornerRadius, Path.Direction.CW);
        // Saving before clipping and restoring after keeps the clip from reaching later drawing on
        // the same canvas.
        int saveCount = canvas.save();
        canvas.clipPath(clippingPath);
        super.draw(canvas);
        canvas.restoreToCount(saveCount);
    }

    @Override
    public int getIntrinsicWidth()
    {
        // Reports the requested width rather than the bitmap's, so callers that size from it get
        // the target dimensions.
        return mBitmapWidth;
    }

    @Override
    public int getIntrinsicHeight()
    {
        return mBitmapHeight;
    }

    @Override
    protected void onBoundsChange(Rect bounds)
    {
        super.onBoundsChange(bounds);
        mBounds.set(bounds);
    }
}
