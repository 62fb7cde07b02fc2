/*
 * Dialog for editing the single daily target of a tracker type; the subclasses shown only change
 * its layout. The description field is hidden, and saving writes the typed value into the
 * TrackerTypes entity and posts it on mEventBus as EDIT_DIALOG_TARGET.
 */
package com.tallatra.rwj.npi.ui.input;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tallatra.dao.DaoUtilities;
import com.tallatra.dao.TrackerTypes;
import com.tallatra.rwj.npi.events.DialogEvent;
import com.tallatra.rwj.npi.events.EventType;

public class EditTargetDialogFragment extends BaseTrackerDialogFragment {

    public EditTargetDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment EditTargetDialogFragment.
     */
    public static EditTargetDialogFragment newInstance() {
        return new EditTargetDialogFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Runs after the base view is built, so mDescriptionEditText must already have been found
        // by the super call.
        mDescriptionEditText.setVisibility(View.GONE);

        return v;
    }

    @Override
    protected void doSave() {
        String valueText = mValueEditText.getText().toString();
        // With an empty field or an entity that is not TrackerTypes, nothing is saved and the
        // dialog stays open without any message.
        if (mEntity instanceof TrackerTypes && !TextUtils.isEmpty(valueText)) {
            TrackerTypes trackerTypes = (TrackerTypes) mEntity;
            trackerTypes.setDailyTargetValue(DaoUtilities.getFloatFromString(valueText));

            DialogEvent event = new DialogEvent(getClass().getSimpleName(), EventType.EDIT_DIALOG_TARGET, mEntity);
            mEventBus.post(event);
            dismiss();
        }
    }
}
