package com.lormeno.mobileapp.ui.views.image;

import android.content.Context;
import android.widget.ImageView;

import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;

/**
 * An ImageView that loads its image from a URL through the ImageManager.
 */
public class SmartImageView extends ImageView {

    public SmartImageView(Context context) {
        super(context);
    }

    /**
     * Loads the image in the background and sets it.
     *
     * @param url                the image's URL
     * @param onCompleteListener called once the image is set, or null
     */
    public void setImageUrl(String url, SmartImageTask.OnCompleteListener onCompleteListener) {
        ImageManager.loadImage(this, url, new SmartImageTask(url, onCompleteListener));
    }
}
