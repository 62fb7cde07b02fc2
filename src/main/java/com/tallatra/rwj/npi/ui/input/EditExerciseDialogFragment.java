/*
 * Shows an exercise entry dialog in which a spinner of exercise names replaces the free-text
 * description. The base setup fills the value field first; then the spinner is loaded from
 * exerciseNames, and its selection is restored from the argument description, the stored tracker's
 * description or the first entry. On save the selected name becomes the tracker description. Names
 * are matched against exerciseNamesValues by position, so both arrays must list exercises in the
 * same order.
 */
package com.tallatra.rwj.npi.ui.input;

import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.tallatra.dao.DaoUtilities;
import com.tallatra.dao.Trackers;
import com.tallatra.rwj.npi.R;

public class EditExerciseDialogFragment extends BaseTrackerDialogFragment {
	
	Spinner mExerciseSpinner;
	
	public static EditExerciseDialogFragment newInstance() {
		return new EditExerciseDialogFragment();
	}

	@Override
	protected int getViewId() {
		return R.layout.exercise_fragment_dialog;
	}
	
	@Override
	protected String getDescriptionText() {
		// Returns the displayed name of the selected exercise, which the base save path uses as
		// the description.
		return (String) mExerciseSpinner.getSelectedItem();
	}
	@Override
    protected void setupViews(View view) {
    	// Called first so that mValueEditText is bound before the value is set again below.
    	super.setupViews(view);
    	mExerciseSpinner = (Spinner) view.findViewById(R.id.exerciseSpinner);
    	
        ArrayAdapter<CharSequence> exerciseNamesAdapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(), 
      			R.array.exerciseNames, android.R.layout.simple_spinner_item);
        exerciseNamesAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
      	mExerciseSpinner.setAdapter(exerciseNamesAdapter);
      	
		// The argument description wins over the entity's description, and the first exercise is
		// the fallback.
		if (!TextUtils.isEmpty(mDescription)) {
			setupSpinner(mDescription);
		} else if (mEntity instanceof Trackers) {
			Trackers tracker = (Trackers) mEntity;
			if (!TextUtils.isEmpty(tracker.getDescription()))
				setupSpinner(tracker.getDescription());
			else 
				mExerciseSpinner.setSelection(0, true);
		} else {
			mExerciseSpinner.setSelection(0, true);
		}
		
		// A stored tracker's value replaces whatever the base setup put in the field, and a
		// non-positive value leaves it empty.
		if (mEntity instanceof Trackers) {
			Trackers tracker = (Trackers) mEntity;
			float value = DaoUtilities.getTrackerValueNumber(tracker);
			if (value > 0)
				mValueEditText.setText(DaoUtilities.getFormattedValue(value));
			else
				mValueEditText.setText("");
		}
	}
	
	private void setupSpinner(String description) {
		if (!TextUtils.isEmpty(description)) {
			// Case-insensitive search; the index found in exerciseNamesValues selects the same
			// position in the displayed names, and no match leaves the selection unchanged.
			String[] descriptions = getResources().getStringArray(R.array.exerciseNamesValues);
			int i=0;
			for (String d : descriptions) {
				if (description.equalsIgnoreCase(d)) {
					mExerciseSpinner.setSelection(i);
					break;
				}
				i++;			
			}
		}
	}
}
