/*
 * Runs the photo gallery module's capture screen and passes the captured image on to
 * PGCommentFragment. It is built with an object id, a config JSON string, an upload URL and a
 * classification id, and reads these back from its arguments in onCreate. onCreateView connects
 * the layout's views to fields and click listeners that OverlayViewFragment declares. When
 * processRetrievedBitmap receives a bitmap and/or URI, it asks for storage-write permission, works
 * out an image path, and replaces the module layout with a comment screen that carries the same
 * four values plus that path.
 */
package com.lormeno.mobileapp.modules.lists.photogallery;

import android.Manifest;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartLocalImage;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.OverlayViewFragment;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

public class PGCameraFragment extends OverlayViewFragment {

    private String mUploadUrl, mConfigJsonStr, mClassificationId;

    /**
     * Uses PGCommentFragment's key constants so both screens read the same bundle entries. No
     * image path is stored here, because one exists only after capture.
     */
    public static PGCameraFragment newInstance(String objectId, String configJson, String uploadUrl, String classificationId) {
        Bundle args = new Bundle();
        args.putString(PGCommentFragment.KEY_MBOID, objectId);
        args.putString(PGCommentFragment.KEY_MODULE_CONFIGJSON, configJson);
        args.putString(PGCommentFragment.KEY_UPLOAD_URL, uploadUrl);
        args.putString(PGCommentFragment.KEY_CLASSIFICATION_ID, classificationId);
        PGCameraFragment pgCameraFragment = new PGCameraFragment();
        pgCameraFragment.setArguments(args);
        return pgCameraFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, the object id, upload URL, config and classification fields stay
        // null, and those nulls are passed on to the comment screen.
        Bundle args = getArguments();
        if (null != args) {
            mMboId = args.getString(PGCommentFragment.KEY_MBOID);
            mUploadUrl = args.getString(PGCommentFragment.KEY_UPLOAD_URL);
            mConfigJsonStr = args.getString(PGCommentFragment.KEY_MODULE_CONFIGJSON);
            mClassificationId = args.getString(PGCommentFragment.KEY_CLASSIFICATION_ID);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title is set only when a toolbar exists and the app config shows it.
        if (null != mSmartToolbar && mSmartToolbar.isShownInAppConfig()) {
            mSmartToolbar.setToolbarTitle(R.string.Photo_Capture);
        }
        mSmartActivity.disableToolbarAndBottomNavView();
        configureModuleContainerSize();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null parent means the layout root's own layout_ attributes are not
        // applied against the container.
        View view = inflater.inflate(R.layout.layout_camera_overlay_view, null);
        if (null != view) {
            mCameraFlashView = view.findViewById(R.id.camera_shutter);
            mCameraViewLayout = (RelativeLayout) view.findViewById(R.id.smart_camera_preview);
            mBtnCapture = (ImageView) view.findViewById(R.id.smart_camera_button_capture);
            // Capture and gallery clicks go to listeners defined in OverlayViewFragment, which
            // eventually call processRetrievedBitmap.
            mBtnCapture.setOnClickListener(mCaptureClick);
            mBtnGallery = (ImageView) view.findViewById(R.id.smart_camera_button_gallery);
            mBtnGallery.setOnClickListener(mGalleryClick);
        }
        return view;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DebugLog.d();

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // Home pops this screen at once and consumes the event. Any other item goes to
                // handleNavButtonClick first and then to the superclass as well.
                mSmartActivity.getSupportFragmentManager().popBackStackImmediate();
                return true;
        }

        handleNavButtonClick(item);

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void processRetrievedBitmap(Bitmap retrievedBitmap, Uri uri) {
        DebugLog.d();

        // Final copies let the anonymous subscriber below capture the parameters.
        final Bitmap bitmap = retrievedBitmap;
        final Uri imageUri = uri;

        // The permission request completes asynchronously. The app navigates only from onNext when
        // permission is granted. A denial or an error is just logged, and the camera screen stays
        // in place.
        RxPermissions.getInstance(mSmartActivity).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Subscriber<Boolean>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        DebugLog.d(mSmartActivity.getString(R.string.Permission_error));
                    }

                    @Override
                    public void onNext(Boolean granted) {
                        if (granted) {
                            String imagePath;
                            // A non-empty URI string is used as-is. Otherwise the bitmap is
                            // written out as a JPG and the returned path is used, so at least one
                            // of the two inputs must be usable.
                            if (null != imageUri && AppUtility.isValidString(imageUri.toString())) {
                                imagePath = imageUri.toString();
                            }
                            else {
                                // no usable uri, save the bitmap to a local file
                                SmartLocalImage smartLocalImage = new SmartLocalImage(mSmartActivity, null, null);
                                imagePath = smartLocalImage.saveBitmapToImagesJPG(bitmap, true);
                            }

                            // imagePath travels as the comment screen's fileUri and is parsed with
                            // Uri.parse there in displayRetrievedImage.
                            PGCommentFragment fragment = PGCommentFragment.newInstance(mMboId, mConfigJsonStr, mUploadUrl, imagePath, mClassificationId);
                            ModuleUtilities.replaceFragment(mSmartActivity, R.id.module_layout, fragment, true);
                        } else {
                            DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
                        }
                    }
                });
    }
}
