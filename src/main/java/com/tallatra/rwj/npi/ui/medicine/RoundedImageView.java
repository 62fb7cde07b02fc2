package com.tallatra.rwj.npi.ui.medicine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.util.AttributeSet;
import android.util.Base64;
import android.widget.ImageView;

/**
 * Shows a medicine's photo cut to a circle over its background.
 */
public class RoundedImageView extends ImageView {

    public RoundedImageView(Context context) {
        super(context);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows a Base64 encoded image, as Medicines keeps its photo. Text that is not an image
     * clears the view.
     */
    public void setEncodedImage(String encodedImage) {
        Bitmap bitmap = null;
        try {
            byte[] bytes = Base64.decode(encodedImage, Base64.DEFAULT);
            bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
        }
        if (bitmap != null) {
            RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getResources(), bitmap);
            drawable.setCircular(true);
            setImageDrawable(drawable);
        } else {
            setImageDrawable(null);
        }
    }
}
