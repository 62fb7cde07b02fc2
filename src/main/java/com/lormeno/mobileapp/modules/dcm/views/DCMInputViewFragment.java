/*
 * Input form version of the detail fragment, used either to edit or create a row (the guid is
 * optional) or to save a captured composite image. A static field carries the bitmap from
 * newInstance to onCreate, and onResume puts it into the view tagged compositeImage. The save
 * button and menu first request storage write permission. processContentSave then checks required
 * fields, writes the bitmap as a JPG when permission was granted, and passes the values to the
 * host's onDCMSaveClick.
 */
package com.lormeno.mobileapp.modules.dcm.views;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.SmartLocalImage;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.tbruyelle.rxpermissions.RxPermissions;

import rx.Subscriber;

public class DCMInputViewFragment extends DCMDetailViewFragment {
	/**
	 * Column key under which the saved image path is added to the values.
	 */
	private static final String KEY_COMPOSITE_IMAGE = "compositeImage";

	/**
	 * File name prefix given to SmartLocalImage for saved composite images.
	 */
	private final String JPG_FILE_PREFIX = "ar_";

	private Bitmap mCompositeImage;
	// Kept outside the arguments so the bitmap is not written into saved state.
	private static Bitmap sCompositeImage = null;

	/**
	 * Passed on to onDCMSaveClick. It is 0 for instances from the guid factory, since getInt
	 * returns 0 for a missing key.
	 */
	private int mBackStackCount;

	/**
	 * A null guid is left out of the arguments, so prepareContentValues starts the form empty as a
	 * new entry. The static bitmap is cleared so an earlier capture is not shown.
	 */
	public static DCMInputViewFragment newInstance(String mboId, String viewId, String guid, String classificationId) {
		DCMInputViewFragment fragment = new DCMInputViewFragment();
		Bundle args = new Bundle();
		args.putString("key_mboId", mboId);
		args.putString("key_view_name", viewId);
		if(guid != null)
			args.putString("key_guid", guid);
		args.putString("key_classificationId", classificationId);
		sCompositeImage = null;
		fragment.setArguments(args);

		return fragment;
	}

	/**
	 * No guid is stored, so the form starts empty. The bitmap waits in the static field until the
	 * next created instance's onCreate copies it, so each call must be followed by that instance's
	 * creation before another factory call.
	 */
	public static DCMInputViewFragment newInstance(String mboId, String viewId, Bitmap compositeImage, int backstackCount) {
		DCMInputViewFragment fragment = new DCMInputViewFragment();
		Bundle args = new Bundle();
		args.putString("key_mboId", mboId);
		args.putString("key_view_name", viewId);
		sCompositeImage = compositeImage;
		args.putInt("key_backstack_count", backstackCount);

		fragment.setArguments(args);

		return fragment;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		FlexButtonHandler.setOnMenuItemListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		// Both factories set arguments, so the static bitmap is always copied into the instance
		// here.
		if(args != null) {
			mCompositeImage = sCompositeImage;
			mBackStackCount = args.getInt("key_backstack_count");
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// super.onResume has already built mDetailViewLayout, so the tagged view can be searched
		// in it.
		if(mCompositeImage != null) {
			//Set passed-in captured image
			final String IMAGE_TAG = "compositeImage";

			View imageViewComposite = mDetailViewLayout.getView().findViewWithTag(IMAGE_TAG);
			// Only views implementing ViewInterface receive the bitmap; a missing tag is silently
			// skipped.
			if(imageViewComposite != null && imageViewComposite instanceof ViewInterface) {
				((ViewInterface)imageViewComposite).setImageBitmap(mCompositeImage);
			}

		}
	}

	@Override
	protected void getConfigJsonViewData() {
		mViewConfigData = mConfigJsonData.views.mInputViewConfigData;
	}

	@Override
	protected void initializeHeaderFooter() {
		// Instead of filling the header and footer, the input view animates them out.
		if(mHeaderFooter!=null) {
			mHeaderFooter.animateHeaderFooterExit(mSmartActivity);
		}
	}

	@Override
	public void prepareContentValues(String mboId, String dataTableGuid, boolean getMarkedOnly) {
		// A null guid means a new entry with no loaded values. Otherwise the row is loaded with
		// the marked-only filter always off, whatever getMarkedOnly says.
		if (dataTableGuid == null) {
			mDetailViewContentValues = null;
		} else {
			super.prepareContentValues(mboId, dataTableGuid, false);
		}

		if(mCompositeImage != null) {
		}
	}

	private void closeKeyboard() {
		try {
			InputMethodManager inputManager = (InputMethodManager) mSmartActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// Any failure here, such as the fragment having no view, is logged and ignored.
			inputManager.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		} catch(Exception ex) {
			DebugLog.ex(ex);
		}
	}

	@Override
	public boolean onButtonClick(ComponentConstants.ComponentType componentType, View view) {
		boolean result = false;

		closeKeyboard();

		switch(componentType) {
			case btn_save:
				// The save waits for the permission result. processContentSave runs in onNext
				// whether or not permission is granted; the flag only decides whether the image is
				// written. true is returned before the save finishes.
				RxPermissions.getInstance(mSmartActivity)
						.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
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
								if(!granted) {
									DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
								}
								processContentSave(granted);
							}
						});
				result = true;
				break;

			case btn_reset:
				DebugLog.d("onButtonClick: clear values");
				mDetailViewLayout.resetContentValues();
				result = true;
				break;
		}

		if(ComponentConstants.ComponentType.btn_reset.equals(componentType)) {
			DebugLog.d("onButtonClick: clear values");
			// clear existing values
			mDetailViewLayout.resetContentValues();
		}

		// false for component types other than save and reset.
		return result;
	}

	@Override
	public boolean onMenuItemClick(int id) {
		closeKeyboard();

		boolean result = false;

		switch(id) {
			// Same permission-then-save flow as the save button.
			case R.id.options_menu_item_save:
				RxPermissions.getInstance(mSmartActivity)
						.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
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
								if(!granted) {
									DebugLog.d(mSmartActivity.getString(R.string.Permission_not_granted));
								}
								processContentSave(granted);
							}
						});
				result = true;
				break;

			case R.id.options_menu_item_list_reset:
				DebugLog.d("onMenuItemClick: clear values");
				// clear existing values
				mDetailViewLayout.resetContentValues();
				result = true;
				break;
		}

		return result;
	}

	/**
	 * Returns true only when all required fields are filled and the values were handed to the
	 * host; otherwise a toast is shown and nothing is saved.
	 */
	private boolean processContentSave(boolean permissionGranted) {
		boolean result = false;

		// see if all required fields are filled
		if(mDetailViewLayout.requiredFieldsReady()) {
			ContentValues inputValues = mDetailViewLayout.getContentValues();

			DebugLog.d("onMenuItemClick:", "inputValues=" + inputValues.toString(), "guid=" + mSelectedItemGuid);

			// attach image if we have arg bitmap
			if(mCompositeImage != null && permissionGranted) {
				SmartLocalImage smartMedia = new SmartLocalImage(mSmartActivity, mModuleConfigData.displayName, JPG_FILE_PREFIX);
				String imagePath = smartMedia.saveBitmapToImagesJPG(mCompositeImage, true);
				if(imagePath != null) {
					// add the 'compositeImage' database key
					inputValues.put(KEY_COMPOSITE_IMAGE, imagePath);
				}
			}

			// Passes the back stack count received at creation, or 0 for edit and create
			// instances.
			mDetailClickListener.onDCMSaveClick(mSelectedItemGuid, inputValues, mBackStackCount);
			result = true;
		} else {
			// missing required fields, let the user know
			Toast.makeText(mSmartActivity, R.string.missing_required_fields, Toast.LENGTH_SHORT).show();
		}

		return result;
	}

}
