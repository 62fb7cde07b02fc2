/*
 * Adds an event to the calendar app. The bundle's datestart, timestart, dateend, timeend and name
 * strings are passed with the current Calendar to DateFormatter.getCalendarIntent, and the
 * returned intent is started. A null bundle starts nothing.
 */
package com.lormeno.mobileapp.modules.activitylauncher.activities;

import android.content.Intent;
import android.os.Bundle;

import com.lormeno.mobileapp.modules.activitylauncher.SmartModuleActivityLauncherBase;
import com.lormeno.mobileapp.ui.utilities.DateFormatter;

import java.util.Calendar;

public class AddToCalendarModule extends SmartModuleActivityLauncherBase {

    @Override
    protected void activityReturnedData(Intent data) {
        // No data to handle
    }

    @Override
    protected void doActivity(Bundle data) {
        // Start the calendar app 
        if (data != null) {
            // Missing keys are passed as null; Calendar.getInstance() supplies the current moment
            // in the default time zone.
            Intent intent = DateFormatter.getCalendarIntent(data.getString("datestart"),
                                                            data.getString("timestart"),
                                                            data.getString("dateend"),
                                                            data.getString("timeend"),
                                                            data.getString("name"),
                                                            Calendar.getInstance());
            startActivityForResult( intent, DEFAULT_RESULT_CODE );
        }
    }
    
}
