/*
 * Implements a dialog with one description and one numeric value that creates or edits a tracker
 * entry. Initial text comes from fragment arguments, the labels from the INIT_DIALOG event, and
 * the prefilled values from the stored entity, which may be a Trackers record or a TrackerTypes
 * record with daily targets. On save the value must parse as a float. New data is then posted as a
 * TrackerWrapper, while edits post the changed Trackers and its first TrackerValues as separate
 * EDIT_DIALOG_DATA events. Subclasses swap the layout and how the description text is read.
 */
package com.tallatra.rwj.npi.ui.input;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tallatra.dao.DailyTargets;
import com.tallatra.dao.DaoUtilities;
import com.tallatra.dao.TrackerTypes;
import com.tallatra.dao.TrackerValues;
import com.tallatra.dao.TrackerWrapper;
import com.tallatra.dao.Trackers;
import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.events.DialogEvent;
import com.tallatra.rwj.npi.events.EventType;

import java.util.Date;
import java.util.List;

public abstract class BaseTrackerDialogFragment extends BaseDialogFragment {

	protected static final String DESCRIPTION = "description";
	protected static final String VALUE = "value";
	
	EditText mDescriptionEditText;	
	EditText mValueEditText;
	TextView mValueLabelTextView;
	
	String mDescription;
	String mDescriptionLabel;
	String mValueLabel;
	String mValueTypeLabel;
	/**
	 * Initial value from the arguments; 0 means nothing is prefilled.
	 */
	long mValue;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        Bundle args = getArguments();
		if (args != null) {
			mDescription = args.getString(DESCRIPTION, "");
			mValue = args.getLong(VALUE, 0);
		}
	}
	
    @Override
	protected int getViewId() {
		return R.layout.fragment_dialog;
	}
	
    @Override
	protected void setupViews(View view) {
    	mValueEditText = (EditText) view.findViewById(R.id.valueEditText);
    	if (mValue > 0)
    		mValueEditText.setText(DaoUtilities.getFormattedValue(mValue));
    	mValueLabelTextView = (TextView) view.findViewById(R.id.vauleLabelTextView);
    	
		mValueEditText.setHint(mValueLabel);
		mValueLabelTextView.setText(mValueTypeLabel);
		
		mDescriptionEditText = (EditText) view.findViewById(R.id.descriptionEditText);
    	if (!TextUtils.isEmpty(mDescription))
    		mDescriptionEditText.setText(mDescription);
    	
		// A stored Trackers entity overrides the argument prefill for both description and value;
		// a non-positive stored value clears the field.
		if (mEntity instanceof Trackers) {
			Trackers tracker = (Trackers) mEntity;
			if (mDescriptionEditText != null && mDescriptionEditText.getVisibility() == View.VISIBLE)
				mDescriptionEditText.setText(TextUtils.isEmpty(tracker.getDescription()) ? "" : tracker.getDescription());
			float value = DaoUtilities.getTrackerValueNumber(tracker);
			if (value > 0)
				mValueEditText.setText(DaoUtilities.getFormattedValue(value));
			else
				mValueEditText.setText("");
		} else if (mEntity instanceof TrackerTypes) {
			List<DailyTargets> dailyTargets = ((TrackerTypes) mEntity).getTargetValues();
			float value = 0;
			// The field ends up with the last target's value; with no targets the value stays 0
			// and the field is cleared.
			for (DailyTargets dailyTarget: dailyTargets) {
				value = dailyTarget.getValue();
			}
			if (value > 0)
				mValueEditText.setText(DaoUtilities.getFormattedValue(value));
			else
				mValueEditText.setText("");
		}
		if (mDescriptionEditText != null)
			mDescriptionEditText.setHint(mDescriptionLabel);
	}
    
	@Override
	protected void processDialogEvent(DialogEvent event) {
		// Copies only the label texts; the entity and type id have already been stored by the base
		// handler.
		if (event != null && event.type == EventType.INIT_DIALOG) {
			mDescriptionLabel = event.descriptionLabel;
			mValueLabel = event.valueLabel;
			mValueTypeLabel = event.valueTypeLabel;
		}
	}
	
	/**
	 * Empty string when there is no description field, so the save path never gets null from this
	 * method.
	 */
	protected String getDescriptionText() {
		String description = "";
		if (mDescriptionEditText != null)
			description = mDescriptionEditText.getText().toString();
		return description;
	}
	
	/** True when the text reads as a number; empty text and a lone "." do not. */
	protected static boolean isNumber(String text) {
		try {
			// For example "12.5" parses, but "abc" throws and yields false.
			Float.valueOf(text);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}

	@Override
	protected void doSave() {
		EventType type;	
		String description = getDescriptionText();				
		String value = mValueEditText.getText().toString();
		// An empty or unparsable value rejects the save with a toast and keeps the dialog open.
		// The description may be empty.
		if (isNumber(value)) {
			if (isNewData()) {
				type = EventType.NEW_DIALOG_DATA;
				// Builds the wrapper from a tracker dated now, tied to the stored type id, plus
				// one value whose type is this fragment's tag; for example, input "12.5" becomes a
				// value of 12.5.
				TrackerWrapper wrapper = new TrackerWrapper();
				Trackers tracker = new Trackers();
				tracker.setDescription(description);
				tracker.setDate(new Date());
				tracker.setTrackerTypeId(mTrackerTypeId);
				wrapper.tracker = tracker;
				
				TrackerValues tv = new TrackerValues();
				tv.setValue(Float.valueOf(value));
				tv.setValueType(this.getTag());
				wrapper.values.add(tv);
				
				// The sender is named by the runtime class, so receivers can tell the Add and Edit
				// variants apart.
				DialogEvent event = new DialogEvent(this.getClass().getSimpleName(), type, wrapper); 
				mEventBus.post(event);
			} else if (mEntity != null) {
				type = EventType.EDIT_DIALOG_DATA;
				boolean descriptionEdit = false;

				if (mEntity instanceof Trackers) {
					Trackers t = (Trackers) mEntity;
					// The description is posted when it is non-empty, or when the description
					// field is visible even if it was cleared, so an empty visible field can blank
					// the stored description.
					if (!TextUtils.isEmpty(description)) {
						descriptionEdit = true;
					} else if (mDescriptionEditText != null && mDescriptionEditText.getVisibility() == View.VISIBLE) {
						descriptionEdit = true;
					}
					if (descriptionEdit) {
						t.setDescription(description);
						DialogEvent event = new DialogEvent(this.getClass().getSimpleName(), type, mEntity); 
						mEventBus.post(event);					
					}
					// Only the first stored value is updated, and it is posted as its own event
					// after any description event.
					List<TrackerValues> vals = DaoUtilities.getTrackerValues(t);
					if (vals != null && vals.size() > 0) {
						TrackerValues val = vals.get(0);
						val.setValue(Float.valueOf(mValueEditText.getText().toString()));
						DialogEvent event = new DialogEvent(this.getClass().getSimpleName(), type, val); 
						mEventBus.post(event);
					}
				}
			}
			// The dialog closes after any valid number, even if no event was posted because
			// mEntity was null or not a Trackers.
			this.dismiss();
		} else {
			Toast.makeText(getActivity(), "Invalid Input", Toast.LENGTH_SHORT).show();
		}
	}	

	@Override
	protected boolean isNewData() {
		return false;
	}
}
