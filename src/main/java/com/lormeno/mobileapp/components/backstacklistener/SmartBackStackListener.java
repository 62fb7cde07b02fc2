/*
 * Registers one listener on the activity's support fragment manager that hands the activity and a
 * stored fragment name to a ListenerAction on every back-stack change. Callers attach and detach
 * it with the add and remove methods, which share the one listener built in the constructor.
 */
package com.lormeno.mobileapp.components.backstacklistener;

import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.lormeno.mobileapp.activities.SmartModuleActivity;

public class SmartBackStackListener {
	
	//Tag that contains the fragment to be listened on.
	private String mFragmentName;
	
	//Action to be taken when this fragment is found.
	private ListenerAction mListenerAction;
	
	private SmartModuleActivity mActivity;
	
	private FragmentManager.OnBackStackChangedListener mListener;
	
	
	public SmartBackStackListener(SmartModuleActivity smartActivity, String fragmentName, ListenerAction listenerAction){
		mActivity = smartActivity;
		mFragmentName = fragmentName;
		mListenerAction = listenerAction;
		
		mListener = new FragmentManager.OnBackStackChangedListener(){

			@Override
			public void onBackStackChanged() {
				// Runs on any back-stack change, not only ones involving mFragmentName; the action
				// receives the name to decide for itself.
				mListenerAction.action(mActivity, mFragmentName);
			}
			
		};
		
	}
	
	public void addOnBackStackChangedListener(){
		if(mActivity != null && mListener != null){
			mActivity.getSupportFragmentManager().addOnBackStackChangedListener(mListener);
		}
	}
	
	/**
	 * Removes the same instance that was added, so the stored listener must not be replaced
	 * between add and remove.
	 */
	public void removeOnBackStackChangedListener(){
		if(mActivity != null && mListener != null){
			mActivity.getSupportFragmentManager().removeOnBackStackChangedListener(mListener);
		}
	}
}
