/*
 * Dialog for editing two daily food targets of a tracker type, calories and carbohydrates.
 * processDialogEvent stores the labels for both fields from an INIT_DIALOG event, setupViews
 * applies them and fills the fields from the entity's DailyTargets, and doSave writes both numbers
 * back into the TrackerTypes entity and posts it as EDIT_DIALOG_TARGET.
 */
package com.tallatra.rwj.npi.ui.input;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tallatra.dao.DailyTargets;
import com.tallatra.dao.DaoUtilities;
import com.tallatra.dao.TrackerTypes;
import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.events.DialogEvent;
import com.tallatra.rwj.npi.events.EventType;
import com.tallatra.rwj.npi.ui.FoodTrackerFragment;

import java.util.List;

public class FoodEditTargetDialogFragment extends EditTargetDialogFragment {

    /**
     * Labels and views for the second (carbohydrate) target, alongside the single-value fields
     * from the base class.
     */
    String mValueLabel2;
    String mValueTypeLabel2;
    EditText mValueEditText2;
    TextView mValueLabelTextView2;

    public FoodEditTargetDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment FoodEditTargetDialogFragment.
     */
    public static FoodEditTargetDialogFragment newInstance() {
        return new FoodEditTargetDialogFragment();
    }

    @Override
    protected int getViewId() {
        return R.layout.food_target_fragment_dialog;
    }

    @Override
    protected void setupViews(View v) {
        mValueEditText = (EditText) v.findViewById(R.id.valueEditText);
        mValueEditText2 = (EditText) v.findViewById(R.id.valueEditText2);

        // A positive preset value fills the first field; for a TrackerTypes entity the branch
        // below replaces it.
        if (mValue > 0) {
            mValueEditText.setText(DaoUtilities.getFormattedValue(mValue));
        }

        mValueLabelTextView = (TextView) v.findViewById(R.id.vauleLabelTextView);
        mValueEditText.setHint(mValueLabel);
        mValueLabelTextView.setText(mValueTypeLabel);

        mValueLabelTextView2 = (TextView) v.findViewById(R.id.vauleLabelTextView2);
        mValueEditText2.setHint(mValueLabel2);
        mValueLabelTextView2.setText(mValueTypeLabel2);

        mDescriptionEditText = (EditText) v.findViewById(R.id.descriptionEditText);

        if (!TextUtils.isEmpty(mDescription)) {
            mDescriptionEditText.setText(mDescription);
        }

        if (mEntity instanceof TrackerTypes) {
            TrackerTypes trackerTypes = (TrackerTypes) mEntity;
            List<DailyTargets> targets = trackerTypes.getTargetValues();
            float target1 = 0, target2 = 0;

            // Each target is matched by comparing its target type with the category ordinals; if
            // several targets match, the last one wins, and other types are ignored.
            for (DailyTargets target : targets) {
                if (FoodTrackerFragment.FoodCategory.CALORIES.ordinal() == target.getTargetType().intValue()) {
                    target1 = target.getValue();
                } else if (FoodTrackerFragment.FoodCategory.CARBOHYDRATES.ordinal() == target.getTargetType().intValue()) {
                    target2 = target.getValue();
                }
            }

            // A missing or zero target leaves its field empty; for example, a list holding only a
            // calories target of 2000 fills the first field and clears the second.
            if (target1 > 0) {
                mValueEditText.setText(DaoUtilities.getFormattedValue(target1));
            } else {
                mValueEditText.setText("");
            }

            if (target2 > 0) {
                mValueEditText2.setText(DaoUtilities.getFormattedValue(target2));
            } else {
                mValueEditText2.setText("");
            }
        }

        if (mDescriptionEditText != null) {
            mDescriptionEditText.setHint(mDescriptionLabel);
        }
    }

    @Override
    protected void doSave() {
        String valueText = mValueEditText.getText().toString();
        String valueText2 = mValueEditText2.getText().toString();

        // Both fields must be non-empty, otherwise nothing is saved and the dialog stays open with
        // no message; DaoUtilities.getFloatFromString parses the text.
        if (mEntity instanceof TrackerTypes && !TextUtils.isEmpty(valueText) && !TextUtils.isEmpty(valueText2)) {
            TrackerTypes trackerTypes = (TrackerTypes) mEntity;

            // Calories are written with third argument 0 and carbohydrates with 1, each tagged
            // with its category ordinal so setupViews can match them again.
            trackerTypes.setDailyTargetValue(DaoUtilities.getFloatFromString(valueText),
                FoodTrackerFragment.FoodCategory.CALORIES.ordinal(), 0);
            trackerTypes.setDailyTargetValue(DaoUtilities.getFloatFromString(valueText2),
                FoodTrackerFragment.FoodCategory.CARBOHYDRATES.ordinal(), 1);

            DialogEvent event = new DialogEvent(FoodEditTargetDialogFragment.class.getSimpleName(),
                EventType.EDIT_DIALOG_TARGET, mEntity);
            mEventBus.post(event);
            dismiss();
        }
    }

    @Override
    protected void processDialogEvent(DialogEvent event) {
        // As in the food entry dialog, only INIT_DIALOG supplies labels and setupViews applies
        // them, so this event must be handled before the views are set up.
        if (event != null) {
            if (event.type == EventType.INIT_DIALOG) {
                mDescriptionLabel = event.descriptionLabel;
                mValueLabel = event.valueLabel;
                mValueTypeLabel = event.valueTypeLabel;
                mValueLabel2 = event.valueLabel2;
                mValueTypeLabel2 = event.valueTypeLabel2;
            }
        }
    }
}
