/*
 * Shows a dialog for entering or editing a food entry with two numbers, a calorie value and a
 * carbohydrate value, plus a description, a meal group picked from a spinner, and a date and time
 * chosen through the platform picker dialogs. processDialogEvent stores the labels from an
 * INIT_DIALOG event, setupViews applies them and fills the fields from an existing Trackers
 * entity, and doSave turns the input back into events on mEventBus. The shared Calendar c holds
 * the picked date and time for the pickers, but getDate parses the text shown in the date and time
 * views when saving. A new entry is posted as one NEW_DIALOG_DATA wrapper, while an edit posts
 * separate EDIT_DIALOG_DATA events for the tracker and for each value.
 */
package com.tallatra.rwj.npi.ui.input;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.tallatra.dao.DaoUtilities;
import com.tallatra.dao.TrackerValues;
import com.tallatra.dao.TrackerWrapper;
import com.tallatra.dao.Trackers;
import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.events.DialogEvent;
import com.tallatra.rwj.npi.events.EventType;
import com.tallatra.rwj.npi.ui.FoodTrackerFragment;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class EditFoodDialogFragment extends BaseTrackerDialogFragment {
    /**
     * This pattern and timeFormat must match what getDate reads back, because getDate parses the
     * two shown strings joined by one space with the combined pattern.
     */
    final String dateFormat = "EEE, MMM d, yyyy";
    final String timeFormat="h:mm a";
    /**
     * Shared by both picker listeners and click handlers: the pickers open at its current value
     * and write each picked field into it, and setupViews resets it to an existing entry's date.
     */
    final Calendar c = Calendar.getInstance();
    /**
     * Captured when the fragment is constructed, so a new entry starts at that moment's date and
     * time, not at the moment the dialog is shown.
     */
    Date date = c.getTime();
    /**
     * Built in the constructor from the two patterns with the default locale, like the formatter
     * getDate uses, so shown text and parsed text follow the same rules.
     */
    SimpleDateFormat df;
    SimpleDateFormat tf;

    TextView mFoodDateLabel;
    TextView mFoodDate;
    TextView mFoodTimeLabel;
    TextView mFoodTime;

    Spinner mMealTypeSpinner;
    /**
     * Labels for the second value field, which doSave stores as carbohydrates; processDialogEvent
     * fills them and setupViews applies them.
     */
    String mValueLabel2;
    String mValueTypeLabel2;
    EditText mValueEditText2;
    TextView mValueLabelTextView2;

    public enum MealGroup {
        BREAKFAST,
        LUNCH,
        DINNER,
        SNACK
    };

    public EditFoodDialogFragment() {
        df = new SimpleDateFormat(dateFormat);
        tf=new SimpleDateFormat(timeFormat);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment EditFoodDialogFragment.
     */
    public static EditFoodDialogFragment newInstance() {
        return new EditFoodDialogFragment();
    }

    @Override
    protected int getViewId() {
        return R.layout.food_fragment_dialog;
    }

    @Override
    protected void setupViews(View v) {
        mValueEditText = (EditText) v.findViewById(R.id.valueEditText);
        mValueEditText2 = (EditText) v.findViewById(R.id.valueEditText2);

        // A preset mValue is shown only when it is positive; zero or a negative value leaves the
        // field empty so the hint shows.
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
        mFoodDateLabel=(TextView) v.findViewById(R.id.food_date_text);
        mFoodDate=(TextView) v.findViewById(R.id.food_date_picker);
        // Fills the date view and wires its picker before any existing entry is read; the Trackers
        // branch below overwrites this text when editing.
        setInitialDate();
        mFoodTimeLabel=(TextView)v.findViewById(R.id.food_time_text);
        mFoodTime=(TextView) v.findViewById(R.id.food_time_picker);
        mFoodTime.setGravity(Gravity.RIGHT);
        setInitialTime();

        if (!TextUtils.isEmpty(mDescription)) {
            mDescriptionEditText.setText(mDescription);
        }

        // For an existing entry the description, both values, date and time come from the stored
        // tracker and replace the preset values set above.
        if (mEntity instanceof Trackers) {
            Trackers trackers = (Trackers) mEntity;

            // The stored description replaces the text only while the field is visible; a null or
            // empty description shows as an empty field.
            if (mDescriptionEditText != null && mDescriptionEditText.getVisibility() == View.VISIBLE) {
                String descriptionString = trackers.getDescription();
                mDescriptionEditText.setText(TextUtils.isEmpty(descriptionString) ? "" : descriptionString);
            }

            float value1 = DaoUtilities.getTrackerValueNumber(trackers);
            float value2 = DaoUtilities.getSecondTrackerValueNumber(trackers);

            // Both values are shown only when the first is positive and the second is not
            // negative; for example 450 and 0 are shown as they are, while 0 and 30 clear both
            // fields.
            if (value1 > 0 && value2 >= 0) {
                mValueEditText.setText(DaoUtilities.getFormattedValue(value1));
                mValueEditText2.setText(DaoUtilities.getFormattedValue(value2));
            } else {
                mValueEditText.setText("");
                mValueEditText2.setText("");
            }

            // set date and time
            date = trackers.getDate();
            //Set calendar here which is used in date picker udpate
            c.setTime(date);
            // getDate reads this text, not c, so both views must be refreshed here as well as the
            // calendar.
            mFoodDate.setText(getDateString(date));
            mFoodTime.setText(getTimeString(date));
        }

        if (mDescriptionEditText != null) {
            mDescriptionEditText.setHint(mDescriptionLabel);
        }

        mMealTypeSpinner = (Spinner) v.findViewById(R.id.mealTypeSpinner);

        // Create the adapter using the MealGroup enum
        ArrayAdapter<FoodTrackerFragment.MealGroup> adapter =
            new ArrayAdapter<FoodTrackerFragment.MealGroup>(getActivity().getBaseContext(), android.R.layout.simple_spinner_item,
                FoodTrackerFragment.MealGroup.values());

        // Specify the layout to use when the list of choices appears
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Apply the adapter to the spinner
        mMealTypeSpinner.setAdapter(adapter);

        // The stored group is used directly as the spinner position, matching doSave, which stores
        // getSelectedItemId; an ArrayAdapter reports each item's position as its id. Only the
        // first stored value's group is read.
        if (mEntity instanceof Trackers) {
            Trackers trackers = (Trackers) mEntity;
            TrackerValues values = trackers.getValues().get(0);
            mMealTypeSpinner.setSelection((int) values.getGroup());
        } else {
            // A new entry starts on the first meal group.
            mMealTypeSpinner.setSelection(0,true);
        }
    }

    @Override
    protected void processDialogEvent(DialogEvent event) {
        if (event != null) {
            // Only INIT_DIALOG events carry labels; null and other event types are ignored.
            // setupViews reads these fields, so they take effect only if this runs before the
            // views are set up.
            if (event.type == EventType.INIT_DIALOG) {
                mDescriptionLabel = event.descriptionLabel;
                mValueLabel = event.valueLabel;
                mValueTypeLabel = event.valueTypeLabel;
                mValueLabel2 = event.valueLabel2;
                mValueTypeLabel2 = event.valueTypeLabel2;
            }
        }
    }

    @Override
    protected void doSave() {
        // save data
        String description = getDescriptionText();
        String valueText = mValueEditText.getText().toString();
        String valueText2 = mValueEditText2.getText().toString();

        // Both value fields decide whether saving proceeds. On empty or unparsable input a toast
        // is shown and the dialog stays open.
        if (isNumber(valueText) && isNumber(valueText2)) {
            // isNewData comes from the base class; when it is true, one wrapper holding the
            // tracker and both values is posted so the receiver gets them together.
            if (isNewData()) {
                EventType type = EventType.NEW_DIALOG_DATA;
                TrackerWrapper wrapper = new TrackerWrapper();

                Trackers tracker = new Trackers();
                tracker.setDescription(description);
                // getDate combines the shown date and time text; if that text cannot be parsed,
                // the current time is saved instead.
                tracker.setDate(getDate());
                tracker.setTrackerTypeId(mTrackerTypeId);
                wrapper.tracker = tracker;

                TrackerValues values = new TrackerValues();
                // The first value is stored with the CALORIES category ordinal and the second with
                // CARBOHYDRATES; both use the fragment tag as value type and the selected spinner
                // position as group.
                values.setValue(Float.valueOf(valueText));
                values.setValueType(getTag());
                values.setCategory(FoodTrackerFragment.FoodCategory.CALORIES.ordinal());
                values.setGroup(mMealTypeSpinner.getSelectedItemId());
                wrapper.values.add(values);

                values = new TrackerValues();
                values.setValue(Float.valueOf(valueText2));
                values.setValueType(getTag());
                values.setCategory(FoodTrackerFragment.FoodCategory.CARBOHYDRATES.ordinal());
                values.setGroup(mMealTypeSpinner.getSelectedItemId());
                wrapper.values.add(values);

                DialogEvent dialogEvent = new DialogEvent(getClass().getSimpleName(), type, wrapper);
                mEventBus.post(dialogEvent);
            } else {
                // Editing changes the existing entity in place and posts it; a null or
                // non-Trackers entity posts nothing but the dialog is still dismissed below.
                if (mEntity != null) {
                    EventType type = EventType.EDIT_DIALOG_DATA;
                    if (mEntity instanceof Trackers) {
                        Trackers trackers = (Trackers) mEntity;

                        // send update to entity
                        if (!TextUtils.isEmpty(description) || (mDescriptionEditText != null
                            && mDescriptionEditText.getVisibility() == View.VISIBLE)) {
                            trackers.setDescription(description);
                            trackers.setDate(getDate());
                            DialogEvent event = new DialogEvent(getClass().getSimpleName(), type, mEntity);
                            mEventBus.post(event);
                        }

                        // post value updates
                        List<TrackerValues> values = DaoUtilities.getTrackerValues(trackers);
                        // Each value gets its own event: the first stored value takes the first
                        // field and the second takes the second field, both with the current meal
                        // group.
                        if (values != null && values.size() > 0) {
                            // post value1 update
                            TrackerValues tracker = values.get(0);
                            tracker.setValue(Float.valueOf(mValueEditText.getText().toString()));
                            tracker.setGroup(mMealTypeSpinner.getSelectedItemId());
                            DialogEvent event = new DialogEvent(getClass().getSimpleName(), type, tracker);
                            mEventBus.post(event);

                            // post value2 update
                            tracker = values.get(1);
                            tracker.setValue(Float.valueOf(mValueEditText2.getText().toString()));
                            tracker.setGroup(mMealTypeSpinner.getSelectedItemId());
                            event = new DialogEvent(getClass().getSimpleName(), type, tracker);
                            mEventBus.post(event);
                        }
                    }
                }
            }
            // Reached for every valid input, whichever branch ran.
            dismiss();
        } else {
            Toast.makeText(getActivity(), "Invalid Input", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Shows the date held in the date field and attaches a click handler that opens a
     * DatePickerDialog at the calendar's current day. Picking a day writes year, month and day
     * into c and redraws the view, leaving the hour and minute unchanged.
     */
    public void setInitialDate() {
        String dateFormatLong=df.format(date);
        mFoodDate.setText(dateFormatLong);
        DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int day) {
                c.set(Calendar.YEAR,year);
                c.set(Calendar.MONTH,month);
                c.set(Calendar.DAY_OF_MONTH,day);
                SimpleDateFormat df=new SimpleDateFormat(dateFormat);
                String dateFormatLong=df.format(c.getTime());
                mFoodDate.setText(dateFormatLong);
            }
        };

        mFoodDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getContext(), datePickerListener,
                    c.get(Calendar.YEAR),
                    c.get(Calendar.MONTH),
                    c.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
    }
    /**
     * Uses the shared df, the same pattern as the picker output, so getDate can parse the result
     * back.
     */
    public String getDateString(Date d) {
        return df.format(d);
    }
    /**
     * Works like setInitialDate for the time view: the picker opens at c's hour and minute in
     * 12-hour mode (the final false) and writes the picked hour and minute back into c, leaving
     * the date fields alone.
     */
    public void setInitialTime() {
        String initTime=tf.format(date);
        mFoodTime.setText(initTime);
        TimePickerDialog.OnTimeSetListener timePickerListener=new TimePickerDialog.OnTimeSetListener(){
            public void onTimeSet(TimePicker view, int hour, int minute){
                c.set(Calendar.HOUR_OF_DAY,hour);
                c.set(Calendar.MINUTE,minute);
                SimpleDateFormat tf=new SimpleDateFormat(timeFormat);
                String timeFormatString=tf.format(c.getTime());
                mFoodTime.setText(timeFormatString);
            }
        };
        mFoodTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new TimePickerDialog(getContext(),timePickerListener,
                    c.get(Calendar.HOUR_OF_DAY),
                    c.get(Calendar.MINUTE),false).show();
            }
        });
    }
    public String getTimeString(Date d) {
        return tf.format(d);
    }

    /**
     * Rebuilds the entry time from the two shown strings, joined with a space and parsed with the
     * joined pattern, so seconds and milliseconds come out as zero. On a ParseException the stack
     * trace is printed and the current time is returned.
     */
    public Date getDate() {
        // parse the date
        String dateString = mFoodDate.getText().toString();
        String timeString=mFoodTime.getText().toString();
        dateString=dateString+" "+timeString;
        SimpleDateFormat df = new SimpleDateFormat(dateFormat+" "+timeFormat);
        Date returnDate = new Date();
        try {
            returnDate = df.parse(dateString);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return returnDate;
    }
}
