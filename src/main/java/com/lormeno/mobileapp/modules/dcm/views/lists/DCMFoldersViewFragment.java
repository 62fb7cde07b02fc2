/*
 * Creates a folder-list fragment for one module ID. newInstance packs mboId and an optional
 * parentId into the fragment arguments. onAttach connects the FlexModule shown in module_layout as
 * the folder listener, and onCreate builds the module's data table and falls back to a root node
 * ID when no parent ID is set.
 */
package com.lormeno.mobileapp.modules.dcm.views.lists;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.modules.dcm.FlexModule;
import com.lormeno.mobileapp.modules.lists.FoldersListFragmentBase;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class DCMFoldersViewFragment extends FoldersListFragmentBase {

    public DCMFoldersViewFragment() {
        super();
    }

    public static DCMFoldersViewFragment newInstance(String mboId, String parentId) {
        DebugLog.method(7, mboId, parentId);
        DCMFoldersViewFragment newInstance = new DCMFoldersViewFragment();

        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);

        // An invalid parentId is left out of the arguments, so "key_parentId" is absent rather
        // than holding an empty value.
        if (AppUtility.isValidString(parentId)) {
            args.putString("key_parentId", parentId);
        }

        newInstance.setArguments(args);

        return newInstance;
    }

    /**
     * Hook up the module fragment as listener if it is a FlexModule.
     */
    @Override
    public void onAttach(Context context) {
        DebugLog.method(7, context);
        super.onAttach(context);

        // With no mSmartActivity, no listener is assigned.
        if (null != mSmartActivity) {
            FlexModule flexModule = null;
            Fragment fragment =
                mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
            // A fragment of another type, or no fragment at all, fails this check and leaves
            // mFoldersViewListener unchanged; the cast below runs only after the type is
            // confirmed.
            if (fragment instanceof FlexModule) {
                flexModule = (FlexModule) mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);

                if (null != flexModule) {
                    mFoldersViewListener = flexModule;
                }
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.method(7, savedInstanceState);
        super.onCreate(savedInstanceState);

        mDataTable = new FlexModuleDataTable(mSmartActivity, mMboId);

        // get parentId from database if not set
        if (!AppUtility.isValidString(mParentId)) {
            // Without a valid parent ID, the folder list starts at the module's root node, looked
            // up in FlexModulesTable by mMboId.
            mParentId = FlexModulesTable.getInstance(mSmartActivity).getRootNodeId("MBOID", new String[]{mMboId});
        }

        DebugLog.d(mParentId);

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        DebugLog.method(7, savedInstanceState);
        super.onActivityCreated(savedInstanceState);

        // cacheColorHint false to eliminate view transition lag from black to a color
        getListView().setCacheColorHint(0);
    }
}
