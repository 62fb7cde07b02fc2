/*
 * Turns a captured or chosen photo into a file path handed back to the calling activity.
 * onCreateView attaches listeners held by OverlayViewFragment to the capture and gallery buttons,
 * and the base class later passes the picture to processRetrievedBitmap. That method asks for
 * storage write permission and then saves the bitmap as a JPG, while onActivityResult instead
 * copies an image from the returned Uri. Both routes end in setResultFinish, which sets the
 * activity result and finishes the activity.
 */
package com.lormeno.mobileapp.fragments;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartLocalImage;
import com.lormeno.mobileapp.modules.dcm.views.augmentedreality.OverlayViewFragment;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

/**
 * SMART camera fragment for capturing and saving photos
 */
public class SmartCameraFragment extends OverlayViewFragment {
	
	private static final boolean APP_PRIVATE_PHOTO = true;
	
	/**
	 * Creates a new {@link com.lormeno.mobileapp.fragments.SmartCameraFragment} instance.
	 *
	 * @return SmartCameraFragment object initialized and ready
	 */
	public static SmartCameraFragment newInstance() {
		return new SmartCameraFragment();
	}
	
	/**
	 * Inflates the camera overlay view and assigns the capture and gallery buttons.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.layout_camera_overlay_view, null); 
		
		if(null != rootView){
			mCameraFlashView = rootView.findViewById(R.id.camera_shutter);
			mCameraViewLayout = (RelativeLayout) rootView.findViewById(R.id.smart_camera_preview);
			mBtnCapture = (ImageView) rootView.findViewById(R.id.smart_camera_button_capture);
			// The capture and gallery click handlers are fields of the base class; this fragment
			// only attaches them.
			mBtnCapture.setOnClickListener(mCaptureClick);
			mBtnGallery = (ImageView) rootView.findViewById(R.id.smart_camera_button_gallery);
			mBtnGallery.setOnClickListener(mGalleryClick);
		}
		
		return rootView;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		DebugLog.d();
		// The Up button acts like Back, other items go to the navigation handler, and super is
		// called in both cases.
		if (android.R.id.home == item.getItemId()) {
			mSmartActivity.onBackPressed();
		} else {
			handleNavButtonClick(item);
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Duplicates the returned image and finishes with its file path
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Any result code other than RESULT_OK leaves the activity open, with no result set here.
		if(Activity.RESULT_OK == resultCode){ 
			String filePath = new SmartLocalImage(mSmartActivity, null, null).duplicateImageByUrl(data.getData());
			setResultFinish(filePath);
		}
	}
	
	/**
	 * From base class processing of Bitmap retrieved (from camera or from gallery)
	 */
	@Override
	protected void processRetrievedBitmap(final Bitmap cameraBitmap, 
			final Uri galleryImageUri){

		// True when no gallery Uri came with the bitmap. For example, a null Uri, or one whose
		// text fails the validity check, gives true, and the flag is passed on to the JPG save.
		boolean appPrivateImagesRequired = 
				(   (null == galleryImageUri)
				 || 
					(!AppUtility.isValidString(galleryImageUri.toString())));
		
		final SmartLocalImage localImage = new SmartLocalImage(mSmartActivity, null, null);
		RxPermissions rxPermissions = RxPermissions.getInstance(mSmartActivity);
		// Saving waits for the permission answer. onError only logs, so on that path no result is
		// set and the activity is not finished.
		rxPermissions.request("android.permission.WRITE_EXTERNAL_STORAGE")
		        .subscribe(new Subscriber<Boolean>() {
		            @Override
		            public void onCompleted() {

		            }

		            @Override
		            public void onError(Throwable e) {
		                DebugLog.d(mSmartActivity.getString(R.string.Permission_error));
		            }

		            @Override
		            public void onNext(Boolean aBoolean) {
		                if(aBoolean) {
		                	String filePath =  localImage.saveBitmapToImagesJPG(cameraBitmap, 
		        					appPrivateImagesRequired);
		        	        // If the save returns an empty path, setResultFinish is skipped and
		        	        // the activity stays open.
		        	        if(!TextUtils.isEmpty(filePath)){
		        				setResultFinish(filePath);
		        			}
		                } else {
		                	DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
		                	// A refused permission cancels and closes the activity without saving.
		                	mSmartActivity.setResult(Activity.RESULT_CANCELED);
		    				mSmartActivity.finish();
		                }
		            }
		        });
	}
	
	/**
	 * Completes this fragment, sets result and finishes activity
	 * @param filePath
	 */
	private void setResultFinish(String filePath){
		DebugLog.d("filePath=" + filePath);
		// A valid path travels back under key_smartcamera_filepath, and an invalid one becomes
		// RESULT_CANCELED. The activity finishes either way.
		if(AppUtility.isValidString(filePath)){
			Intent data = new Intent();
			data.putExtra("key_smartcamera_filepath",
					filePath);
			mSmartActivity.setResult(Activity.RESULT_OK, data);
		}else{
			mSmartActivity.setResult(Activity.RESULT_CANCELED);
		}
		mSmartActivity.finish();
	}
}
