/*
 * Keeps a local SQLite copy of the module list held in the app config shared preferences and
 * answers lookups against it. The private constructor, run once through getInstance, either
 * creates the table (first dropping the table named by OLD_XML_TABLE) or clears it, then inserts
 * one row per ConfigJsonModuleData read from AppConfigDataPrefs. Lookups by data type go through
 * mDatabaseManager and return one column of the first match. Lookups by id or mboid go through
 * mQueryBuilder and map a single row into a ModuleConfigJsonData. Every column is declared TEXT.
 */
package com.lormeno.mobileapp.database.tables;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.lormeno.mobileapp.components.ModuleConfigJsonData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.ColumnInfo;
import com.lormeno.mobileapp.database.DatabaseUtilities;
import com.lormeno.mobileapp.preferences.AppConfigDataPrefs;

import java.util.ArrayList;

public class ConfigJsonModulesTable extends SmartDbTableBase
{
	public static final String TABLE = "config_json_modules_table";
	public static final String OLD_XML_TABLE = "config_xml_modules_table";
	
	public static final String COL_AUTH_TYPE = "authType";
	public static final String COL_AUTH_URL = "authUrl";
	public static final String COL_CONFIGURL = "configurl";
	public static final String COL_CONTENTURL = "contenturl";
	public static final String COL_DATA_TYPE = "dataType";
	public static final String COL_DISPLAY_NAME = "displayName";
	public static final String COL_EMAIL_ADDRESS = "emailAddress";
	public static final String COL_FAILURE_MSG = "failureMessage";
	public static final String COL_HASWEBCONTROLS = "hasWebControls";
	public static final String COL_ID = "id";
	public static final String COL_LOCATION = "location";
	public static final String COL_MBOID = "mboid";
	public static final String COL_PHONE_NUMBER = "phoneNumber";
	public static final String COL_RECIPIENT_EMAIL = "recipientEmail";
	public static final String COL_SENDER_EMAIL = "senderEmail";
	public static final String COL_SESSION_TIMEOUT = "sessionTimeOut";
	public static final String COL_SUBJECT = "subject";
	public static final String COL_SUCCESS_MSG = "successMessage";
	public static final String COL_VERSION = "version";
	public static final String COL_WEBSITE_URL = "websiteUrl";
		    
	/**
	 * Schema passed to createTableIfNotExists; id is the primary key, so the constructor's insert
	 * needs a distinct id for each module.
	 */
	private static final ColumnInfo[] COLUMN_INFOS = {
        new ColumnInfo(COL_ID,						"TEXT PRIMARY KEY"),
        new ColumnInfo(COL_AUTH_TYPE,				"TEXT"),
        new ColumnInfo(COL_AUTH_URL,				"TEXT"),
        new ColumnInfo(COL_CONFIGURL,				"TEXT"),
        new ColumnInfo(COL_CONTENTURL,				"TEXT"),
        new ColumnInfo(COL_DATA_TYPE,				"TEXT"),
        new ColumnInfo(COL_DISPLAY_NAME,			"TEXT"),
        new ColumnInfo(COL_EMAIL_ADDRESS,			"TEXT"),
        new ColumnInfo(COL_FAILURE_MSG,				"TEXT"),
        new ColumnInfo(COL_HASWEBCONTROLS,			"TEXT"),
        new ColumnInfo(COL_LOCATION,				"TEXT"),
        new ColumnInfo(COL_MBOID,					"TEXT"),
        new ColumnInfo(COL_PHONE_NUMBER,			"TEXT"),
        new ColumnInfo(COL_RECIPIENT_EMAIL,			"TEXT"),
        new ColumnInfo(COL_SENDER_EMAIL,			"TEXT"),
        new ColumnInfo(COL_SESSION_TIMEOUT,			"TEXT"),
        new ColumnInfo(COL_SUBJECT,					"TEXT"),
        new ColumnInfo(COL_SUCCESS_MSG,				"TEXT"),
        new ColumnInfo(COL_VERSION,					"TEXT"),
        new ColumnInfo(COL_WEBSITE_URL,				"TEXT")          
    }; 
	
	/**
	 * Lazily created singleton; the table is rebuilt from preferences only when this is first
	 * assigned.
	 */
	private static ConfigJsonModulesTable self = null;
	
	
	private ConfigJsonModulesTable(Context aContext)
    {
    	super(aContext);
    	
    	// Binds the query builder to this table, so the mQueryBuilder.query calls in the
    	// lookup-by-id and lookup-by-mboid methods read from it.
    	mQueryBuilder.setTables(TABLE);
    	
    	// An empty or missing table is (re)created; a populated one is only emptied. Either way
    	// the table holds no rows before the reload below.
    	if(isEmptyOrNotExists())
    	{
    		dropTableIfExists(OLD_XML_TABLE);
    		createTableIfNotExists(TABLE, COLUMN_INFOS);
    	} else
    		emptyTable();
    	
    	// When preferences hold no modules (null or zero length), the table is left empty.
    	ConfigJsonModuleData[] modules = AppConfigDataPrefs.getInstance(aContext).getModuleDataArrayFromSharedPrefs();
    	if(modules != null && modules.length > 0)
    	{
    		ArrayList<ContentValues> contentValuesAL = new ArrayList<ContentValues>();
    		for(ConfigJsonModuleData module : modules)
    		{
    			ContentValues values = new ContentValues();
    			values.put(COL_AUTH_TYPE, 		module.authType);
    			values.put(COL_AUTH_URL, 		module.authUrl);
    			values.put(COL_CONFIGURL, 		module.configUrl);
    			values.put(COL_CONTENTURL, 		module.contentUrl);
    			values.put(COL_DATA_TYPE, 		module.dataType);
    			values.put(COL_DISPLAY_NAME, 	module.displayName);
    			values.put(COL_EMAIL_ADDRESS, 	module.emailAddress);
    			values.put(COL_FAILURE_MSG, 	module.failureMessage);
    			values.put(COL_HASWEBCONTROLS, 	module.hasWebControls);
    			values.put(COL_ID, 				module.id);
    			values.put(COL_LOCATION, 		module.location);
    			values.put(COL_MBOID, 			module.mboId);
    			values.put(COL_PHONE_NUMBER, 	module.phoneNumber);
    			values.put(COL_RECIPIENT_EMAIL, module.recipientEmail);
    			values.put(COL_SENDER_EMAIL, 	module.senderEmail);
    			values.put(COL_SESSION_TIMEOUT, module.sessionTimeout);
    			values.put(COL_SUBJECT, 		module.subject);
    			values.put(COL_SUCCESS_MSG, 	module.successMessage);
    			values.put(COL_VERSION, 		module.version);
    			values.put(COL_WEBSITE_URL, 	module.websiteUrl);
    			
    			contentValuesAL.add(values);
    		}
    		
    		// All modules are written in one insertRows call after the whole list is built.
    		insertRows(contentValuesAL);
    	}		
    }
	
	
	public static ConfigJsonModulesTable getInstance(Context aContext)
	{
		// The context is used only on the first call; later calls return the same instance
		// whatever context they pass.
		if(self==null)
			self = new ConfigJsonModulesTable(aContext);

		return self;	
	}
	
	private static final String HOME_SCREEN_MODULE_NAME = "CustomModule";
	
	/**
	 * Queries rows whose dataType equals the single value in aModuleInfo and returns aColumn from
	 * the first row, or null when the manager returns no list. For example, getAuthModuleType asks
	 * for dataType "UserAuthentication" and reads that row's authType.
	 */
	private String getColumnDataFromModule(String[] aModuleInfo, String aColumn)
	{
		final Cursor cursor = mDatabaseManager.queryTableByColumn(TABLE, COL_DATA_TYPE, aModuleInfo, null);
    	final ArrayList<ContentValues> contentAL = mDatabaseManager.getContentValuesAL(cursor, true);
		
		return contentAL != null ? contentAL.get(0).getAsString(aColumn): null;
	}
	
	public String getHsModuleId()
	{
		return getColumnDataFromModule(new String[] {HOME_SCREEN_MODULE_NAME}, COL_ID);
	}
	
	public String getRegistrationModuleId()
	{
		return getColumnDataFromModule(new String[] {"Registration"}, COL_ID);
	}
	public String getAuthModuleType()
	{
		return getColumnDataFromModule(new String[] {"UserAuthentication"}, COL_AUTH_TYPE);
	}
	
	/**
	 * Same first-row rule as getColumnDataFromModule, but built on getModuleByType and reading the
	 * mboid column.
	 */
	public String getModuleMboId(String moduleType)
	{
		final ArrayList<ContentValues> moduleData = getModuleByType(moduleType);
		return moduleData != null ? moduleData.get(0).getAsString(COL_MBOID) : null;
	}
	
	/**
	 * Returns every row whose dataType equals moduleType, as returned by getContentValuesAL.
	 */
	public ArrayList<ContentValues> getModuleByType(String moduleType)
	{
		final Cursor cursor = mDatabaseManager.queryTableByColumn(TABLE, COL_DATA_TYPE, new String[] {moduleType}, null);
        final ArrayList<ContentValues> contentAL = mDatabaseManager.getContentValuesAL(cursor, true);
        
    	return contentAL != null ? contentAL : null;
	}
	
	/**
	 * Looks up a module by primary key. A null projection selects all columns, which
	 * getConfigXmlModuleData needs. The result is null unless the cursor holds exactly one row.
	 */
	public ModuleConfigJsonData queryConfigXmlModuleData(String aModId)
	{
		ModuleConfigJsonData aModuleData = null;
		Cursor result = null;
		String[] where = { aModId };
		String formatedSelect = DatabaseUtilities.formQuerySelection(COL_ID, where);
		
		result = mQueryBuilder.query(mDatabaseManager.openDatabase(), null, formatedSelect, where, null, null, null);
		
		if (result != null)
		{
			if (result.getCount() == 1)
			{
				aModuleData = getConfigXmlModuleData(result);
			}// end if(result.getCount() == 1)
			// The cursor is closed whether or not a row was mapped. The database is then closed
			// through the singleton, so no handle stays open after the call.
			result.close();
		}
		self.closeDatabase();
		
		return aModuleData;
		
		
	}
	
	/**
	 * Same flow as queryConfigXmlModuleData but matched on mboid. Because mboid is not a key, two
	 * rows sharing an mboid give a count of 2 and a null result.
	 */
	public ModuleConfigJsonData queryConfigXmlModuleDataByMboId(String aModId)
	{
		ModuleConfigJsonData aModuleData = null;
		Cursor result = null;
		String[] where = { aModId };
		String formatedSelect = DatabaseUtilities.formQuerySelection(COL_MBOID, where);
		
		result = mQueryBuilder.query(mDatabaseManager.openDatabase(), null, formatedSelect, where, null, null, null);
		
		if (result != null)
		{
			if (result.getCount() == 1)
			{
				aModuleData = getConfigXmlModuleData(result);
			}// end if(result.getCount() == 1)
			result.close();
		}
		self.closeDatabase();
		
		return aModuleData;
		
		
	}
	
	
	/**
	 * Copies the first cursor row into a new ModuleConfigJsonData, column by column, and returns
	 * null for an empty cursor. getColumnIndexOrThrow throws IllegalArgumentException if the
	 * cursor lacks one of these columns, so the caller's projection must include them all.
	 */
	private ModuleConfigJsonData getConfigXmlModuleData(Cursor aCursor)
	{
		ModuleConfigJsonData aModuleData = null;
		
		if (aCursor.moveToFirst())
		{
			aModuleData = new ModuleConfigJsonData();
			
			aModuleData.mAuthType = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_AUTH_TYPE));
			aModuleData.mAuthUrl = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_AUTH_URL));
			aModuleData.mConfigUrl = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_CONFIGURL));
			aModuleData.mContentUrl = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_CONTENTURL));
			aModuleData.mDataType = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_DATA_TYPE));
			aModuleData.mDisplayName = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_DISPLAY_NAME));
			aModuleData.mEmailAddress = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_EMAIL_ADDRESS));
			aModuleData.mFailureMessage = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_FAILURE_MSG));
			aModuleData.mHasWebControls = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_HASWEBCONTROLS));
			aModuleData.mId = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_ID));
			aModuleData.mLocation = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_LOCATION));
			aModuleData.mMboId = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_MBOID));
			aModuleData.mPhoneNumber = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_PHONE_NUMBER));
			aModuleData.mRecipientEmail = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_RECIPIENT_EMAIL));
			aModuleData.mSenderEmail= aCursor.getString(aCursor.getColumnIndexOrThrow(COL_SENDER_EMAIL));
			aModuleData.mSessionTimeout= aCursor.getString(aCursor.getColumnIndexOrThrow(COL_SESSION_TIMEOUT));
			aModuleData.mSubject = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_SUBJECT));
			aModuleData.mSuccessMessage = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_SUCCESS_MSG));
			aModuleData.mVersion = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_VERSION));
			aModuleData.mWebsiteUrl = aCursor.getString(aCursor.getColumnIndexOrThrow(COL_WEBSITE_URL));
			
		} else
			aModuleData = null;
		
		return aModuleData;
	}

	
}
