package com.lormeno.mobileapp.modules.views;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.modules.dcm.components.DCMHeaderFooter;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.ui.canvas.CanvasViewInterface;
import com.lormeno.mobileapp.ui.views.ViewInterface;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

public abstract class DetailViewFragmentBase extends ModuleViewBase implements View.OnClickListener, FlexButtonHandler.OnMenuItemListener
{
	//data for the layout
	protected DCMHeaderFooter mHeaderFooter;
	protected ConfigJsonGeneralViewData mViewConfigData;

	protected ContentValues mDetailViewContentValues;

	//detail view variables
	protected CanvasViewInterface mDetailViewLayout;
	protected RelativeLayout mDetailViewContainer;

	//boolean to indicate the module fragment needs the data reset
	//default is true, as any change to config data necessitates a load
	//value should be set to true by the event config change
	//value should be set to false by completion of the data load
	protected boolean mNeedsDataReset = true;
	protected boolean mIsDCM = false; //TODO: will be coming from the configject data

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "onCreate()", "savedInstanceState="+savedInstanceState, "---");
		}

		super.onCreate(savedInstanceState);
	} //==== end of onCreate method ====//

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "onCreateView()", inflater, container, savedInstanceState, "---");
		}

		View layoutReturn = null; //is layout instead of view

		mDetailViewContainer = (RelativeLayout)inflater.inflate(R.layout.layout_detail_view, null, false);

		//create the header/footer handler for this detail view
		mHeaderFooter = new DCMHeaderFooter(mSmartActivity, mSelectedMboId, mSelectedItemGuid, mModuleConfigJO, this);

		layoutReturn = mDetailViewContainer;

		//return the view to be added
		return layoutReturn;
	} //==== end of onCreateView method ====//


	/**
	 * attempt to get the necessary header footer info and add those pieces to the given detailview layout
	 */
	protected abstract void initializeHeaderFooter();

	protected abstract void getConfigJsonViewData();

	@Override
	public void onDestroyView()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "onDestroyView()", "---");
		}

		//set boolean to signal that the module fragment needs to do a data reset
		mNeedsDataReset = true;

		//TODO: make this work better
		//call animate view exit when navigating away from the fragment
		//likely need to only do this when fragment is exited based on user action and not config change
		if (null != mHeaderFooter)
		{
			mHeaderFooter.animateHeaderFooterExit(mSmartActivity);
		}

		super.onDestroyView();
	} //==== end of onDestroyView method ====//

	@Override
	public void onDestroy()
	{
		super.onDestroy();

		if (mHeaderFooter != null)
		{
			mHeaderFooter.hideAndRemoveViews();
		}
	}

	/**
	 * Checks whether mDetailViewLayout contains any of the configured sharable fields
	 * and updates the Share item in the action bar accordingly.
	 */
	protected void checkForSharableFields()
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "checkForSharableFields()", "---");
		}

		if (mSmartActivity != null && mDetailViewLayout != null && mConfigJsonData != null)
		{
			mSmartActivity.setShareableOnDetailView(mDetailViewLayout.containsShareableFields(mConfigJsonData.sharableFields));
			mSmartActivity.supportInvalidateOptionsMenu();
		}
	}

	@Override
	public void onClick(View view)
	{
		if (DebugLog.isInDebugMode())
		{
			DebugLog.v("+++", "onClick()", view, "---");
		}

		//view click was generated from something in the header/footer or the mDetailViewLayout
		//need to figure out which button field the user clicked and determine action
		if (view instanceof ViewInterface)
		{
			ViewInterface clickedView = (ViewInterface)view;

			List<View> layoutList = new ArrayList<>();
			if (mDetailViewLayout != null)
			{
				layoutList.add(mDetailViewLayout.getView());
			}

			//TODO: make sure it's referencing the right things
			CanvasViewInterface mHeaderViewLayout = mHeaderFooter.getHeaderViewLayout();
			CanvasViewInterface mFooterViewLayout = mHeaderFooter.getFooterViewLayout();

			if (mHeaderViewLayout != null)
			{
				layoutList.add(mHeaderViewLayout.getView());
			}

			if (mFooterViewLayout != null)
			{
				layoutList.add(mFooterViewLayout.getView());
			}

			//let the button click handler process the click
			mButtonClickHandler.processClick(clickedView, layoutList, mSelectedItemGuid, mIsDCM);
		}
	}
}
