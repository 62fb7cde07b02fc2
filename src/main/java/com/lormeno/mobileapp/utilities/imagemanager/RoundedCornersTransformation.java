package com.lormeno.mobileapp.utilities.imagemanager;

import android.graphics.Bitmap;

import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.squareup.picasso.Transformation;

public class RoundedCornersTransformation implements Transformation
{


    private float mBorderRadius;


    /**
     * Constructor for the rounded corner transformation.
     *
     * @param radius The size of the radius used on the corner of the image.
     */
    public RoundedCornersTransformation(float radius)
    {
    mBorderRadius = radius;
    }

    @Override
    public Bitmap transform(Bitmap source)
    {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "transform()", source, "---");
        // The radius is in pixels. The source is recycled whenever a rounded copy is returned,
        // which Picasso requires, and is returned as is when the radius is 0 or less.
        return ImageUtils.roundCorners(source, mBorderRadius);
    }

    @Override
    public String key()
    {
        return "smartRound(" + mBorderRadius + ")";
    }

}
