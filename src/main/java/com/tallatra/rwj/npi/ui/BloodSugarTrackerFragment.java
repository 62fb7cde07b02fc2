/*
 * Blood sugar tracker screen built on the base tracker flow. onCreate sets the blood sugar labels,
 * icon, header color and add-button text before the base onCreate looks up the tracker type. It
 * also replaces the total label with a reading label afterwards. Add and edit open
 * blood-sugar-specific dialogs, which receive the same INIT_DIALOG event the base class builds.
 */
package com.tallatra.rwj.npi.ui;

import android.os.Bundle;

import com.tallatra.android.library.ui.BasePluginFragment;
import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.events.DialogEvent;
import com.tallatra.rwj.npi.ui.input.AddBloodSugarDialogFragment;
import com.tallatra.rwj.npi.ui.input.EditBloodSugarDialogFragment;

import org.json.JSONObject;

public class BloodSugarTrackerFragment extends BaseDropdownTracker {

    /**
     * The section number and JSON configuration travel as fragment arguments, so they survive the
     * fragment being recreated.
     */
    public static BloodSugarTrackerFragment newInstance(int sectionNumber, JSONObject jsonObject) {
        BloodSugarTrackerFragment fragment = new BloodSugarTrackerFragment();
        fragment.setArguments(BasePluginFragment.getBundle(sectionNumber, jsonObject));

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields must be set before super.onCreate, because the base setupTracker looks up
        // the tracker type by mValueLabel.
        mTrackerName = getString(R.string.blood_sugar_tracker_name);

        mDescriptionLabel = getString(R.string.blood_sugar_description_label);
        mValueLabel = getString(R.string.blood_sugar_tracker_value_type);
        mValueTypeLabel = getString(R.string.blood_sugar_value_type);

        mEmptyIconResourceId = R.drawable.ic_blood_sugar_transparent;
        mHeaderBackgroundResourceId = bloodSugarHeaderColor;

        mAddButtonText = getString(R.string.blood_sugar_btn_add_string);

        super.onCreate(savedInstanceState);

        // This assignment runs after super.onCreate so it overwrites the generic total label set
        // there.
        mTotalLabelText = getString(R.string.blood_sugar_reading_label);
    }

    @Override
    public void addData() {
        AddBloodSugarDialogFragment dialog = AddBloodSugarDialogFragment.newInstance();
        dialog.show(getFragmentManager(), mTrackerName);

        DialogEvent dialogEvent = getDialogEvent(null);
        dialog.onEventMainThread(dialogEvent);
    }

    @Override
    public void editData(Object data) {
        EditBloodSugarDialogFragment dialog = EditBloodSugarDialogFragment.newInstance();
        dialog.show(getFragmentManager(), mTrackerName);

        DialogEvent dialogEvent = getDialogEvent(data);
        dialog.onEventMainThread(dialogEvent);
    }
}
