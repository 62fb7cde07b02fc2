package com.lormeno.mobileapp.modules.activitylauncher.activities.sharemodule;

import android.net.Uri;

import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Handles embedded images in a share message:
 * a) remove all embedded image tags from the message
 * b) figuring out if there are any usable image urls
 * c) load the image and save it where the share intent can access it via a URI.
 * d) and add these to the intent
 */

public class SharingModuleEmbeddedImageHandler {

    private static final String SRC = "src=";
    private static final String WIDTH = "width=";
    private static final String HEIGHT = "height=";
    private static final String QUOTE = "\"";
    private static final String IMG_TAG = "<img";
    private static final String CLOSE_ARROW = ">";

    private static final int SRC_TAG_OFFSET = 5;
    private static final int WIDTH_ATTR_OFFSET = 7;
    private static final int HEIGHT_ATTR_OFFSET = 8;

    private ArrayList<String> mImageUrlsAL;

    /**
     * parse and record all embedded image urls, then remove them from the message.
     */
    public String removeImageTags (String textMessage) {
        // Records the source of each sized image tag and returns the text with every "<img ... >"
        // removed.
        int start = 0;
        int end = 0;

        if (AppUtility.isValidString(textMessage)) {
            while (textMessage.contains(IMG_TAG)) {
                // Each pass removes the first remaining tag through its next ">" inclusive. For
                // example, "a<img src=\"u\">b" becomes "ab".
                start = textMessage.indexOf(IMG_TAG, start);
                end = textMessage.indexOf(CLOSE_ARROW, start) + 1;
                if (mImageUrlsAL == null) {
                    // The list is created on the first tag, so it stays null when the text has no
                    // images.
                    mImageUrlsAL = new ArrayList<>();
                }
                String imageUrl = getImageSource(textMessage.substring(start, end));
                if (imageUrl != null) {
                    mImageUrlsAL.add(imageUrl);
                }
                textMessage = textMessage.substring(0, start) + textMessage.substring(end, textMessage.length());
            }
        }

        return textMessage;
    }

    /**
     * return true if there are image urls available.
     */
    public boolean hasImagesToLoad () {
        // False until removeImageTags has recorded at least one URL.
        return mImageUrlsAL != null && mImageUrlsAL.size() > 0 ? true : false;
    }

    /**
     * Downloads every recorded URL to a local file and returns file URIs. Call it only after
     * hasImagesToLoad() is true, because the list is null otherwise.
     */
    public ArrayList<Uri> getImageUriAL () {
        ArrayList<Uri> uriAL = new ArrayList<>();

        for (String urlStr : mImageUrlsAL) {
            File localFile = HttpUtils.downloadImageToFile(urlStr);
            if (localFile != null) {
                uriAL.add(Uri.fromFile(localFile));
            }
        }

        return uriAL;
    }

    //---------------------------------------------------------
    // convenience worker methods :
    //---------------------------------------------------------

    /**
     * we use this method to return the url for each valid image tag found in the supplied text body.
     * a valid image tag is one in which the embedded image heigh and width attributes DO NOT specify a size of zero.
     */
    private String getImageSource (String tag) {
        String imageSource = null;
        if (tag.contains(SRC)) {
            int posStartSrc = tag.indexOf(SRC, 0);
            int posStartWidth = tag.indexOf(WIDTH, 0);
            int posStartHeight = tag.indexOf(HEIGHT, 0);
            // The offsets are the lengths of `src="` (5), `width="` (7) and `height="` (8), so
            // each value starts just after its opening quote. For example, `<img src="a.png"
            // width="0" height="9">` yields width "0" and is dropped.
            String srcWithoutOptions = tag.substring(posStartSrc + SRC_TAG_OFFSET, tag.indexOf(QUOTE, posStartSrc + SRC_TAG_OFFSET));
            String widthWithoutOptions = posStartWidth < 0 ? "" : tag.substring(posStartWidth + WIDTH_ATTR_OFFSET, tag.indexOf(QUOTE, posStartWidth + WIDTH_ATTR_OFFSET));
            String heightWithoutOptions = posStartHeight < 0 ? "" : tag.substring(posStartHeight + HEIGHT_ATTR_OFFSET, tag.indexOf(QUOTE, posStartHeight + HEIGHT_ATTR_OFFSET));
            // if neither the width nor height are zero, we keep it.
            try {
                if (!AppUtility.isValidString(widthWithoutOptions) ||
                        !AppUtility.isValidString(heightWithoutOptions) ||
                        (Integer.valueOf(widthWithoutOptions) > 0 && Integer.valueOf(heightWithoutOptions) > 0)) {
                    imageSource = srcWithoutOptions;
                }
            } catch (NumberFormatException e) {
                // a non-numeric size does not specify zero, so we keep it.
                imageSource = srcWithoutOptions;
            }
        }
        return imageSource;
    }

}
