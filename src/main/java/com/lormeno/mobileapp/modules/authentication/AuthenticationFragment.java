/*
 * Shows a login screen and sends the entered credentials through
 * AuthenticationManager.startAuthenticationService. newInstance stores the mboId and auth URL as
 * arguments, and onCreate reads them back. If getConfigJsonViewData finds no input-view config,
 * onCreateView inflates a fixed layout whose button calls uploadData. Otherwise the superclass
 * builds a configured form, and its btn_udfsubmit click arrives in onButtonClick. uploadFinished
 * passes a non-null response and the last submit view to the static sAuthSuccessListener, so
 * setAuthSuccessListener must have been called before a response arrives.
 */
package com.lormeno.mobileapp.modules.authentication;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.authentication.AuthenticationListener;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.components.ui_widgets.SmartWidgetBase;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.config_json.ConfigJsonViewsData;
import com.lormeno.mobileapp.fragments.SmartInputViewFragment;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import org.json.JSONObject;

public class AuthenticationFragment extends SmartInputViewFragment {
	private static final String KEY_AUTH_URL = "auth_url";
	/**
	 * These keys are used only on the fixed-layout path; the configured form re-keys its values
	 * using authOptionsData.fieldKeys.
	 */
	private static final String USERNAME = "UserName";
	private static final String PASSWORD = "password";
	
	private EditText 				mUsername;
	private EditText 				mPassword;
	private String 					mAuthUrl;
	/**
	 * Holds the view that started the latest submit so uploadFinished can hand it to the listener;
	 * both submit paths disable it before sending.
	 */
	private View 					mSubmitButton;

	/**
	 * Static, so a single listener is shared by every instance, including
	 * OAuthAuthenticationFragment; AuthenticationModule.onCreate installs it.
	 */
	protected static AuthenticationListener sAuthSuccessListener;

	public static void setAuthSuccessListener(AuthenticationListener listener) {
		sAuthSuccessListener = listener;
	}

	/**
	 * Fragments are recreated through this no-arg constructor, which is why values travel in the
	 * arguments Bundle set by newInstance.
	 */
	public AuthenticationFragment() {}

	public static AuthenticationFragment newInstance(String mboId, String authUrl) {
		Bundle args = new Bundle();
		args.putString("key_mboId", mboId);
		args.putString(KEY_AUTH_URL, authUrl);
		AuthenticationFragment fragment = new AuthenticationFragment();
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Without arguments, mSelectedMboId and mAuthUrl stay unset.
		if (args != null) {
			mSelectedMboId = args.getString("key_mboId");
			mAuthUrl = args.getString(KEY_AUTH_URL);
		}
	}
	
	@Override
	protected void getConfigJsonViewData() {
		DebugLog.method(7, mConfigJsonData);
		// Any null link leaves mViewConfigData as it was; if it stays null, onCreateView takes the
		// fixed-layout path.
		if(mConfigJsonData != null) {
			if(mConfigJsonData.views != null) {
				if(mConfigJsonData.views.mInputViewConfigData != null) {
					mViewConfigData = mConfigJsonData.views.mInputViewConfigData;
				}
			}
		}
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.method(5, mConfigJsonData);
		View view = null;
		if (mViewConfigData == null) {
			view = inflater.inflate(R.layout.authentication_layout, null);
				if (view != null) {
					// The splash background is applied only when a positive resource id is
					// configured.
					if(SmartApplication.getSplashScreenResId() > 0) {
						view.setBackgroundResource(SmartApplication.getSplashScreenResId());
					}

					DebugLog.d(view);
					Button submit = (Button) view.findViewById(R.id.buttonAuthenticationSubmit);
					mSubmitButton = submit;
					mUsername = (EditText) view.findViewById(R.id.authenticationUserName);
					mPassword = (EditText) view.findViewById(R.id.authenticationPassword);
	
					submit.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The button is disabled before sending so a second tap can't start a
							// second request.
							submit.setEnabled(false);
							uploadData(null);
						}
					});

			}
		} else {
			// Configured path: this marks the activity as UDF and registers this fragment for
			// flex-button menu items before the form is built.
			mSmartActivity.setIsUDF(true);
			FlexButtonHandler.setOnMenuItemListener(this);
			view = super.onCreateView(inflater, container, savedInstanceState);
		}		
		DebugLog.method(6, view);
		return view;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Hides the toolbar and bottom nav while the login screen is visible, but only the ones
		// the app config shows; onStop restores them.
		if(mSmartToolbar != null && mSmartToolbar.isShownInAppConfig()) {
			mSmartToolbar.hide();
		}
		
		if(mSmartBottomNav != null && mSmartBottomNav.isShownInAppConfig()) {
			mSmartBottomNav.hide();
		}
		configureModuleContainerSize();
	}
	
	@Override
	public void onStop() {
		if(mSmartToolbar != null && mSmartToolbar.isShownInAppConfig()) {
			mSmartToolbar.showOrHide(mSmartActivity, mModuleConfigData.id);
		}
		
		if(mSmartBottomNav != null && mSmartBottomNav.isShownInAppConfig()) {
			mSmartBottomNav.showOrHide();
		}
		// Container size is recomputed after the visibility change and before super.onStop.
		configureModuleContainerSize();
		super.onStop();
	}
	
	@Override
	public boolean onButtonClick(ComponentConstants.ComponentType type, View view) {
		DebugLog.method(7, type, view);
		if(ComponentConstants.ComponentType.btn_udfsubmit.equals(type)) {
			mSubmitButton = view;
			// If required fields are missing, only a toast is shown and the button stays enabled.
			if(mDetailViewLayout.requiredFieldsReady()) {
				view.setEnabled(false);
				ContentValues data = mDetailViewLayout.getContentValues();
				// The form's "Username" and "Password" values are re-keyed to the names in
				// authOptionsData.fieldKeys, so authOptionsData must be non-null here.
				String username = data.getAsString("Username");
				String userPassword = data.getAsString("Password");
				DebugLog.d("username=" + username);
				ContentValues cv = new ContentValues();
				cv.put(mConfigJsonData.authOptionsData.fieldKeys.username, username);
				cv.put(mConfigJsonData.authOptionsData.fieldKeys.password, userPassword);
				AuthenticationManager.startAuthenticationService(mSmartActivity, mConfigJsonData, 
						mAuthUrl, cv, mSelectedMboId);
			}
			else {
				Toast.makeText(mSmartActivity, R.string.missing_required_fields, Toast.LENGTH_SHORT).show();
			}			
		}
		// Always returns false, whatever the button type.
		return false;
	}
	
	@Override
	public void uploadData(String URI) {
		DebugLog.method(7, URI);
		ContentValues cv = new ContentValues();
		// An absent field or text simply leaves that key out of cv.
		if (mUsername != null && mUsername.getText() != null)
			cv.put(USERNAME, mUsername.getText().toString());
		if (mPassword != null && mPassword.getText() != null)
			cv.put(PASSWORD, mPassword.getText().toString());
		
		AuthenticationManager.startAuthenticationService(mSmartActivity, mConfigJsonData, 
				mAuthUrl, cv, mSelectedMboId);
	}
	
	@Override
	protected void uploadFinished(JSONObject data) {
		DebugLog.method(7, data);
		// A null response is ignored and the listener is not called.
		if(data != null) {
			sAuthSuccessListener.onAuthenticationResponse(data, mSubmitButton);
		}
	}
}
