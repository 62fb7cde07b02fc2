package com.lormeno.mobileapp.modules.dcm.views.augmentedreality.camera;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Camera checks and access for the overlay view.
 */
public class CameraUtils {

    /**
     * @return true if the device has any camera
     */
    public static boolean isCameraSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY);
    }

    /**
     * @return true if the device has a front facing camera
     */
    public static boolean isFrontCameraSupported(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT);
    }

    /**
     * The platform reports a flash for the back facing camera only.
     *
     * @return true if the camera has a flash
     */
    public static boolean isFlashSupported(Context context, int cameraId) {
        return cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * @return the opened camera, or null if it is missing or in use
     */
    public static Camera getCameraInstance(int cameraId) {
        Camera camera = null;
        try {
            camera = Camera.open(cameraId);
        } catch (Exception e) {
            DebugLog.ex(e);
        }
        return camera;
    }
}
