/*
 * Builds folder data for every displayed item from two module tables. The constructor queries the
 * classification-to-item links and the classification details once. It then creates one
 * ItemViewFolderDataMap per displayed item, and that map filters the shared rows by the item's
 * guid. getFolderData later finds a map by guid, and when any input or query is empty no maps
 * exist, so every lookup returns null.
 */
package com.lormeno.mobileapp.components.folderData;

import android.content.ContentValues;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.database.tables.ClassificationToItemsTable;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.ArrayList;
import java.util.List;

public class ListViewFolderDataMap
{
    /**
     * Stays null unless both queries return rows; otherwise it holds one entry per displayed item,
     * in display order.
     */
    private ArrayList<ItemViewFolderDataMap> mFolderDataMapAL;
    
    /**
     * Creates a map of {@link com.lormeno.mobileapp.components.folderData.ItemViewFolderDataMap}
     * @param activity - The current activity
     * @param moduleId - The moduleId associated with the current module
     * @param displayValues - List of the displayed items' ContentValues
     */
    public ListViewFolderDataMap(SmartModuleActivity activity, String moduleId, List<ContentValues> displayValues)
    {
        if (displayValues != null && !displayValues.isEmpty())
        {
            // Query ClassificationToItems database
            ClassificationToItemsTable classToItemsTable = new ClassificationToItemsTable(activity, moduleId);
            // All columns are fetched because each per-item map reads both itemId and
            // classificationId from these link rows.
            ArrayList<ContentValues> itemClassifications = classToItemsTable.getContentValues(null, null, null, null);
            if (AppUtility.isValidArrayList(itemClassifications))
            {
                // The id column is needed because FolderData matches classifications on it; the
                // other four are the values it keeps.
                String cols[] = new String[] {
                        "id",
                        "parentId",
                        "classIcon",
                        "classImage",
                        "classThumb"
                    };
                
                // Query Classifications database
                ClassificationsTable classificationsTable = new ClassificationsTable(activity, moduleId);
                ArrayList<ContentValues> classificationDetails = classificationsTable.getContentValues(cols, null, null, null);
                if (AppUtility.isValidArrayList(classificationDetails))
                {
                    mFolderDataMapAL = new ArrayList<ItemViewFolderDataMap>();
                    
                    // Every displayed item scans all link rows, so the work grows with items times
                    // links.
                    for (ContentValues displayDataCV: displayValues)
                    {
                        mFolderDataMapAL.add(new ItemViewFolderDataMap(displayDataCV.getAsString("guid"), itemClassifications, classificationDetails));
                    }
                }
            }
        }
    }
    
    /**
     * Retrieves the item's associated class details
     * @param guid - The guid of the item that is being retrieved
     * @return {@link com.lormeno.mobileapp.components.folderData.ItemViewFolderDataMap}
     */
    public ItemViewFolderDataMap getFolderData(String guid)
    {
        if (AppUtility.isValidArrayList(mFolderDataMapAL))
        {
            for (ItemViewFolderDataMap map: mFolderDataMapAL)
            {
                // Returns the first map with an equal guid, so a guid displayed twice resolves to
                // its first entry; a null guid argument would throw here.
                if (guid.equals(map.guid))
                {
                    return map;
                }
            }
        }
        return null;
    }
}
