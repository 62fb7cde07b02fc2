/*
 * Shows one DCM data row in a canvas layout built from the module's view configuration, and
 * forwards delete and mark actions to the hosting FlexModule. onAttach links the host as click
 * listener, onCreate requests a data reset, and onCreateView picks the view config through
 * getConfigJsonViewData. onResume then sizes the view, loads the row with prepareContentValues,
 * sets the header and footer, and builds the layout once per reset. Subclasses change the screen
 * by overriding those three hooks, which onResume and onCreateView call in that order.
 */
package com.lormeno.mobileapp.modules.dcm.views;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.modules.dcm.FlexModule;
import com.lormeno.mobileapp.modules.dcm.components.FlexLocationsFilter;
import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexButtonHandler;
import com.lormeno.mobileapp.modules.views.DetailViewFragmentBase;
import com.lormeno.mobileapp.ui.canvas.CanvasViewFactory;
import com.lormeno.mobileapp.ui.views.ComponentConstants;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.ColorUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class DCMDetailViewFragment extends DetailViewFragmentBase {
	/**
	 * Set in onAttach only when the fragment in R.id.module_layout is a FlexModule; the cast
	 * requires that module to implement this interface.
	 */
	protected OnDCMDetailViewClickListener mDetailClickListener;

    /**
     * Pixel sizes computed by setViewDimensions and used when the canvas view is built.
     */
    protected int mUsableHeight;
    protected int mUsableWidth;

	/**
	 * Static, so one value is shared by all instances of this class and its subclasses; each
	 * attach sets it to false.
	 */
	protected static boolean sNeedsContentRefresh;

    /**
     * Values go in through setArguments, so the framework keeps them when it re-creates the
     * fragment.
     */
    public static DCMDetailViewFragment newInstance(String mboId, String guid, String classificationId) {
        DCMDetailViewFragment fragment = new DCMDetailViewFragment();
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_guid", guid);
        args.putString("key_classificationId", classificationId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

		sNeedsContentRefresh = false;

		// Registers this fragment as the menu item listener so option menu clicks reach
		// onMenuItemClick.
		FlexButtonHandler.setOnMenuItemListener(this);

		// The host fragment is looked up only while the activity is available; otherwise the
		// listener stays unset.
		if(mSmartActivity!=null) {
			Fragment frag = mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
			// The instanceof check skips hosts that are not a FlexModule, which also leaves the
			// listener unset.
			if(frag instanceof FlexModule) {
				FlexModule dcmFrag = (FlexModule)mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
				if (dcmFrag != null)
					mDetailClickListener = (OnDCMDetailViewClickListener) dcmFrag;
			}
		}
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Makes the first onResume load the data and build the layout.
        mNeedsDataReset = true;
        mIsDCM = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Without module configuration no view is created, and the fragment has no UI.
        if (mModuleConfigJO == null)
            return null;

        // get detail view mViewConfigData from mConfigJsonData
        getConfigJsonViewData();

        // The container starts empty; onResume adds the built layout to it.
        return mDetailViewContainer;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // setup view dimensions
        if (mViewConfigData != null)
            setViewDimensions();

        // get the initial content values
        if (mNeedsDataReset && mViewConfigData != null) {
            prepareContentValues(mSelectedMboId, mSelectedItemGuid, false);
            // Removes any earlier layout before the rebuilt one is added.
            mDetailViewContainer.removeAllViews();
            initializeHeaderFooter();

            DebugLog.d("height="+ AppConstants.USABLE_HEIGHT, "width="+AppConstants.USABLE_WIDTH);

	        // Built with the sizes from setViewDimensions and a background parsed from the theme's
	        // colorBg.
	        mDetailViewLayout = CanvasViewFactory.getView(mSmartActivity, mSelectedMboId, mViewConfigData,
                    mUsableWidth, mUsableHeight,
                    new ColorDrawable(ColorUtils.parseMCDColor(mViewConfigData.theme.colorBg)),
                    true);

	        // If the factory returns null, mNeedsDataReset stays true, so the next onResume tries
	        // again.
	        if(mDetailViewLayout!=null) {
		        mDetailViewContainer.addView(mDetailViewLayout.getView());
		        // Fills the layout with the row loaded by prepareContentValues just above.
		        mDetailViewLayout.setContentValues(mDetailViewContentValues, true);
		        mDetailViewLayout.setButtonListeners(this);
		        mDetailViewLayout.setDefaultValues(mSelectedItemGuid);
		        mNeedsDataReset = false;
		        checkForSharableFields();
	        }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    protected void getConfigJsonViewData() {
        mViewConfigData = mConfigJsonData.views.mDetailViewConfigData;
    }

	@Override
	protected void initializeHeaderFooter() {
		mHeaderFooter.set("detailView", mDetailViewContentValues);
	}

    protected void setViewDimensions() {
        // The theme height is a fraction of the usable height, truncated by the int cast. For
        // example, 1001 × 0.75 = 750.75 becomes 750. The width always takes the full usable width.
        mUsableHeight = (int)(AppConstants.USABLE_HEIGHT * mViewConfigData.theme.height);
	    mUsableWidth = AppConstants.USABLE_WIDTH;
    }

    /**
     * Runs one query on the item joined with its classification table, filtered by classification
     * id and guid, and optionally to marked rows only. It stores the chosen row in
     * mDetailViewContentValues. When the query returns no rows, that field is left as it was.
     */
    public void prepareContentValues(String mboId, String dataTableGuid, boolean getMarkedOnly) {
        DebugLog.d("mboId="+mboId, "dataTableGuid="+dataTableGuid);
        // there should only be one row returned
        FlexModuleDataTable dataTable = new FlexModuleDataTable(mSmartActivity, mboId);
        ClassificationsTable classificationTable = new ClassificationsTable(mSmartActivity, mboId);

        // detail items should already be filtered by the classification id at this point
        String query = FlexModuleDataTable.dcmFullQueryListDataTable(mSmartActivity,
                mGeneralConfigJsonData.mOrderBy, dataTable.getTableName(), classificationTable.getTableName(),
                mClassificationId, mboId, dataTableGuid, getMarkedOnly);

        ArrayList<ContentValues> list = dataTable.rawQueryTable(query);

        if (AppUtility.isValidArrayList(list)) {
            // Starts from an empty row, so a LocationsList with no rows in range ends with empty
            // values rather than stale ones.
            mDetailViewContentValues = new ContentValues();

            // For LocationsList modules, rows are filtered by maxDistanceMiles, then sorted and
            // limited to maxItemCount. The first entry, the closest, is kept.
            if ("LocationsList".equals(mConfigJsonData.dcmOptions.mDCMType))
            {
                // check the distance from the current location against maxDistanceMiles
                // and sort by distance to get the closest.
                final int MAX_COUNT = mConfigJsonData.dcmOptions.mRetrieve.maxItemCount;
                final int MAX_DISTANCE = mConfigJsonData.dcmOptions.mRetrieve.maxDistanceMiles;

                List<ContentValues> sortedProximities = FlexLocationsFilter.updateProximity(mSmartActivity, list, MAX_DISTANCE);

                if (AppUtility.isValidArrayList(sortedProximities))
                {
                    mDetailViewContentValues = FlexLocationsFilter.getSortedList(sortedProximities, MAX_COUNT).get(0);
                }
            }
            else
                mDetailViewContentValues = list.get(0);

        } else {
            DebugLog.d("query failed");
        }
        // Reached on both the success and the failure path, so the table is closed after every
        // query.
        dataTable.closeDatabase();
    }

    /**
     * Only OK forwards the delete of the current guid to the host; Cancel just logs and dismisses.
     */
    private void launchDeleteDialog() {
        new AlertDialog.Builder(mSmartActivity)
                .setIcon(R.drawable.ic_question)
                .setTitle(R.string.Confirm)
                .setMessage(R.string.Delete_this_item)
                .setCancelable(true)
                .setPositiveButton(R.string.OK,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DebugLog.d("onClick: OK");
                                mDetailClickListener.onDCMDeleteClick(mSelectedItemGuid);
                            }
                        }
                )
                .setNegativeButton(R.string.Cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                DebugLog.d("onClick: Cancel");
                            }
                        }
                )
                .create()
                .show();
    }

    @Override
    public boolean onButtonClick(ComponentConstants.ComponentType componentType, View view) {
        if (ComponentConstants.ComponentType.btn_delete.equals(componentType)) {
            launchDeleteDialog();
        }

        if (ComponentConstants.ComponentType.btn_mark.equals(componentType)) {
            mDetailClickListener.onDCMMarkClick(mSelectedItemGuid);
        }
        return true;
    }

    @Override
    public boolean onMenuItemClick(int id) {
        if (id == R.id.options_menu_item_delete)
            launchDeleteDialog();

        if (id == R.id.options_menu_item_mark) {
            mDetailClickListener.onDCMMarkClick(mSelectedItemGuid);
        }
        return true;
    }

    /**
     * Implemented by the hosting module. onDCMSaveClick is called by the input subclass with its
     * back stack count, and onListViewLaunch by the empty-view subclass.
     */
    public interface OnDCMDetailViewClickListener {
        void onDCMSaveClick(String saveTableName, ContentValues values, int backStackCount);

        void onDCMDeleteClick(String guid);

		void onDCMMarkClick(String guid);

		void onListViewLaunch();
    }
}
