/*
 * Reserves a timestamp-named JPEG file in the app's cache directory and fills it either by
 * compressing a Bitmap or by copying content from a Uri. When asked, saveBitmapToImagesJPG also
 * writes a copy to external storage and registers it with the phone gallery. The file name is
 * fixed in the constructor, so repeated saves on one instance overwrite the same file.
 */
package com.lormeno.mobileapp.components;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class SmartLocalImage {
    /**
     * The public copy is written at quality 100, and the cache copy at QUALITY_80.
     */
    private static final int QUALITY_100 = 100;
    private static final int QUALITY_80 = 80;
    private Context mContext;
    private File mLocalFile;
    private String mImgFolder;
    private String mSubFolder;
    private String mFileName;


    public SmartLocalImage(Context context, String subFolder, String prefix) {
        mContext = context;

        mImgFolder = SmartApplication.sAppName;
        mSubFolder = subFolder;
        // With subFolder "photos" the directory is cacheDir/photos/<sAppName>; without a valid
        // subFolder it is cacheDir/<sAppName>.
        String dirPath = context.getCacheDir() + "/";
        if (AppUtility.isValidString(mSubFolder)) {
            dirPath += mSubFolder + "/";
        }
        dirPath += mImgFolder;
        File dir = new File(dirPath);

        if (!dir.isDirectory()) {
            // A mkdirs failure is only logged, and the later write then fails inside the save
            // method's catch.
            if (!dir.mkdirs()) {
                DebugLog.d("Fail mkdir: " + dirPath);
            }
        }

        mFileName = getTimeBasedJpgFileName(prefix);
        mLocalFile = new File(dir, mFileName);
    }

    public String saveBitmapToImagesJPG(Bitmap bitmap, boolean isPublic) {
        FileOutputStream outputStream = null;
        FileOutputStream outputStreamPublic = null;
        String result = null;

        try {
            outputStream = new FileOutputStream(mLocalFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY_80, outputStream);
            // The result is set right after the cache write, so if the public copy then throws,
            // the cache path is still returned.
            result = mLocalFile.getAbsolutePath();

            if (isPublic) {
                String pathPublic;
                if (AppUtility.isValidString(mSubFolder)) {
                    // The public directory is external storage / backOfficePackageId / one folder:
                    // the subfolder if valid, otherwise the app name, rather than both levels as
                    // in the cache path.
                    pathPublic = SmartApplication.sAppCredentials.getBackOfficeCredentials().backOfficePackageId + "/" + mSubFolder;
                } else {
                    pathPublic = SmartApplication.sAppCredentials.getBackOfficeCredentials().backOfficePackageId + "/" + mImgFolder;
                }
                File fileDir = new File(Environment.getExternalStorageDirectory(), pathPublic);

                if (!fileDir.isDirectory()) {
                    if (!fileDir.mkdirs()) {
                        DebugLog.d("Fail mkdir: " + pathPublic);
                    }
                }

                File publicFile = new File(fileDir, mFileName);
                outputStreamPublic = new FileOutputStream(publicFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY_100, outputStreamPublic);
                ImageUtils.updatePhoneGallery(mContext, publicFile);
                DebugLog.d("ext path=" + publicFile.getAbsolutePath());
            }
        } catch (Exception ex) {
            DebugLog.e(ex);
        } finally {
            // Both streams are flushed and closed here whether or not writing succeeded; if
            // closing the first throws, the second is not closed.
            try {
                if (outputStream != null) {
                    outputStream.flush();
                    outputStream.close();
                }

                if (outputStreamPublic != null) {
                    outputStreamPublic.flush();
                    outputStreamPublic.close();
                }
            } catch (Exception ex) {
                DebugLog.e(ex);
            }
        }
        DebugLog.d("result=" + result);

        return result;
    }

    public String duplicateImageByUrl(Uri imageUri) {
        String result = null;

        try {
            InputStream inputStream = mContext.getContentResolver().openInputStream(imageUri);

            if (inputStream != null) {
                FileOutputStream outputStream = new FileOutputStream(mLocalFile);
                FileIOUtils.copyFileStream(inputStream, outputStream);
            }

            result = mLocalFile.getAbsolutePath();
        } catch (Exception ex) {
            DebugLog.e(ex);
        }
        DebugLog.d("result=" + result);

        return result;
    }

    private String getTimeBasedJpgFileName(String prefix) {
        // Seconds since the epoch are cast to int, so prefix "IMG_" and 1700000000 seconds give
        // "IMG_1700000000.jpg". Two instances created in the same second with the same prefix get
        // the same name.
        long currentTimeSec = System.currentTimeMillis() / 1000;
        String jpgFileName = ((int) currentTimeSec) + ".jpg";

        if (AppUtility.isValidString(prefix)) {
            jpgFileName = prefix + jpgFileName;
        }

        return jpgFileName;
    }
}
