package com.lormeno.mobileapp.modules.dcm.views.augmentedreality.camera;

import android.content.Context;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Surface showing the live preview of a camera, in portrait.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    /** Portrait; the captured photo is turned by the same angle */
    private static final int DISPLAY_ORIENTATION = 90;

    private SurfaceHolder mHolder;
    private Camera mCamera;

    public CameraPreview(Context context, Camera camera) {
        super(context);
        mCamera = camera;

        mHolder = getHolder();
        mHolder.addCallback(this);
    }

    /**
     * Releases the current camera, opens another and shows its preview.
     *
     * @param cameraId id of the camera to open
     * @return the opened camera, or null if it could not be opened
     */
    public Camera changeCameraId(int cameraId) {
        stopPreview();
        if (mCamera != null) {
            mCamera.release();
        }
        mCamera = CameraUtils.getCameraInstance(cameraId);
        startPreview();
        return mCamera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        stopPreview();
        startPreview();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        stopPreview();
    }

    private void startPreview() {
        if (mCamera != null && mHolder.getSurface() != null && mHolder.getSurface().isValid()) {
            try {
                mCamera.setPreviewDisplay(mHolder);
                mCamera.setDisplayOrientation(DISPLAY_ORIENTATION);
                mCamera.startPreview();
            } catch (Exception e) {
                DebugLog.ex(e);
            }
        }
    }

    /**
     * The owner may already have released the camera, which makes stopPreview throw.
     */
    private void stopPreview() {
        if (mCamera != null) {
            try {
                mCamera.stopPreview();
            } catch (Exception e) {
                DebugLog.ex(e);
            }
        }
    }
}
