/*
 * Exercise tracker screen built on the base tracker flow. onCreate sets the exercise labels, icon,
 * header color and add-button text before the base onCreate looks up the tracker type by
 * mValueLabel. Add and edit open exercise-specific dialogs, each initialized with the event built
 * by the base class.
 */
package com.tallatra.rwj.npi.ui;

import android.os.Bundle;

import com.tallatra.android.library.ui.BasePluginFragment;
import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.events.DialogEvent;
import com.tallatra.rwj.npi.ui.input.AddExerciseDialogFragment;
import com.tallatra.rwj.npi.ui.input.EditExerciseDialogFragment;

import org.json.JSONObject;

public class ExerciseTrackerFragment extends BaseDropdownTracker {

    /**
     * The section number and JSON configuration are stored as fragment arguments rather than
     * fields, so they are kept when the fragment is recreated.
     */
    public static ExerciseTrackerFragment newInstance(int sectionNumber, JSONObject jsonObject) {
        ExerciseTrackerFragment fragment = new ExerciseTrackerFragment();
        fragment.setArguments(BasePluginFragment.getBundle(sectionNumber, jsonObject));

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // These fields are set before super.onCreate, because the base onCreate uses mValueLabel
        // to read the tracker type.
        mTrackerName = getString(R.string.exercise_tracker_name);

        mDescriptionLabel = getString(R.string.exercise_description_label);
        mValueLabel = getString(R.string.exercise_tracker_value_type);
        mValueTypeLabel = getString(R.string.exercise_value_type);

        mEmptyIconResourceId = R.drawable.ic_exercise_transparent;
        mHeaderBackgroundResourceId = exerciseHeaderColor;

        mAddButtonText = getString(R.string.exercise_btn_add_string);

        // Nothing is changed after the base call, so the generic total label from the base
        // onCreate stays in use.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void addData() {
        AddExerciseDialogFragment dialog = AddExerciseDialogFragment.newInstance();
        dialog.show(getFragmentManager(), mTrackerName);

        DialogEvent dialogEvent = getDialogEvent(null);
        dialog.onEventMainThread(dialogEvent);
    }


    @Override
    public void editData(Object data) {
        EditExerciseDialogFragment dialog = EditExerciseDialogFragment.newInstance();
        dialog.show(getFragmentManager(), mTrackerName);

        DialogEvent dialogEvent = getDialogEvent(data);
        dialog.onEventMainThread(dialogEvent);
    }
}
