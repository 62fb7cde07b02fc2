/*
 * Placeholder activity that the launcher base starts from its default doActivity path; it shows a
 * short toast when created and otherwise behaves exactly as ActivityBase.
 */
package com.lormeno.mobileapp.modules.activitylauncher;

import android.os.Bundle;
import android.widget.Toast;

import com.lormeno.mobileapp.activities.ActivityBase;

public class DefaultLaunchedActivity extends ActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Just so we know something happened.
        Toast.makeText(this, "Default Activity Loaded!", Toast.LENGTH_SHORT).show();
        super.onCreate(savedInstanceState);
    }
    
}
