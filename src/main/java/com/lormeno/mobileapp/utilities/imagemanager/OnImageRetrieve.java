package com.lormeno.mobileapp.utilities.imagemanager;

import android.content.Intent;

/**
 * Receives the result Intent of an image taken by the camera or picked from the gallery.
 */
public interface OnImageRetrieve {

    void onImageRetrieved(Intent imageData);
}
