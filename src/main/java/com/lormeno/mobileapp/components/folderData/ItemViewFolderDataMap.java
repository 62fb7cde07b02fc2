package com.lormeno.mobileapp.components.folderData;

import android.content.ContentValues;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.ArrayList;

/**
* Maps a guid to its relevant {@link com.lormeno.mobileapp.components.folderData.FolderData}s
* from the {@link com.lormeno.mobileapp.database.tables.ClassificationsTable} database
*
*/
public class ItemViewFolderDataMap
{
    public String guid;

    public ArrayList<FolderData> folderDataAL;
    
    /**
     * Constructor used for retrieving FolderData in LIST VIEW, using 2 ArrayList of ContentValues
     *
     * Create an instance of {@link com.lormeno.mobileapp.components.folderData.ItemViewFolderDataMap} by matching
     * the guid in all relevant ClassificationIds (in ClassificationToItems).
     * In turn, we have the associated {@link com.lormeno.mobileapp.components.folderData.FolderData}
     * from the Classifications Table which matches our classificationID
     * @param guid - The guid of the item
     * @param itemClassifications - Rows of the {@link com.lormeno.mobileapp.database.tables.ClassificationToItemsTable} database
     * @param classificationDetails - Rows of the {@link com.lormeno.mobileapp.database.tables.ClassificationsTable} database
     */
    public ItemViewFolderDataMap(String guid, ArrayList<ContentValues> itemClassifications, ArrayList<ContentValues> classificationDetails)
    {
        this.guid = guid;
        
        if (itemClassifications != null && !itemClassifications.isEmpty())
        {
            folderDataAL = new ArrayList<FolderData>();
            
            for (ContentValues itemClassCV: itemClassifications)
            {
                String id = itemClassCV.getAsString("itemId");
                if (guid.equals(id))
                {
                    folderDataAL.add(new FolderData(itemClassCV.getAsString("classificationId"), classificationDetails));
                }
            }
        }
    }
    
    /**
     * Constructor used for retrieving FolderData in ITEM VIEW
     *
     * Create an instance of {@link com.lormeno.mobileapp.components.folderData.ItemViewFolderDataMap} by
     * looking up the classifications of the item's guid.
     * In turn, we have the associated {@link com.lormeno.mobileapp.components.folderData.FolderData}
     * from the Classifications Table
     * @param activity - The current activity
     * @param moduleId - The moduleId associated with the current module
     * @param item - Contains the guid column's value for a specific item
     */
    public ItemViewFolderDataMap(SmartModuleActivity activity, String moduleId, ContentValues item)
    {
        guid = item.getAsString("guid");
        
        if (AppUtility.isValidString(guid))
        {
            folderDataAL = new ArrayList<FolderData>();
            
            ClassificationsTable ct = new ClassificationsTable(activity, moduleId);
            ArrayList<ContentValues> values = ct.getFolderDataByGuid(guid);
            if (AppUtility.isValidArrayList(values))
            {
                for (ContentValues cv : values)
                {
                    FolderData fd = new FolderData(cv);
                    folderDataAL.add(fd);
                }
            }
        }
    }
    
    @Override
    public String toString()
    {
        return "GuidToFolderDataMap{" +
                "guid='" + guid + '\'' +
                ", folderDataAL=" + folderDataAL +
                '}';
    }
}
