/*
 * Starts image capture or selection for a SmartModuleActivity and passes the result on to a
 * listener. start maps a request code to the smart camera, the system camera, a gallery chooser,
 * or a choice dialog whose pick goes back through the activity's retrieveImage. The system camera
 * path first inserts a MediaStore entry and stores its Uri in ImageManager.sOutputFileUri, which
 * is shared with ImageManager. That entry is deleted again if the camera permission is refused or
 * errors. ImageManager.processActivityResult later calls imageRetrieved to hand the result Intent
 * to the listener.
 */
package com.lormeno.mobileapp.utilities.imagemanager;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

public class ImageRetriever {

	/**
	 * These codes double as startActivityForResult request codes and are matched again in
	 * ImageManager.processActivityResult; IMAGE_REQUEST_UNKNOWN only marks a dialog choice with no
	 * mapping.
	 */
	public static final int IMAGE_REQUEST_UNKNOWN = -1;
	public static final int IMAGE_REQUEST_OPEN_PG_CAMERA = 0;
	public static final int IMAGE_REQUEST_OPEN_CAMERA = 1;
	public static final int IMAGE_REQUEST_OPEN_GALLERY = 2;
	public static final int IMAGE_REQUEST_OPEN_SMART_CAMERA = 3;
	public static final int IMAGE_REQUEST_USER_SELECT = 4;

	public static final String IMAGE_ROOT_FOLDER = "image/*";
	/**
	 * The KEY_IMAGE_DATA is use in the IMAGE_REQUEST_OPEN_GALLERY case. This is used to
	 * store the image data in the data parameter in onActivityResult()
	 */
	public static final String KEY_IMAGE_DATA = "data";

	private SmartModuleActivity mSmartModuleActivity;
	private OnImageRetrieve mImageListener;
	private String mMboId;

	public ImageRetriever(SmartModuleActivity smartModuleActivity, OnImageRetrieve imageListener,
	                      String mboId) {
		mSmartModuleActivity = smartModuleActivity;
		mImageListener = imageListener;
		mMboId = mboId;
	}

	/**
	 * Codes 0 and 1 both open the system camera, and any unlisted code does nothing.
	 */
	public void start(int imageRequestType) {

		switch (imageRequestType) {

			case IMAGE_REQUEST_OPEN_SMART_CAMERA:
				openSmartCamera();
				break;

			case IMAGE_REQUEST_OPEN_CAMERA:
			case IMAGE_REQUEST_OPEN_PG_CAMERA:
				openPGCameraApp();
				break;

			case IMAGE_REQUEST_OPEN_GALLERY:
				openGallery();
				break;

			case IMAGE_REQUEST_USER_SELECT:
				showSelectAlertDlg();
				break;
			default:
				break;
		}

	}

	private void openPGCameraApp() {

		String fileName = ImageUtils.getUniqueFileName(mMboId);
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.TITLE, fileName);
		values.put(MediaStore.Images.Media.DESCRIPTION, "Image " + fileName + "was capture by camera");
		// The MediaStore row exists before the permission answer is known, so both failure
		// branches below must remove it through deleteOutputEntry.
		final Uri outputUri = mSmartModuleActivity.getContentResolver().insert(
			MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		ImageManager.sOutputFileUri = outputUri;
		RxPermissions.getInstance(mSmartModuleActivity).request(Manifest.permission.CAMERA).subscribe(
			new Subscriber<Boolean>() {
				@Override
				public void onError(Throwable e) {
					DebugLog.d(mSmartModuleActivity.getString(R.string.Permission_error));
					deleteOutputEntry(outputUri);
				}

				@Override
				public void onCompleted() {

				}

				@Override
				public void onNext(Boolean granted) {
					if (granted) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						// Reads the shared static field rather than outputUri, so it sends
						// whatever Uri that field holds when the permission result arrives.
						intent.putExtra(MediaStore.EXTRA_OUTPUT, ImageManager.sOutputFileUri);
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						// The result always comes back under IMAGE_REQUEST_OPEN_CAMERA, even for a
						// PG camera request; processActivityResult handles both codes the same
						// way.
						mSmartModuleActivity.startActivityForResult(intent, IMAGE_REQUEST_OPEN_CAMERA);
					} else {
						DebugLog.d(mSmartModuleActivity.getString(R.string.Permission_not_granted));
						deleteOutputEntry(outputUri);
					}
				}
			});
		System.gc();

	}

	private void deleteOutputEntry(Uri uri) {
		if (uri != null) {
			mSmartModuleActivity.getContentResolver().delete(uri, null, null);
			// Clears the shared field only while it still points at this entry, so a Uri set by a
			// later request is kept.
			if (uri.equals(ImageManager.sOutputFileUri)) {
				ImageManager.sOutputFileUri = null;
			}
		}
	}

	private void openGallery() {
		Intent galleryIntent = new Intent();

		galleryIntent.setType(IMAGE_ROOT_FOLDER);
		galleryIntent.setAction(Intent.ACTION_PICK);

		String selectPhotoTitle = mSmartModuleActivity.getString(R.string.Select_image_dialog_title);

		mSmartModuleActivity.startActivityForResult(Intent.createChooser(galleryIntent, selectPhotoTitle),
		                                            IMAGE_REQUEST_OPEN_GALLERY);

	}

	private void showSelectAlertDlg() {
		DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				DebugLog.d("which=" + which);

				// Item 0 of R.array.import_photo maps to the smart camera and item 1 to the
				// gallery; any other index leaves the code unknown and only dismisses.
				int reType = IMAGE_REQUEST_UNKNOWN;
				switch (which) {

					case 0:
						reType = IMAGE_REQUEST_OPEN_SMART_CAMERA;
						break;

					case 1:
						reType = IMAGE_REQUEST_OPEN_GALLERY;
						break;

					default:
						break;
				}


				if (IMAGE_REQUEST_UNKNOWN != reType) {
					mSmartModuleActivity.retrieveImage(reType, mImageListener, mMboId);
				}

				dialog.dismiss();
			}
		};

		AlertDialog.Builder b = new AlertDialog.Builder(mSmartModuleActivity);
		String[] types = mSmartModuleActivity.getResources().getStringArray(R.array.import_photo);

		b.setItems(types, onClickListener);
		AlertDialog dialog = b.create();
		dialog.show();

	}

	public void imageRetrieved(Intent data) {
		if (mImageListener != null) {
			mImageListener.onImageRetrieved(data);
		}
	}

	private void openSmartCamera() {
		DebugLog.d();
		// Uses the smart camera code so that processActivityResult reads the returned file path
		// extra into ImageManager.sOutputFileUri and passes a null Intent on.
		mSmartModuleActivity.launchSmartCameraActivity(IMAGE_REQUEST_OPEN_SMART_CAMERA);
		System.gc();

	}
}
