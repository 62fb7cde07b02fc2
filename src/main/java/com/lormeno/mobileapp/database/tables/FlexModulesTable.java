/*
 * Records one row per flex module, keyed in practice by mboid, holding the server's last config,
 * content and schema dates, the send-to-server value, the create, update and delete URLs, and a
 * root node id. insertOrUpdateFlexModule is the entry point. It checks for an existing mboid row,
 * then either updates the server-supplied fields or inserts a new row, taking the display name
 * from ConfigJsonModulesTable. Each row also stores device creation and modification times and the
 * data table name built from its mboid. getRootNodeId reads that id back by any column.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.config_json.ConfigJsonDCMOptionsData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralData;
import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;

import java.util.ArrayList;

public class FlexModulesTable extends SmartDbTableBase
{
	private final static String FLEX_MODULES_TABLE = "FlexModules";

	public static final String COL_ID = "ID";
	public static final String COL_MBOID = "MBOID";
	public static final String COL_NavDisplayName = "NavDisplayName";
	public static final String COL_FlexModuleDataTableName = "FlexModuleDataTableName";
	public static final String COL_ServerLastConfigDate = "ServerLastConfigDate";
	public static final String COL_ServerLastContentUpdate = "ServerLastContentUpdate";
	public static final String COL_ServerLastSchemaUpdate = "ServerLastSchemaUpdate";
	public static final String COL_DeviceCreatedDate = "DeviceCreatedDate";
	public static final String COL_DeviceModifiedDate = "DeviceModifiedDate";	
	public static final String COL_SendToServer = "SendToServer";
	public static final String COL_CreateUrl = "CreateUrl";
	public static final String COL_UpdateUrl = "UpdateUrl";
	public static final String COL_DeleteUrl = "DeleteUrl";
	public static final String COL_ROOT_NODE_ID = "rootNodeId";
	
	/**
	 * ID autoincrements, so nothing here prevents two rows with the same MBOID; isModuleExist
	 * before insert is what keeps them single.
	 */
	private static final ColumnInfo[] COLUMN_INFOS = { 
		new ColumnInfo(COL_ID,						"INTEGER PRIMARY KEY AUTOINCREMENT"), 
		new ColumnInfo(COL_MBOID,	 				"TEXT"),
		new ColumnInfo(COL_NavDisplayName,			"TEXT"),
		new ColumnInfo(COL_FlexModuleDataTableName, "TEXT"),
		new ColumnInfo(COL_ServerLastConfigDate, 	"NUMERIC"),
		new ColumnInfo(COL_ServerLastContentUpdate, "NUMERIC"),
		new ColumnInfo(COL_ServerLastSchemaUpdate,	"NUMERIC"),
		new ColumnInfo(COL_SendToServer, 			"INTEGER"),
		new ColumnInfo(COL_CreateUrl, 				"TEXT"),
		new ColumnInfo(COL_UpdateUrl, 				"TEXT"),
		new ColumnInfo(COL_DeleteUrl, 				"TEXT"),
		new ColumnInfo(COL_DeviceCreatedDate, 		"NUMERIC"),
		new ColumnInfo(COL_DeviceModifiedDate, 		"NUMERIC"),
		new ColumnInfo(COL_ROOT_NODE_ID, 		"TEXT")
		};
	
	private static FlexModulesTable self = null;
	
	private FlexModulesTable(final Context aContext)
	{
		super(aContext);
		
		createTableIfNotExists(FLEX_MODULES_TABLE, COLUMN_INFOS);
	}
	
	/**
	 * When the table already exists, the root node id column is added first, so an existing table
	 * lacking it can still store root node ids. The base creation logic then runs.
	 */
	@Override
    public boolean createTableIfNotExists()
	{
		// add root node id column to an existing table
		if(mDatabaseManager.tableExists(mTableName))
			addColumnIfNotExist(new ColumnInfo(COL_ROOT_NODE_ID));

		return super.createTableIfNotExists();
	}

	/**
	 * Singleton; the context is used only when the instance is first built.
	 */
	public static FlexModulesTable getInstance(final Context aContext)
	{
		if(self == null)
			self = new FlexModulesTable(aContext);
		
		return self;
	}
	
	public long insertOrUpdateFlexModule(final String aMboId,
										 final ConfigJsonGeneralData aGeneralData,
										 final String aRootNodeId,
										 final ConfigJsonDCMOptionsData aDCMData)
	{
		// Decides between update and insert. Display name, created date and data table name are
		// set only on insert.
		final boolean isModuleExist = isModuleExist(aMboId);
		long id;
		
		if(isModuleExist)
			id = updateFlexModule(aMboId, 
								  aGeneralData.mLastConfigDate,
								  aGeneralData.mLastContentUpdate,
								  aGeneralData.mLastSchemaUpdate,
								  aDCMData.mSendToServer,
								  aDCMData.mCreate.url,
								  aDCMData.mUpdate.url,
								  aDCMData.mDelete.url,
								  aRootNodeId);
		else
		{
			// grab display name from the Config JSON table
			final ArrayList<ContentValues> data = ConfigJsonModulesTable.getInstance(mContext).getContentValuesByColumn(ConfigJsonModulesTable.COL_MBOID,
																														 new String[] { aMboId },
																														 null);
			// Defaults to "" when no config row matches, so insertion still proceeds with an empty
			// name. displayName is null only when a matching row has a null displayName column.
			String displayName = "";
			if(data != null && data.size() > 0)
				displayName = data.get(0).getAsString(ConfigJsonModulesTable.COL_DISPLAY_NAME);

			// insert only valid data
			id = (aMboId != null && displayName != null)  
				? insertFlexModule(aMboId,
								  displayName,
								  aGeneralData.mLastConfigDate,
								  aGeneralData.mLastContentUpdate,
								  aGeneralData.mLastSchemaUpdate,
								  aDCMData.mSendToServer,
								  aDCMData.mCreate.url,
								  aDCMData.mUpdate.url,
								  aDCMData.mDelete.url,
								  aRootNodeId)
				: -1;
		}
		
		return id;
	}
	
	private boolean isModuleExist(final String aMboId)
	{
		final ArrayList<ContentValues> data = getContentValuesByColumn(COL_MBOID, new String[] { aMboId }, null);
		
		return data != null && data.size() > 0;
	}
	
	private long insertFlexModule(final String aMboId,
							   final String aNavDisplayName,
							   final long aServerLastConfigDate,
							   final long aServerLastContentUpdate,
							   final long aServerLastShemaUpdate,
							   final int aSendToServerInterval,
							   final String aCreateUrl,
							   final String aUpdateUrl,
							   final String aDeleteUrl,
							   final String aRootNodeId)
	{
		// One timestamp is used for both created and modified dates, so a new row starts with them
		// equal.
		final long deviceDateTimestamp = System.currentTimeMillis();
		
		final ContentValues values = new ContentValues();
		values.put(COL_MBOID, aMboId);
		values.put(COL_NavDisplayName, aNavDisplayName);
		// The data table name is derived from the mboid through FlexModuleDataTable, not passed
		// in.
		values.put(COL_FlexModuleDataTableName, FlexModuleDataTable.getFlexModuleDataTableName(aMboId));
		values.put(COL_DeviceCreatedDate, deviceDateTimestamp);
		values.put(COL_DeviceModifiedDate, deviceDateTimestamp);
		values.put(COL_ServerLastConfigDate, aServerLastConfigDate);
		values.put(COL_ServerLastContentUpdate, aServerLastContentUpdate);
		values.put(COL_ServerLastSchemaUpdate, aServerLastShemaUpdate);
		values.put(COL_SendToServer, aSendToServerInterval);
		values.put(COL_CreateUrl, aCreateUrl);
		values.put(COL_UpdateUrl, aUpdateUrl);
		values.put(COL_DeleteUrl, aDeleteUrl);
		values.put(COL_ROOT_NODE_ID, aRootNodeId);
		
		return insertRow(values);
	}
	
	private long updateFlexModule(final String aMboId,
							   final long aServerLastConfigDate,
							   final long aServerLastContentUpdate,
							   final long aServerLastShemaUpdate,
							   final int aSendToServerInterval,
							   final String aCreateUrl,
							   final String aUpdateUrl,
							   final String aDeleteUrl,
							   final String aRootNodeId)
	{
		// Only the modified date is refreshed; the created date from insert is kept.
		final long deviceDateTimestamp = System.currentTimeMillis();
		
		final ContentValues values = new ContentValues();
		values.put(COL_DeviceModifiedDate, deviceDateTimestamp);
		values.put(COL_ServerLastConfigDate, aServerLastConfigDate);
		values.put(COL_ServerLastContentUpdate, aServerLastContentUpdate);
		values.put(COL_ServerLastSchemaUpdate, aServerLastShemaUpdate);
		values.put(COL_SendToServer, aSendToServerInterval);
		values.put(COL_CreateUrl, aCreateUrl);
		values.put(COL_UpdateUrl, aUpdateUrl);
		values.put(COL_DeleteUrl, aDeleteUrl);
		values.put(COL_ROOT_NODE_ID, aRootNodeId);
		
		// Updates rows whose MBOID equals aMboId.
		return updateRow(values,
						 COL_MBOID,
						 aMboId);
	}
	
	/**
	 * The same values array feeds both formQuerySelection and the selection arguments, so its
	 * length must match the placeholders the helper builds. Returns the first row's rootNodeId, or
	 * null when AppUtility.isValidArrayList rejects the result.
	 */
	public String getRootNodeId(final String aColumn, final String[] values)
	{
		String rootNodeId = null;
		
		final String[] columns = new String[] { COL_ROOT_NODE_ID };
		final String selection = DatabaseUtilities.formQuerySelection(aColumn, values);
		
		final ArrayList<ContentValues> al = getContentValues(columns, selection, values, null);
		if(AppUtility.isValidArrayList(al))
			rootNodeId = al.get(0).getAsString(COL_ROOT_NODE_ID);
		
		return rootNodeId;
	}
}
