package com.lormeno.mobileapp.updaters;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

/**
 * Base class with basic methods to initialize a Local AlarmManager and a PendingIntent to be able to 
 * query for a service. A subclass can then be implemented to use this base class to set a periodic/repeating
 * task or a one time task as needed.
 *
 */
public class SmartUpdater {
	protected Context mContext = null;
	private AlarmManager mAlarmMgr = null;
	private PendingIntent mPendingIntent = null;
	
    /**
     * The AlarmManager is looked up once here, so a null context throws at construction, not at
     * scheduling.
     */
    protected SmartUpdater(Context context)
	{
    	mContext = context;
    	mAlarmMgr = (AlarmManager)mContext.getSystemService(Context.ALARM_SERVICE); 
	}
    
    protected void setOneTimeUpdater(Intent intent, long interval) {
    	DebugLog.method(7, interval);
    	
    	if (intent != null)
    	{
    		// A null intent schedules nothing and leaves any earlier mPendingIntent in place.
    		setOperationPendingIntent(intent);
    		
            // interval is used as an absolute wall-clock trigger time in milliseconds, not as a
            // delay. RTC alarms do not wake a sleeping device.
            mAlarmMgr.set(AlarmManager.RTC, interval, mPendingIntent);
    	}
    }
    
    protected void setPeriodicUpdater(Intent intent, long interval) {
    	DebugLog.method(7, interval);
    	
    	// The alarm from the previous call is cancelled before mPendingIntent is replaced, since
    	// the old reference is lost afterwards.
    	cancelUpdater();
    	
    	if (intent != null) {
            
    		// With request code 0 and FLAG_UPDATE_CURRENT, a matching existing PendingIntent is
    		// reused and its extras are replaced by this intent's.
    		mPendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            // The first run is due immediately. Inexact repeating lets the system batch later
            // runs, so the spacing is only approximate.
            mAlarmMgr.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis(), interval, mPendingIntent);
    	}
    }
	
	private void setOperationPendingIntent(Intent intent)
	{
		DebugLog.method(7);
		
		if (intent != null) {
            mPendingIntent = PendingIntent.getService(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);        	
		}
	}
	
	/**
	 * Cancels the alarm matching this intent. With a null intent, the last stored PendingIntent is
	 * cancelled instead.
	 */
	protected void cancelUpdater(Intent intent) {
		
		setOperationPendingIntent(intent);
		cancelUpdater();
	}
	
	public void cancelUpdater() {
		
		DebugLog.method(7, mAlarmMgr, mPendingIntent);
		
		// No-op when nothing was ever scheduled.
		if ((mAlarmMgr != null) && (mPendingIntent != null)) {
			mAlarmMgr.cancel(mPendingIntent);
		}
	}
}
