/*
 * Shows a list filtered by a classification id chosen from a classes menu. The menu is built
 * lazily on the first refresh, which also picks the starting classification. Tapping a menu button
 * changes the classification and refreshes the list, while other component views go to the shared
 * button click handler.
 */
package com.lormeno.mobileapp.modules.lists.classesmenu;

import android.os.Bundle;
import android.view.View;

import com.lormeno.mobileapp.components.SmartClassesMenu;
import com.lormeno.mobileapp.fragments.SmartArrayListFragment;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class ClassesListFragment extends SmartArrayListFragment {
	private SmartClassesMenu mSmartClassesMenu = null;
	private ViewInterface mComponent = null;
	public static ClassesListFragment newInstance( String mboId, String url, String classificationId ) {
		ClassesListFragment classesListFragment = new ClassesListFragment();
		if(DebugLog.isInDebugMode())		DebugLog.d( "newInstance: mboId=", mboId, "url=", url, "classificationId=", classificationId );
		

		Bundle args = new Bundle();
		args.putString( "key_mboId", mboId );
		args.putString( "key_contentUrl", url );
		args.putString( "key_classificationId", classificationId );
		
		classesListFragment.setArguments( args );
		
		return classesListFragment;
	}
	@Override
	public void onActivityCreated( Bundle savedInstanceState ) {
		super.onActivityCreated( savedInstanceState );
		mHeaderFooter.set( "listView", null );
	}

	/**
	 * With no classification id given, the menu's initial button is selected and its
	 * classificationId metadata is adopted; otherwise the button matching the given id is
	 * selected. mComponent keeps the selected button so that a later tap can deselect it.
	 */
	private void configureClassesMenu() {
		mSmartClassesMenu = new SmartClassesMenu(mSmartActivity, mConfigJsonData, mMboId, mConfigJsonData.generalData.mRootNodeId, this);
		mSmartClassesMenu.buildClassesMenuView();
		if(!AppUtility.isValidString(mClassificationId)){
			mComponent = mSmartClassesMenu.setInitialSelectedButton();
			if(mComponent != null){
				mClassificationId = mComponent.getMetaData("classificationId");
			}
		} else {
			mComponent = mSmartClassesMenu.setInitialSelectedButton( mClassificationId );
		}

	}
	@Override
	protected void refreshListFragment() {
		// Building the menu before the base refresh means the first load already uses the chosen
		// classification.
		if(mSmartClassesMenu == null){
			configureClassesMenu();
		}
		super.refreshListFragment();
	}
	@Override
	public void onClick( View view ) {
		if( view instanceof ViewInterface ) {
			ViewInterface componentView = (ViewInterface) view;
			if("classesMenu".equals(componentView.getDataType())) {
				if(mComponent != null)
					mComponent.setButtonSelected( false );
				mClassificationId = componentView.getMetaData("classificationId");
				componentView.setButtonSelected( true );
				mComponent = componentView;
				refreshListFragment();
				scrollToTop();
			} else {
				boolean isModuleRoot = true;
				mButtonClickHandler.processClick( componentView, null, null, isModuleRoot );
			}
		}
		// The base handler runs for every click, after the menu or click-handler branch.
		super.onClick(view);
	}
}
