/*
 * Base class for the app's module screens. When attached it takes the host activity's toolbar,
 * bottom navigation and analytics flag into shared fields. When created it reads its view name
 * from the arguments. On each start it registers itself as the current module fragment and
 * refreshes the up/flyout icon, and on each resume it hands analytics logging to the subclass. The
 * helper methods read the fields that onAttach sets, so they only act after the fragment is
 * attached.
 */
package com.lormeno.mobileapp.modules;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.ActivityBase;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.launchedmodules.LaunchedModules;
import com.lormeno.mobileapp.components.ui_widgets.SmartBottomNavView;
import com.lormeno.mobileapp.components.ui_widgets.SmartToolbar;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.preferences.ModuleConfigJsonPrefs;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;

public abstract class FragmentBase extends Fragment {
	/**
	 * Stays null when the host is only an ActivityBase, which turns off the onStart registration,
	 * container resizing and setBlockBack for that fragment.
	 */
	protected SmartModuleActivity mSmartActivity;
	protected SmartToolbar mSmartToolbar;
	protected SmartBottomNavView mSmartBottomNav;
	/**
	 * Null or empty marks the fragment as its module's root.
	 */
	protected String mViewName;

	/**
	 * Set only for a SmartModuleActivity host, otherwise it keeps its default false.
	 */
	protected boolean mTrackAnalytics;
	protected ModuleConfigJsonPrefs mModuleConfigJsonPrefs;
	/**
	 * Changed only through setBlockBack, and only when an action bar is present.
	 */
	protected boolean mBlockBack = false; // default

	/**
	 * Example: arguments with no "key_view_name" leave mViewName null, so this returns true, and
	 * an empty string gives true as well.
	 */
	public boolean isModuleRootFragment() {
		if (TextUtils.isEmpty(mViewName)) {
			return true;
		} else {
			return false;
		}
	}

	//=================================================================================
	// FRAGMENT LIFECYCLE
	//=================================================================================
	@Override
	public void onAttach (Context context) {
		DebugLog.method(7);
		super.onAttach(context);

		// The SmartModuleActivity branch fills the activity reference and the analytics flag too,
		// while the ActivityBase branch fills only the toolbar and bottom nav.
		if(context instanceof SmartModuleActivity){
			mSmartActivity = (SmartModuleActivity)context;
			mSmartToolbar = mSmartActivity.getSmartToolbar();
			mSmartBottomNav = mSmartActivity.getSmartBottomNav();
			mTrackAnalytics = mSmartActivity.isUsingAnalytics();
		} else if(context instanceof ActivityBase){
			ActivityBase activity = (ActivityBase)context;
			mSmartToolbar = activity.getSmartToolbar();
			mSmartBottomNav = activity.getSmartBottomNav();
		}

		// Loaded for any context, whichever branch above ran.
		mModuleConfigJsonPrefs = ModuleConfigJsonPrefs.getInstance(context);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		DebugLog.method(5, savedInstanceState);
		super.onCreate(savedInstanceState);
		// get any arguments
		Bundle bundle = getArguments();
		// A missing arguments bundle or a missing key both give null, which isModuleRootFragment
		// reads as a root fragment.
		mViewName = bundle != null ? bundle.getString("key_view_name") : null;
		
		DebugLog.method(6);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		DebugLog.method(7, inflater, container, savedInstanceState);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onStart() {
		DebugLog.method(7);
		super.onStart();

		if (mSmartActivity != null) {
			// Runs on every start, so a fragment shown again becomes the current one again.
			LaunchedModules.getInstance().setCurrentModuleFragment(this); // track the current fragment in use on the view stack

			if (mSmartToolbar != null && mSmartToolbar.getUpIconWrapper() != null) {
				mSmartToolbar.getUpIconWrapper().showFlyoutOrBackIcon(this);
			}

			if (mSmartActivity.getFlyoutMenu() != null) {
				mSmartActivity.getFlyoutMenu().syncState(); //for flyout nav drawer
			}
		}
	}

	@Override
	public void onResume() {
		DebugLog.method(7);
		super.onResume();
		
		// Called on every resume, not just the first, and subclasses can consult mTrackAnalytics.
		logAnalytics();
	}

	@Override
	public void onPause() {
		DebugLog.method(7);
		super.onPause();
	}

	@Override
	public void onStop(){
		DebugLog.method(7);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		DebugLog.method(7);
		super.onDestroy();
	}

	/**
	 * shouldDisplay goes only to the toolbar, the bottom nav decides on its own, and the container
	 * is resized last, after both bars have changed.
	 */
	protected void setToolbarBottomNavViewVisibility(String shouldDisplay) {
		DebugLog.method(7);

		if (mSmartToolbar != null) {
			mSmartToolbar.showOrHide(mSmartActivity, shouldDisplay);
		}

		if (mSmartBottomNav != null) {
			mSmartBottomNav.showOrHide();
		}
		configureModuleContainerSize();
	}

	/**
	 * Returns true only with a SmartModuleActivity host whose layout holds R.id.module_container,
	 * and then replaces that view's layout params with fixed USABLE_WIDTH by USABLE_HEIGHT params.
	 */
	protected boolean configureModuleContainerSize() {
		DebugLog.method(7);
		boolean sizeConfigured = false;

		if (mSmartActivity != null) {
			View moduleContainer = mSmartActivity.findViewById(R.id.module_container);

			if (moduleContainer != null) {
				FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(AppConstants.USABLE_WIDTH, AppConstants.USABLE_HEIGHT);

				moduleContainer.setLayoutParams(frameLayoutParams);
				sizeConfigured = true;
			}
		}

		return sizeConfigured;
	}

	/*
		When set true, the ActionBar does not display the up/home button.
	 */
	public void setBlockBack (boolean blockBack) {
		DebugLog.method(7);

		// If there is no action bar, or the check fails, the call changes nothing, not even
		// mBlockBack.
		if (mSmartActivity instanceof ActivityBase) {
			final ActionBar actionBar = mSmartActivity.getSupportActionBar();

			if (actionBar != null) {
				actionBar.setDisplayHomeAsUpEnabled(!blockBack); // note the inverse
				mBlockBack = blockBack;
			}
		}
	}

	/**
	 * Needs a SmartModuleActivity host and an R.id.module_layout view, since both are used without
	 * null checks.
	 */
	public void setBackground() {
		DebugLog.method(5);

		// The color is applied first, so it stays visible when there is no background resource.
		int backgroundColor = SmartApplication.getBackgroundColor();

		// SET BACKGROUND OF MODULE, NOT THE ROOT CONTAINER
		mSmartActivity.findViewById(R.id.module_layout).setBackgroundColor(backgroundColor);

		int backgroundResId = SmartApplication.getBackgroundResId();
		
		// Cached in a static field shared by every fragment, so it is resized once and then reused
		// until something clears the field.
		if (SmartApplication.sBackgroundDrawable == null) {
			SmartApplication.sBackgroundDrawable = ImageUtils.resizeImage(getActivity(), backgroundResId);
		}
		
		// A positive id replaces the color just set with the cached drawable.
		if (backgroundResId > 0) {
			mSmartActivity.findViewById(R.id.module_layout).setBackgroundDrawable(SmartApplication.sBackgroundDrawable);
		}

		DebugLog.method(6);
	}

	/**
	 * Subclasses must implement this, and onResume calls it each time.
	 */
	protected abstract void logAnalytics();
}
