package com.lormeno.mobileapp.components.folderData;

import android.content.ContentValues;

import java.util.ArrayList;

/**
* Represents a {@link com.lormeno.mobileapp.database.tables.ClassificationsTable} record
* that matched with a specific guid, from a
* {@link com.lormeno.mobileapp.database.tables.ClassificationToItemsTable} database
*
*/
public class FolderData
{
    public String parentId;
    public String classIcon;
    public String classImage;
    public String classThumb;
    
    // constructor used when ContentValues were already retrieved from the Classifications Table database 
    public FolderData(ContentValues values)
    {
        if (values != null)
        {
            setDataFroContentValues(values);
        }
    }
    
    // constructor that picks the classification with the given id from an already loaded list
    public FolderData(String classificationId, ArrayList<ContentValues> classifications)
    {
        if (classifications != null && !classifications.isEmpty())
        {
            for (ContentValues classCV: classifications)
            {
                String id = classCV.getAsString("id");
                if (classificationId.equals(id))
                {
                    setDataFroContentValues(classCV);
                }
            }
        }
    }
    
    private void setDataFroContentValues(ContentValues values)
    {
        parentId = values.getAsString("parentId");
        classIcon = values.getAsString("classIcon");
        classImage = values.getAsString("classImage");
        classThumb = values.getAsString("classThumb");
    }
    
    @Override
    public String toString()
    {
        return "FolderData{" +
                "parentId='" + parentId + '\'' +
                ", classIcon='" + classIcon + '\'' +
                ", classImage='" + classImage + '\'' +
                ", classThumb='" + classThumb + '\'' +
                '}';
    }
}
