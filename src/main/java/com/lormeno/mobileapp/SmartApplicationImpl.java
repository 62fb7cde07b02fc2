/*
 * Entry activity that reads the launcher icon id and any data URI on the starting intent, then
 * hands them with the app name and the raw config resource to the module activity's creation
 * routine.
 */
package com.lormeno.mobileapp;

import android.net.Uri;
import android.os.Bundle;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class SmartApplicationImpl extends SmartModuleActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int iconId = AppUtility.getAppIconResId(this);
        Uri data = getIntent().getData();
        onCreateSmartModuleActivity(savedInstanceState, getString(R.string.app_name), R.raw.android_app_config, iconId, data);
    }

    @Override
    public void onDestroy() {
        DebugLog.d();
        super.onDestroy();
    }
}
