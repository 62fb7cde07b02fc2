/*
 * Base fragment for plugin screens that keeps the container view id and JSON configuration in
 * static fields shared by every instance, so values read from one fragment's arguments apply to
 * all later ones. Static getBundle helpers build argument bundles, onCreate reads them back
 * through setDataFromBundle, and goToFragment replaces the content of the stored container. Toast,
 * dialog and keyboard helpers round it out.
 */
package com.tallatra.android.library.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.tallatra.android.library.utilities.debug.DebugLog;
import com.tallatra.android.library.utilities.ui.UiUtilities;

import org.json.JSONObject;

public abstract class BasePluginFragment extends Fragment {

	protected static int sContainerViewId;
	/**
	 * Holds the last configuration parsed in setDataFromBundle; a missing or unparsable string
	 * leaves the previous value in place.
	 */
	protected static JSONObject sJsonObject;
	
	protected static Bundle getBundle(int containerViewId) {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "getBundle()", containerViewId, "---");
		}

		Bundle bundle = new Bundle();
		bundle.putInt(UiConstants.CONTAINER_VIEW_ID, containerViewId);
		
		return bundle;
	}
	
	/**
	 * Uses the static container id, so the value is only meaningful after some fragment's
	 * arguments have set it; before that the field's default of 0 is stored.
	 */
	protected static Bundle getBundle() {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "getBundle()", "---");
		}

		Bundle bundle = new Bundle();
		DebugLog.d(sContainerViewId);
		bundle.putInt(UiConstants.CONTAINER_VIEW_ID, sContainerViewId);
		
		return bundle;
	}
	
	protected static Bundle getBundle(int containerViewId, JSONObject jsonObject) {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "getBundle()", containerViewId, jsonObject, "---");
		}

		Bundle bundle = getBundle(containerViewId);
		// A null object leaves the key out entirely, so setDataFromBundle keeps the previous
		// static configuration.
		if(jsonObject != null) {
			bundle.putString(UiConstants.JSON_CONFIG, jsonObject.toString());
		}
		
		return bundle;
	}
	
	protected void setDataFromBundle(Bundle bundle) {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "setDataFromBundle()", bundle, "---");
		}

		if(bundle != null) {
			// Falling back to the current static value keeps the container id when the bundle
			// lacks the key.
			sContainerViewId = bundle.getInt(UiConstants.CONTAINER_VIEW_ID, sContainerViewId);
			String jsonString = bundle.getString(UiConstants.JSON_CONFIG);
			if(DebugLog.isInDebugMode()) {
				DebugLog.d("sContainerViewId = " + sContainerViewId);
				DebugLog.d("sJsonString = " + jsonString);
			}
			if(!TextUtils.isEmpty(jsonString)) {
				try {
					sJsonObject = new JSONObject(jsonString);
				} catch (Exception e) {
					DebugLog.ex(e);
				}
			}
		}
	}
	
	protected boolean getInDebugMode() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Debug mode is set before the arguments are read, so the logging inside setDataFromBundle
		// follows this fragment's getInDebugMode.
		DebugLog.setInDebugMode(getInDebugMode());

		setDataFromBundle(getArguments());
		
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The action bar home button behaves like the back key and the event is consumed.
		if (android.R.id.home == item.getItemId()) {
			getActivity().onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	protected static void goToFragment(FragmentActivity activity, Fragment fragment, boolean addToBackStack) {
		UiUtilities.replaceFragment(activity, sContainerViewId, fragment, addToBackStack);
	}
	
	protected void makeToast(String message) {
		if(!TextUtils.isEmpty(message)) {
			Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
		}
	}

	protected void showError(String error) {
		if(!TextUtils.isEmpty(error)) {
			Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
		}
	}
	
	protected void showErrors(String[] errors) {
        StringBuilder errorList = new StringBuilder("The following errors occurred: ");
        // Each error gets a leading space after a prefix that already ends in one, so for errors a
        // and b the toast reads "The following errors occurred:  a b" with a double space.
        for(String error : errors) {
        	errorList.append(" ");
        	errorList.append(error);
        }
        makeToast(errorList.toString());
	}

    protected void showNetworkError(int titleResId, int messageResId, int iconResId, int buttonTextResId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(getString(titleResId)).setMessage(getString(messageResId)).setIcon(iconResId)
                .setNegativeButton(getString(buttonTextResId), new DialogInterface.OnClickListener() {
                    // The button only has to close the dialog, which AlertDialog does on click, so
                    // nothing else is needed here.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        builder.show();
    }
	
	protected void hideKeyboard(View view) {
	    // A null view is skipped, because its window token is needed to hide the keyboard.
	    if(view != null) {
            InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
