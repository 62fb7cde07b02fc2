/*
 * Portrait-locked activity that shows a SmartCameraFragment in smart_camera_layout, with an up
 * arrow in the action bar, and inherits ActivityBase's lifecycle handling.
 */
package com.lormeno.mobileapp.activities;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.fragments.SmartCameraFragment;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class SmartCameraActivity extends ActivityBase {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        DebugLog.d();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.smart_camera_activity);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ActionBar actionBar = getSupportActionBar();
        // getSupportActionBar returns null when the theme provides no action bar.
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // The fragment is added only on a fresh create; after recreation the fragment manager
        // restores the existing one, so adding again would duplicate it.
        if (null == savedInstanceState) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction transaction = fm.beginTransaction();
            transaction.add(R.id.smart_camera_layout, SmartCameraFragment.newInstance());
            transaction.commit();
        }
    }
}
