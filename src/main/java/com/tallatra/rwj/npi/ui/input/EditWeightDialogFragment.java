/*
 * Dialog for recording a weight value with a description. Saving wraps the tracker and one value
 * into a TrackerWrapper and posts it as EDIT_DIALOG_DATA for both new and existing entries, and
 * isNewData is overridden to report false.
 */
package com.tallatra.rwj.npi.ui.input;

import android.widget.Toast;

import com.tallatra.dao.TrackerValues;
import com.tallatra.dao.TrackerWrapper;
import com.tallatra.dao.Trackers;
import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.events.DialogEvent;
import com.tallatra.rwj.npi.events.EventType;

import java.util.Date;

public class EditWeightDialogFragment extends BaseTrackerDialogFragment {

    public EditWeightDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment EditWeightDialogFragment.
     */
    public static EditWeightDialogFragment newInstance() {
        return new EditWeightDialogFragment();
    }

    @Override
    protected int getViewId() {
        return R.layout.weight_fragment_dialog;
    }

    @Override
    protected void doSave() {
        // save data
        String valueText = mValueEditText.getText().toString();
        String description = getDescriptionText();

        if (isNumber(valueText)) {
            TrackerWrapper wrapper = new TrackerWrapper();

            EventType type = EventType.EDIT_DIALOG_DATA;
            Trackers tracker;

            // An existing Trackers entity is updated in place; otherwise a new tracker is created
            // with id -1.
            if (mEntity instanceof Trackers) {
                tracker = (Trackers) mEntity;
            } else {
                tracker = new Trackers();
                tracker.setId(-1L);
            }

            tracker.setDescription(description);
            // The date is always set to now, so editing an entry also moves it to the current
            // time.
            tracker.setDate(new Date());
            tracker.setTrackerTypeId(mTrackerTypeId);
            wrapper.tracker = tracker;

            // Only one value is added, typed with the fragment tag; no category or group is set.
            TrackerValues values = new TrackerValues();
            values.setValue(Float.valueOf(valueText));
            values.setValueType(getTag());
            wrapper.values.add(values);

            DialogEvent dialogEvent = new DialogEvent(EditWeightDialogFragment.class.getSimpleName(), type, wrapper);
            mEventBus.post(dialogEvent);
            dismiss();
        } else {
            Toast.makeText(getActivity(), "Invalid Input", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * doSave here does not consult this; the override only changes what base-class code sees.
     */
    @Override
    protected boolean isNewData() {
        return false;
    }
}
