/*
 * Shows a live camera preview with an adjustable overlay image on top, and passes either a
 * captured photo or a gallery image, together with the overlay's scale, angle and position, to the
 * module for editing. onResume requests the camera permission, opens the camera for the current
 * camera id and puts a new preview into the layout; onPause releases the camera, so each resume
 * reopens it. A capture click disables the button, optionally sets the flash, fades the shutter
 * view and takes the picture after a delay; the picture callback then shrinks, rotates and scales
 * the image before it reaches processRetrievedBitmap. Gallery results arrive through
 * onActivityResult and take the same path. The options menu registers this fragment as the
 * module's nav listener, whose handleNavButtonClick toggles the flash state and switches between
 * the front and back cameras.
 */
package com.lormeno.mobileapp.modules.dcm.views.augmentedreality;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.dcm.FlexModuleAR;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.camera.CameraPreview;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.camera.CameraUtils;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.pinchzoom.rotate.ZoomableRotateView;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

/**
 * Fields such as mSmartActivity, mRes, mFlexModule, mOverlayRotateZoomableView, mOverlayImages,
 * mCurrentImage, mMboId and mBackStackCount are not declared here, so they are inherited from
 * AugmentedRealityFragmentBase.
 */
public class OverlayViewFragment extends AugmentedRealityFragmentBase {

    public static final String KEY_SMARTCAMERA_FILEPATH = "key_smartcamera_filepath";

    // Overlay View
    private Camera mCamera;
    private CameraPreview mCameraPreview;
    /**
     * Starts on the back camera. The reverse action toggles it, the flash and front-camera checks
     * read it, and the picture callback uses it to choose the rotation.
     */
    private int mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Starts false. It is flipped only by the flash menu action and read when the menu icon is
     * built and at capture time, so a change affects the next capture.
     */
    private boolean mFlashEnabled;

    // Views
    protected RelativeLayout mCameraViewLayout;
    protected ImageView mBtnCapture;
    protected ImageView mBtnGallery;

    /**
     * The shutter view is hidden except during the short fade that plays on each capture.
     */
    protected View mCameraFlashView;
    /**
     * BUTTON EVENTS
     */

    protected View.OnClickListener mCaptureClick = new View.OnClickListener() {

        // Both values are milliseconds. The fade lasts 50 ms and the picture is taken after 500
        // ms, so the fade has finished before takePicture runs.
        public static final int PHOTO_CAPTURE_DELAY = 500;
        public static final int ANIM_MILLIS = 50;
        @Override
        public void onClick(View v) {
            DebugLog.d("Capture Clicked: mCamera="+mCamera);
            // Only one capture at a time; onResume enables the button again.
            v.setEnabled(false);

                    // The flash is set only when the user has it on, the current camera supports
                    // it and a camera is open. Torch mode gives continuous light and is preferred;
                    // FLASH_MODE_ON is the fallback.
                    if (mFlashEnabled && CameraUtils.isFlashSupported(mSmartActivity, mCurrentCameraId) && mCamera != null) {
                        Camera.Parameters params = mCamera.getParameters();
                        if (params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                        } else {
                            params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
                        }
                        mCamera.setParameters(params);
                    }

                    // Screen flash
                    mCameraFlashView.setVisibility(View.VISIBLE);
                    // Fades from fully opaque to transparent over ANIM_MILLIS; the listener hides
                    // the view again when the fade ends.
                    AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
                    alphaAnimation.setDuration(ANIM_MILLIS);
                    alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            mCameraFlashView.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }
                    });
                    mCameraFlashView.startAnimation(alphaAnimation);


                    // Wait a bit before actually taking the picture
                    Handler mHandler = new Handler();
                    // The Handler is created on the thread that runs the click, so the runnable
                    // runs there after the delay. The null check matters because onPause may have
                    // released the camera during those 500 ms; in that case nothing is captured
                    // and the button stays disabled until the next onResume.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mCamera != null) {
                                // The raw callback is null, so only the shutter callback and the
                                // JPEG callback fire.
                                mCamera.takePicture(mShutterCallback, null, mPictureCallback);
                            }
                        }
                    }, PHOTO_CAPTURE_DELAY);

        }
    };

    protected View.OnClickListener mGalleryClick = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Use the Media Gallery Intent
            Intent intent = new Intent(Intent.ACTION_PICK,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            String strTitle = mSmartActivity.getString(R.string.Select_image_dialog_title);
            startActivityForResult(Intent.createChooser(intent, strTitle), 2);
        }
    };



    /**
     * CAMERA STUFF
     */
    private Camera.PictureCallback mPictureCallback = new Camera.PictureCallback() {

        @Override
        public void onPictureTaken(byte[] data, Camera cam) {
                // The JPEG bytes are shrunk before decoding, which keeps the decoded bitmap
                // smaller.
                byte[] resizedImage = ImageUtils.shrinkImageSize(data);
                Bitmap bitmap = BitmapFactory.decodeByteArray(resizedImage, 0, resizedImage.length);

                //Photo will be upside-down and reversed at this point, rotate it
                int rotateAngle = 90;
                boolean flipHorizontal = false;
                if (mCurrentCameraId != Camera.CameraInfo.CAMERA_FACING_BACK) {
                    rotateAngle = 270;
                    flipHorizontal = true;
                }
                bitmap = ImageUtils.rotateImage(bitmap, rotateAngle, flipHorizontal);

                //Resize the image to be the same size as the viewfinder
                bitmap = ImageUtils.scaleImage(bitmap, mCameraViewLayout.getWidth(), mCameraViewLayout.getHeight(), bitmap.getWidth(), bitmap.getHeight());
                DebugLog.d("mMboId="+mMboId);
                    // There is no URI for a camera capture; only the gallery path supplies one.
                    processRetrievedBitmap(bitmap, null);


            }

    };


    /**
     * This callback is invoked when the picture is taken
     */
    private Camera.ShutterCallback mShutterCallback = new Camera.ShutterCallback() {

        @Override
        public void onShutter() {
        }
    };

    /**
     * LIFECYCLE
     */

    public static OverlayViewFragment newInstance(String mboId, int backStackCount){
        DebugLog.d("newInstance");

        // The mbo id and back stack count are stored in the fragment arguments under these literal
        // keys.
        Bundle args = new Bundle();
        args.putString("mboid", mboId);
        args.putInt("key_backstack_count", backStackCount);

        OverlayViewFragment fragment = new OverlayViewFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreateOptionsMenu (final Menu menu, MenuInflater inflater) {

        // The menu is cleared before inflating, so items left by other fragments do not stay
        // alongside the overlay menu.
        menu.clear();
        inflater.inflate(R.menu.overlay_menu, menu);
        // Registers this fragment in a static field of FlexModuleAR; its handleNavButtonClick
        // handles the reverse and flash items.
        FlexModuleAR.sAugmentedRealityNavListener = this;

        // Create the flash icon
        if (mFlashEnabled) {
            // The icon from the menu resource is used unless the flash is on, in which case the
            // "on" drawable replaces it.
            MenuItem flashItem = menu.findItem(R.id.action_flash);
            if (flashItem != null) {
                flashItem.setIcon(mRes.getDrawable(R.drawable.ar_button_flash_on));
            }
        }

        // Items are removed only after the permission is granted. A denial finishes the host
        // activity, and an error is only logged, which leaves every menu item in place.
        RxPermissions.getInstance(mSmartActivity)
                .request(Manifest.permission.CAMERA)
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onError(Throwable e) {
                        DebugLog.d(mSmartActivity.getString(R.string.Permission_error));
                    }

                    @Override
                    public void onNext(Boolean isGranted) {

                        if(isGranted) {

                            // Hide the flash option when the camera has no flash
                            if (!CameraUtils.isFlashSupported(mSmartActivity, mCurrentCameraId)) {
                                menu.removeItem(R.id.action_flash);
                            }

                            // Don't allow front facing cameras on devices that don't have one
                            if (!CameraUtils.isFrontCameraSupported(mSmartActivity)) {
                                menu.removeItem(R.id.action_reverse);
                            }
                        } else {
                            DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
                            getActivity().finish();
                        }
                    }

                    @Override
                    public void onCompleted() {
                    }
                });
    }

    /**
     * Inflate the layout for this fragment and set up the camera controls and overlay view.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, so the root's layout parameters from the XML
        // are not applied against a container.
        View v = inflater.inflate(R.layout.layout_ar_overlay_view, null);


        if(v != null) {

            /** Instantiate to set a header/footer configuration */
            new DCMHeaderFooter(mSmartActivity, null, null, null);
            // The toolbar title is set from the Overlay string resource each time the view is
            // created.
            setToolbarTitle(mSmartActivity.getString(R.string.Overlay));

            /** Camera UI STUFF */
            mCameraFlashView = v.findViewById(R.id.camera_shutter);

            mCameraViewLayout = (RelativeLayout) v.findViewById(R.id.ar_camera_preview);

            mBtnCapture = (ImageView) v.findViewById(R.id.ar_overlay_button_capture);
            mBtnCapture.setOnClickListener(mCaptureClick);

            mBtnGallery = (ImageView) v.findViewById(R.id.ar_overlay_button_gallery);
            mBtnGallery.setOnClickListener(mGalleryClick);

            /**
             * Add a View for the overlay image with zoom and positioning capability
             */
            Bitmap overlay = getOverlayBitmap();
            // The overlay view centres its image. It gets a bitmap only when getOverlayBitmap
            // returns non-null; otherwise it stays empty.
            mOverlayRotateZoomableView = (ZoomableRotateView) v.findViewById(R.id.ar_overlay_view);
            mOverlayRotateZoomableView.setCenterImage(true);

            if(overlay != null) {
                mOverlayRotateZoomableView.setBitmap(overlay);
            }

            // The overlay spans the full width, is pinned to the top and takes its height from
            // getSquareViewHeight.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getSquareViewHeight());
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            mOverlayRotateZoomableView.setLayoutParams(layoutParams);

            ImageView swipeView = (ImageView)v.findViewById(R.id.ar_overlay_swipe_view);
            // The swipe listener is attached only when there is at least one overlay image;
            // otherwise the swipe view shows the ar_swipe_none drawable and gets no listener.
            if(mOverlayImages != null && mOverlayImages.size() > 0){
                setOnSwipeTouchListener(swipeView, mOverlayRotateZoomableView);
            } else {
                swipeView.setImageDrawable(mSmartActivity.getResources().getDrawable(R.drawable.ar_swipe_none));
            }
        }

        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-enables the capture button that each click disables.
        mBtnCapture.setEnabled(true);
        // Create an instance of Camera
        if (CameraUtils.isCameraSupported(mSmartActivity)) {

            RxPermissions.getInstance(mSmartActivity)
                    .request(Manifest.permission.CAMERA)
                    .subscribe(new Subscriber<Boolean>() {
                        @Override
                        public void onError(Throwable e) {
                            DebugLog.d(mSmartActivity.getString(R.string.Permission_error));
                        }

                        @Override
                        public void onNext(Boolean isGranted) {

                            if(isGranted){
                                // Each grant opens the camera for the current id and builds a new
                                // CameraPreview around it.
                                mCamera = CameraUtils.getCameraInstance(mCurrentCameraId);
                                DebugLog.d("camId="+mCurrentCameraId, "mCamera="+mCamera);

                                // Create our Preview view and set it as the content of our activity.
                                mCameraPreview = new CameraPreview(mSmartActivity, mCamera);
                                RelativeLayout preview = mCameraViewLayout;
                                if (preview != null) {
                                    // The old preview is removed first so the layout holds only
                                    // one preview at a time.
                                    preview.removeAllViews();
                                    mCameraViewLayout.addView(mCameraPreview);
                                }
                            } else {
                                DebugLog.d(getActivity().getString(R.string.Permission_not_granted));
                                getActivity().finish();
                            }
                        }

                        @Override
                        public void onCompleted() {
                        }
                    });
        }

    }

    @Override
    public void onPause() {

        super.onPause();
        // onPause() is a good place to release the camera for other applications
        if (mCamera != null) {
            mCamera.release();
            // Setting the field to null makes the delayed capture runnable and the flash setup
            // skip the released camera.
            mCamera = null;
        }
        DebugLog.d();
    }

    /** BITMAP PROCESSING **/

    protected void processRetrievedBitmap(Bitmap bitmap, Uri imageUri){

        // The URI is not used here. Camera captures and gallery picks both end up in
        // launchEditView.
        launchEditView(bitmap);
    }

    // Pass the bitmap to the EditFragment (activity swap)
    private void launchEditView(Bitmap bm){
        // Reads the overlay's current scale, rotation angle and position, then hands them to the
        // module with the photo, the current overlay image and the back stack count.
        float scale = mOverlayRotateZoomableView.getScale();
        float rotate = mOverlayRotateZoomableView.getAngle();
        float centerX = mOverlayRotateZoomableView.getPositionX();
        float centerY = mOverlayRotateZoomableView.getPositionY();

        mFlexModule.onOverlayViewPhotoCapture(bm, mCurrentImage, scale, rotate, centerX, centerY, mBackStackCount);
    }

    /**
     * Handle the image picked from the gallery and pass it on for editing
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        DebugLog.d();
        // Only RESULT_OK is handled, and requestCode is not checked. A cancelled pick goes
        // straight to super.
        if (resultCode == Activity.RESULT_OK) {

            Bitmap bitmap;

            // The picked image is scaled against the preview layout, matching the sizing used for
            // camera captures.
            bitmap = ImageUtils.getScaledBitmapFromImagePickIntent(mSmartActivity, mCameraViewLayout, data);

            if(bitmap == null){
                // When the image cannot be read, a short toast appears and nothing is passed on.
                Toast.makeText(mSmartActivity, R.string.invalid_image, Toast.LENGTH_SHORT).show();
            } else {

                processRetrievedBitmap(bitmap, data.getData());
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    /** VIEW LISTENER SETUP **/


    @Override
    public void handleNavButtonClick(MenuItem item) {
        DebugLog.d();
        switch (item.getItemId()) {


            case R.id.action_reverse:

                // Toggles between the back and front camera ids. Any other value also switches to
                // the back camera.
                if (mCurrentCameraId == Camera.CameraInfo.CAMERA_FACING_BACK) {
                    mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_FRONT;
                } else {
                    mCurrentCameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
                }

                //Update the preview to use the selected camera
                mCameraViewLayout.removeAllViews();
                RxPermissions.getInstance(mSmartActivity)
                        .request(Manifest.permission.CAMERA)
                        .subscribe(new Subscriber<Boolean>() {
                            @Override
                            public void onError(Throwable e) {
                                DebugLog.d(mSmartActivity.getString(R.string.Permission_error));
                            }

                            @Override
                            public void onNext(Boolean isGranted) {

                                if(isGranted){
                                    mCamera = mCameraPreview.changeCameraId(mCurrentCameraId);
                                } else {
                                    DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
                                }
                            }

                            @Override
                            public void onCompleted() {
                            }
                        });

                mCameraViewLayout.addView(mCameraPreview);

                // Must call this to refresh the nav option icons/menu
                mSmartActivity.invalidateOptionsMenu();
                break;

            case R.id.action_flash:
                // Flips the flag and swaps the icon together, so the icon always shows the current
                // state.
                if (mFlashEnabled) {
                    item.setIcon(mRes.getDrawable(R.drawable.ar_button_flash_off));
                    mFlashEnabled = false;
                } else {
                    item.setIcon(mRes.getDrawable(R.drawable.ar_button_flash_on));
                    mFlashEnabled = true;
                }
                break;



            // Other menu items are ignored.
            default:
                break;
        }
    }
}
