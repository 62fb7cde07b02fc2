/*
 * Shows a blood sugar entry dialog in which a spinner of reasons replaces the free-text
 * description. The base class fills the value field first; then the spinner is loaded and a
 * position is chosen from the argument description, the stored tracker's description or the first
 * item. On save the base save path reads the description from the spinner's selected item. The
 * list shown to the user and the list used for matching are separate resources that must be
 * aligned by position.
 */
package com.tallatra.rwj.npi.ui.input;

import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import com.tallatra.dao.DaoUtilities;
import com.tallatra.dao.Trackers;
import com.tallatra.rwj.npi.R;

public class EditBloodSugarDialogFragment extends BaseTrackerDialogFragment {
	
	Spinner mBloodSugarSpinner;
	
	public static EditBloodSugarDialogFragment newInstance() {
		return new EditBloodSugarDialogFragment();
	}

	@Override
	protected int getViewId() {
		// Reuses the exercise layout, which supplies the spinner with the id exerciseSpinner.
		return R.layout.exercise_fragment_dialog;
	}
	
	@Override
	protected String getDescriptionText() {
		// Saves the displayed text of the selected reason, taken from the bloodSugarReasons array.
		return (String) mBloodSugarSpinner.getSelectedItem();
	}
	@Override
    protected void setupViews(View view) {
    	// The base setup must run first because it binds mValueEditText, which is used again
    	// below.
    	super.setupViews(view);
    	mBloodSugarSpinner = (Spinner) view.findViewById(R.id.exerciseSpinner);
    	
        ArrayAdapter<CharSequence> reasonsAdapter = ArrayAdapter.createFromResource(getActivity().getBaseContext(), 
        			R.array.bloodSugarReasons, android.R.layout.simple_spinner_item);
        reasonsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);		
        mBloodSugarSpinner.setAdapter(reasonsAdapter);
         
 		// The argument description takes priority over the stored tracker's description; with
 		// neither, the first reason is selected.
 		if (!TextUtils.isEmpty(mDescription)) {
 			setupSpinner(mDescription);
		} else if (mEntity instanceof Trackers) {
			Trackers tracker = (Trackers) mEntity;
			if (!TextUtils.isEmpty(tracker.getDescription()))
				setupSpinner(tracker.getDescription());
			else 
				mBloodSugarSpinner.setSelection(0, true);
		} else {
			mBloodSugarSpinner.setSelection(0, true);
		}
		
		// Sets the value again from the stored tracker, overriding any argument value the base
		// class put in the field.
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
			// Matching is case-insensitive against the Values array, and the match index is
			// applied to the adapter built from the display array; for example, a match at index 2
			// selects the third shown reason. With no match the selection stays unchanged.
			String[] descriptions = getResources().getStringArray(R.array.bloodSugarReasonsValues);
			int i=0;
			for (String d : descriptions) {
				if (description.equalsIgnoreCase(d)) {
					mBloodSugarSpinner.setSelection(i);
					break;
				}
				i++;			
			}
		}
	}		
}
