/*
 * Hosts a drill-down of classification folders: each instance shows a FoldersViewFragment for one
 * parent id and decides, on each click, whether to open a deeper folder level or a photo gallery.
 * newInstance calls init, which must run before the view is created because inflateModuleFragment
 * reads mModuleConfigData and mParentId1. A click arrives through onFoldersViewItemClick and goes
 * to processFolderClick, which queries the classifications table for the clicked id and then
 * launches either a new FoldersViewModule or a PhotoGalleryModule with the same config.
 */
package com.lormeno.mobileapp.modules.lists.photogallery.foldersview;

import android.content.ContentValues;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.SmartModuleBase;
import com.lormeno.mobileapp.modules.lists.FoldersListFragmentBase;
import com.lormeno.mobileapp.modules.lists.photogallery.PhotoGalleryModule;

import java.util.ArrayList;

public class FoldersViewModule extends SmartModuleBase
    implements FoldersListFragmentBase.OnFoldersViewClickListener
{
    private static final String TAG = "FoldersViewModule";

    protected String mParentId1 = null;
    protected String mParentId2 = null;

    public FoldersViewModule()
    {
    }

    public static FoldersViewModule newInstance(ConfigJsonModuleData fromRefModule, String parentId1, String parentId2)
    {
        Log.d(TAG, "newInstance: ");
        FoldersViewModule module = new FoldersViewModule();
        module.init(fromRefModule, parentId1, parentId2);

        return module;
    }

    protected void init(ConfigJsonModuleData configModuleData, String parentId1, String parentId2)
    {
        mModuleConfigData = configModuleData;
        mParentId1 = parentId1;
        mParentId2 = parentId2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.d(TAG, "onCreateView");

        View v = super.onCreateView(inflater, container, savedInstanceState);
        // Runs after the base view is built and swaps the folder list into R.id.view_content; the
        // inflated view is returned unchanged.
        inflateModuleFragment();

        return v;
    }

    @Override
    public void inflateModuleFragment()
    {
        Log.d(TAG, "inflateModuleFragment: mSmartActivity="+mSmartActivity);

        String mboId = mModuleConfigData.mboId;
        Log.d(TAG, String.format("inflateModuleFragment: mboId=%s, parentId1=%s", mboId, mParentId1));

        FoldersViewFragment fragment = FoldersViewFragment.newInstance(mboId, mParentId1);
        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment,false);
    }

    @Override
    public void onFoldersViewItemClick(int position, String classId, String cp_catalogId)
    {
        /*
         * Here we need to determine auto-launch of Photo Gallery module instance or another Folders View list
         *  - peek at the data - if more folders, relaunch this module else Photo Gallery instance
         */
        Log.d(TAG, "onFoldersViewItemClick: pos="+position+", id="+classId+", parentId="+cp_catalogId);
        processFolderClick(classId);
    }

    protected void processFolderClick(String classId)
    {
        String mboId = mModuleConfigData.mboId;

        ClassificationsTable classificationsTable = new ClassificationsTable(mSmartActivity, mboId);
        ArrayList<ContentValues> rows = classificationsTable.rawQueryClassification(classId, true);

        // A null or empty result treats the clicked id as a leaf. Any row means the folder has
        // children, so another folder level is shown.
        if (rows != null && rows.size() > 0) {
            Log.d(TAG, "processFolderClick: Folder: id="+classId);
            // The clicked id becomes the new parentId1, so the next level lists the children of
            // that folder; for example, clicking id 7 opens a module whose list uses parent 7.
            FoldersViewModule module = FoldersViewModule.newInstance(mModuleConfigData, classId, null);

            mSmartActivity.launchModuleContainer(module, true);
        }
        else {
            String modType = mModuleConfigData.dataType;
            // This is a substring match on the configured data type, so only photo gallery configs
            // open a gallery at a leaf; other types just log and stay on this list.
            if (modType.contains("PhotoGalleryListModule")) {

                Log.d(TAG, "processFolderClick: PG: id="+classId);
                PhotoGalleryModule module = PhotoGalleryModule.newInstance(mModuleConfigData, classId);
                mSmartActivity.launchModuleContainer(module, true);
            }
            else {
                Log.d(TAG, "processFolderClick: List: id="+classId);
            }
        }
    }

}
