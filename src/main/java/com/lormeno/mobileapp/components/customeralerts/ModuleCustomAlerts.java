/*
 * Builds the alert messages for a module's items. The constructor reads the module's alert
 * preferences and the alert ids already stored in the alert items table. Then, for each item and
 * each configured alert time, it computes a trigger time in seconds and a formatted message, and
 * wraps them with a fresh id in a CustomAlertMessage. The per-item fields are scratch state
 * overwritten on every pass, and logd reads them after each item.
 */
package com.lormeno.mobileapp.components.customeralerts;

import android.content.ContentValues;
import android.content.Context;

import com.lormeno.mobileapp.database.tables.CustomAlertItemsTable;
import com.lormeno.mobileapp.ui.utilities.DateFormatter;
import com.lormeno.mobileapp.ui.views.ComponentUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.Random;
import java.util.TimeZone;

public class ModuleCustomAlerts 
{
	private Context mContext = null;
	private ArrayList<Integer> mAlertIdList = null;
	private CustomAlertPrefs mCustomAlertPrefs = null;

	/**
	 * These hold the item now being processed; each pass overwrites them, so after construction
	 * they describe only the last item.
	 */
	private String mAlertItemGuid = null;
	private String mEventNameColumnValue = null;
	private String mDateTimeColumnValue = null;
	private long mDateTimeColumnValueSecs = 0;
	private String mFormattedMsg = null;
	private ArrayList<Long> mAlertTimeSecsAL = null;
	private ArrayList<CustomAlertMessage> mCustomAlertMsgs = null;
	
	   
    public ModuleCustomAlerts(Context context, String moduleId, ArrayList<ContentValues> items, boolean upperCaseGuid)
    {
    	mContext = context;
    	
        // With a null or empty list nothing is loaded, so mCustomAlertMsgs and mAlertIdList stay
        // null.
        if (items != null && items.size() > 0)
        {
        	mCustomAlertPrefs = new CustomAlertPrefs(context, moduleId);
            mAlertTimeSecsAL = mCustomAlertPrefs.getAlertTimesInSecs();
            DebugLog.d("mAlertTimeSecsAL size=" + mAlertTimeSecsAL.size());
            mCustomAlertMsgs = new ArrayList<CustomAlertMessage>();

            // Must run before the loop, because getValidAlertId checks each candidate against this
            // list.
            loadAlertIds();
            
            String guidKey = "guid";
            // The flag selects which spelling of the guid key is read from every item.
            if (upperCaseGuid)
            {
            	guidKey = "GUID";
            }
            
            for (int i = 0; i < items.size(); i++)
            {
            	ContentValues cvItem = items.get(i);
            	mAlertItemGuid = cvItem.getAsString(guidKey);
            	// The date and event-name column names come from the module's alert preferences
            	// rather than fixed keys.
            	mDateTimeColumnValue = cvItem.getAsString(mCustomAlertPrefs.getDateTimeField());
            	mEventNameColumnValue = cvItem.getAsString(mCustomAlertPrefs.getEventNameField());
            	mEventNameColumnValue = ComponentUtilities.translateClassifications(mContext, moduleId, mEventNameColumnValue);
            	
            	DebugLog.d("ModuleCustomAlerts: " + i + ">> mDateTimeColumnValue=" + mDateTimeColumnValue);
            	// Converted to epoch seconds so it can be added to alert times, which are also
            	// seconds.
            	mDateTimeColumnValueSecs = DateFormatter.getCalendarFromString(mDateTimeColumnValue).getTimeInMillis() / 1000;
            	
        		// One message per item per alert time, so 3 items with 2 alert times give 6
        		// messages.
        		Iterator<Long> itr = mAlertTimeSecsAL.iterator();
        		while (itr.hasNext())
        		{
        			long alertTimeSecs = itr.next();
        			// Example: an item at 1,000,000 secs with an alert time of 3600 triggers at
        			// 1,003,600 secs, plus the default offset when the preferences report no
        			// times.
        			long triggerTimeSecs = mDateTimeColumnValueSecs + alertTimeSecs;
        			if (mCustomAlertPrefs.getHasTimes() == false)
        			{
        				triggerTimeSecs += mCustomAlertPrefs.getDefaultTimeOffset();
        			}
            		
                    mFormattedMsg = mCustomAlertPrefs.getFormattedMessage(mEventNameColumnValue, mDateTimeColumnValue, alertTimeSecs);
                    DebugLog.d(i + ">> alertTimeSecs=" + alertTimeSecs, "mDateTimeColumnValueSecs=" + mDateTimeColumnValueSecs, "triggerTimeSecs=" + triggerTimeSecs);
                    
                	// reset the alert id for each date/time
                	int alertId = getValidAlertId();
                    CustomAlertMessage cam = new CustomAlertMessage(moduleId, mAlertItemGuid, mFormattedMsg, triggerTimeSecs, alertId);
                    mCustomAlertMsgs.add(cam);
        		}
                // At this point the scratch fields still hold this item's values.
                logd(i);
            }
        }
        // Logs -1 when no items were given and the list was never created.
        DebugLog.d("mCustomAlertMsgs size=" + (mCustomAlertMsgs == null ? -1 : mCustomAlertMsgs.size()));
    }

    /**
     * Null when the constructor received no items.
     */
    public ArrayList<CustomAlertMessage> getCustomAlertMsgs()
    {
    	return mCustomAlertMsgs;
    }
    
	// Logs the device time zone and returns the given millis as set on a calendar in that zone
	public long convertGMTtoLocalMillis(long time)
	{
		TimeZone deviceTimeZone = Calendar.getInstance().getTimeZone();
		DebugLog.d("convertGMTtoLocalMillis: tz=" + deviceTimeZone.getDisplayName());
        Calendar tempCal = Calendar.getInstance();
        tempCal.setTimeZone(deviceTimeZone);
        tempCal.setTimeInMillis(time);
        return tempCal.getTimeInMillis();
	}
	
    /**
     * Reads mAlertIdList, so it depends on the constructor's non-empty branch having run.
     */
    public void logd(int index)
    {
    	DebugLog.d("logd: " + index + ">"
    		+ "  mEventNameColumnValue=" + mEventNameColumnValue
    		+ "\n  mDateTimeColumnValue=" + mDateTimeColumnValue
    		+ "\n  mFormattedMsg=" + mFormattedMsg
    		+ "\n  alertIdCount=" + mAlertIdList.size()
    	);
    }

    /**
     * Fills mAlertIdList from the AndroidAlertId column of every table row; a null query result
     * leaves it empty.
     */
    private int loadAlertIds()
    {
		mAlertIdList = new ArrayList<Integer>();
		CustomAlertItemsTable cait = CustomAlertItemsTable.getInstance(mContext);
		String cols[] = new String[] { "AndroidAlertId" };
		ArrayList<ContentValues> items = cait.getContentValues(cols, null, null, null);
		if (items != null)
		{
			Iterator<ContentValues> itr = items.iterator();
			while (itr.hasNext())
			{
				ContentValues cv = itr.next();
				Integer id = cv.getAsInteger("AndroidAlertId");
				mAlertIdList.add(id);
			}
		}
		return mAlertIdList.size();
    }
    
	/**
	 * Draws random ints, taking the absolute value, and stops at the first one not among the ids
	 * loaded by loadAlertIds.
	 */
	private int getValidAlertId()
	{
		Random randGenerator = new Random();
		int alertId = 0;
		do
    	{
			alertId = Math.abs(randGenerator.nextInt());
    	}
    	while(mAlertIdList.contains(alertId) == true);
		return alertId;
	}
}
