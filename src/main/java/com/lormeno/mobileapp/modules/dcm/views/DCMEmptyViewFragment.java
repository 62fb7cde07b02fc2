package com.lormeno.mobileapp.modules.dcm.views;

import android.content.ContentValues;
import android.os.Bundle;

import com.lormeno.mobileapp.modules.dcm.modulehelpers.FlexViewLauncher;

/**
 * DCMEmptyViewFragment
 *
 * DetailView class to display an empty screen if the selected list view item contains no data.
 *
 */

public class DCMEmptyViewFragment extends DCMDetailViewFragment {

    /**
     * No guid is stored, because this view stands for a classification with no selected item.
     */
    public static DCMEmptyViewFragment newInstance(String mboId, String classificationId) {
        DCMEmptyViewFragment fragment = new DCMEmptyViewFragment();
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_classificationId", classificationId);
        fragment.setArguments(args);
        return fragment;
    }

    // when content exists, the user is sent on to the list view instead
    public void prepareContentValues(String dcmSchemaName, String dataTableGuid, boolean getMarkedOnly) {
        // detail items should already be filtered by the classification id at this point
        if(mConfigJsonData.dcmOptions.mHasMark == 1)
            super.prepareContentValues(dcmSchemaName, dataTableGuid, true);
        else
            super.prepareContentValues(dcmSchemaName, dataTableGuid, false);

        // If the query found a row (marked rows only when marking is enabled), the user is sent to
        // the list view and the host is told. Otherwise the empty screen stays. The getMarkedOnly
        // argument is ignored.
        if (mDetailViewContentValues != null && mDetailViewContentValues.size() > 0) {
            FlexViewLauncher viewLauncher = new FlexViewLauncher(mSmartActivity, mConfigJsonData, dcmSchemaName, null);
            viewLauncher.launchView("listView", mSelectedItemGuid, mClassificationId);
            mDetailClickListener.onListViewLaunch();
        }
    }

    @Override
    protected void getConfigJsonViewData() {
        mViewConfigData = mConfigJsonData.views.mEmptyListViewConfigData;
    }

    @Override
    protected void initializeHeaderFooter() {
        // The empty view has no row, so the header/footer gets null content.
        mHeaderFooter.set("emptyListView", null);
    }
}
