/*
 * Sets up the sodium tracker on top of the shared item tracker. newInstance packs the container id
 * and JSON configuration into the arguments. onCreate assigns the tracker name, labels, header
 * colour, empty-list icon and add-button text before handing off to super.onCreate.
 */
package com.tallatra.rwj.npi.ui;

import android.os.Bundle;

import com.tallatra.android.library.ui.BasePluginFragment;
import com.tallatra.rwj.npi.R;

import org.json.JSONObject;

public class SodiumTrackerFragment extends BaseItemTracker {

    public static SodiumTrackerFragment newInstance(int containerViewId, JSONObject jobj) {
        SodiumTrackerFragment fragment = new SodiumTrackerFragment();
        Bundle args = BasePluginFragment.getBundle(containerViewId, jobj);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the base class already sees them while it runs.
        mTrackerName = getString(R.string.sodium_tracker_name);
        mDescriptionLabel = getString(R.string.sodium_description_label);
        mValueLabel = getString(R.string.sodium_tracker_value_type);
        mValueTypeLabel = getString(R.string.sodium_value_type);
        mHeaderBackgroundResourceId = sodiumHeaderColor;
        mEmptyIconResourceId = R.drawable.ic_sodium_transparent;
        mAddButtonText = getString(R.string.sodium_btn_add_string);
        super.onCreate(savedInstanceState);
    }

}
