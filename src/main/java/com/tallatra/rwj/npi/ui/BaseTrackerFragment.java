/*
 * Base screen for a tracker that shows a daily total and a daily target, and opens add and edit
 * dialogs for one tracker type. onCreate looks up the tracker type by mValueLabel, and
 * onCreateView wires the add and edit-target buttons, the date line and the target value. Loading
 * posts a TRACKER_VALUES read to the bus. Each reply arrives in processDataServiceEvent, and a
 * tracker-values reply triggers further DAILY_TOTAL and TRACKER reads whose replies fill the total
 * and target views. Subclasses must set mValueLabel and the other labels before calling
 * super.onCreate.
 */
package com.tallatra.rwj.npi.ui;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallatra.android.library.ui.BasePluginFragment;
import com.tallatra.android.library.utilities.debug.DebugLog;
import com.tallatra.dao.DailyTargets;
import com.tallatra.dao.DaoUtilities;
import com.tallatra.dao.TrackerTypes;
import com.tallatra.dao.Trackers;
import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.events.Action;
import com.tallatra.rwj.npi.events.DataServiceEvent;
import com.tallatra.rwj.npi.events.DialogEvent;
import com.tallatra.rwj.npi.events.EventType;
import com.tallatra.rwj.npi.ui.input.AddDialogFragment;
import com.tallatra.rwj.npi.ui.input.EditDialogFragment;
import com.tallatra.rwj.npi.ui.input.EditTargetDialogFragment;
import com.tallatra.rwj.npi.utilities.DateUtilities;
import com.tallatra.rwj.npi.utilities.Utilities;

import java.util.Date;
import java.util.List;

public abstract class BaseTrackerFragment extends BaseFragment {
    protected TextView mDailyTotalTextView;
    protected TextView mDailyTargetTextView;

    protected String mTotalLabelText;
    protected String mTargetLabelText;
    protected String mEditTargetButtonText;

    protected String mAddButtonText;
    protected Button mButtonAdd;
    protected Button mButtonEdit;

    protected String mDescriptionLabel;
    protected String mValueTypeLabel;

    protected int mHeaderBackgroundResourceId;
    protected int mEmptyIconResourceId;

    /**
     * The generic label strings are set here, so a subclass that wants its own total label must
     * assign it after super.onCreate returns.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mTotalLabelText = getString(R.string.total_label);
        mTargetLabelText = getString(R.string.target_label);
        mEditTargetButtonText = getString(R.string.btn_edit_target_string);

        setupTracker();
    }

    /**
     * Builds a query object holding only the type name from mValueLabel and reads it through
     * mServiceManager. mTrackerType therefore depends on mValueLabel being assigned before this
     * runs.
     */
    protected void setupTracker() {
        TrackerTypes trackerType = new TrackerTypes();
        trackerType.setTypeName(mValueLabel);

        mTrackerType = mServiceManager.readTrackerType(trackerType);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        inflater.inflate(R.menu.share_menu, menu);

        // The share provider is kept for setupSharingIntent, which does nothing until this has
        // run.
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(menu.findItem(R.id.menu_item_share));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // Each lookup is null-checked, so a layout without an add or edit button still inflates
        // without error.
        mButtonAdd = (Button) view.findViewById(R.id.addButton);
        if (null != mButtonAdd) {
            mButtonAdd.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    BaseTrackerFragment.this.addData();
                }
            });
            mButtonAdd.setText(mAddButtonText);
            // SRC_ATOP tints only the drawn pixels of the button background with addColor, keeping
            // its shape and transparency.
            mButtonAdd.getBackground().setColorFilter(addColor, PorterDuff.Mode.SRC_ATOP);
        }
        mButtonEdit = (Button) view.findViewById(R.id.editButton);
        if (null != mButtonEdit) {
            mButtonEdit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    // mTrackerType is read at click time, so a type replaced later by
                    // bindDailyTrackerData is the one the dialog receives.
                    BaseTrackerFragment.this.editTargetData(mTrackerType);
                }
            });
            mButtonEdit.setText(mEditTargetButtonText);
            mButtonEdit.getBackground().setColorFilter(editColor, PorterDuff.Mode.SRC_ATOP);
        }
        mDailyTotalTextView = (TextView) view.findViewById(R.id.dailyTotalTextView);
        mDailyTargetTextView = (TextView) view.findViewById(R.id.dailyTargetTextView);

        // This must come after the target text view lookup, because updateTrackerType writes to
        // that view.
        updateTrackerType();

        TextView currentDate = (TextView) view.findViewById(R.id.currentDateTextView);
        if (null != currentDate) {
            currentDate.setText(DateUtilities.getDateString(new Date()));
            currentDate.setBackgroundColor(dateColor);
        }

        return view;
    }

    /**
     * mHeaderBackgroundResourceId is used as a color value here, for the header background and the
     * icon tint. It is also copied into the shared static BaseFragment.saveColor.
     */
    protected void setupViews(final View view) {
        View headerView = view.findViewById(R.id.header);
        if (null != headerView) {
            headerView.setBackgroundColor(mHeaderBackgroundResourceId);
            BaseFragment.saveColor = mHeaderBackgroundResourceId;
        }

        TextView dailyTotalLabelView = (TextView) view.findViewById(R.id.dailyTotalLabelTextView);
        if (null != dailyTotalLabelView) {
            dailyTotalLabelView.setText(mTotalLabelText);
        }

        TextView dailyTotalValueView = (TextView) view.findViewById(R.id.dailyTotalTypeLabelTextView);
        if (null != dailyTotalValueView) {
            dailyTotalValueView.setText(mValueTypeLabel);
        }

        TextView dailyTargetLabelView = (TextView) view.findViewById(R.id.dailyTargetLabelTextView);
        if (null != dailyTargetLabelView) {
            dailyTargetLabelView.setText(mTargetLabelText);
        }

        TextView dailyTargetValueView = (TextView) view.findViewById(R.id.dailyTargetTypeLabelTextView);
        if (null != dailyTargetValueView) {
            dailyTargetValueView.setText(mValueTypeLabel);
        }

        ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
        if (null != imageView) {
            imageView.setImageResource(mEmptyIconResourceId);
            imageView.setColorFilter(mHeaderBackgroundResourceId);
        }
    }

    protected int getViewId() {
        return R.layout.tracker_layout;
    }

    /**
     * The dialog is shown first, and then the INIT_DIALOG event is handed to it directly rather
     * than through the bus. Null data marks a new entry with no existing record.
     */
    protected void addData() {
        AddDialogFragment dialog = AddDialogFragment.newInstance();
        dialog.show(getFragmentManager(), mTrackerName);

        DialogEvent dialogEvent = getDialogEvent(null);
        dialog.onEventMainThread(dialogEvent);
    }

    /**
     * Same flow as addData, but the target dialog receives the given data, which is the current
     * tracker type when called from the edit button.
     */
    protected void editTargetData(Object data) {
        EditTargetDialogFragment dialog = EditTargetDialogFragment.newInstance();
        dialog.show(getFragmentManager(), mTrackerName);

        DialogEvent dialogEvent = getDialogEvent(data);
        dialog.onEventMainThread(dialogEvent);
    }

    public void editData(Object data) {
        EditDialogFragment dialog = EditDialogFragment.newInstance();
        dialog.show(getFragmentManager(), mTrackerName);

        DialogEvent dialogEvent = getDialogEvent(data);
        dialog.onEventMainThread(dialogEvent);
    }

    /**
     * Packs the tracker name, labels and tracker type id into an INIT_DIALOG event, so
     * mTrackerType must already be set.
     */
    protected DialogEvent getDialogEvent(Object data) {
        return new DialogEvent(mTrackerName, EventType.INIT_DIALOG, data, mDescriptionLabel, mValueLabel, mValueTypeLabel, mTrackerType.getId());
    }

    /**
     * Variant that also carries a time string and a description string to the dialog.
     */
    protected DialogEvent getDialogEvent(Object data, String time, String desc) {
        return new DialogEvent(mTrackerName, EventType.INIT_DIALOG, data, mDescriptionLabel, mValueLabel, mValueTypeLabel, time, desc, mTrackerType.getId());
    }

    /**
     * The loop keeps only the last DailyTargets value. For example, targets of 5 then 8 show 8,
     * and an empty list shows the formatted 0. When mTrackerType is null the view keeps its
     * current text.
     */
    protected void updateTrackerType() {
        if (null != mTrackerType) {
            List<DailyTargets> dailyTargets = mTrackerType.getTargetValues();
            float value = 0;
            for (DailyTargets dailyTarget : dailyTargets) {
                value = dailyTarget.getValue();
            }

            mDailyTargetTextView.setText(DaoUtilities.getFormattedValue(value));
        }
    }

    /**
     * Runs the base loading first, then requests the tracker values for this type.
     */
    protected void loadData() {
        super.loadData();

        loadTrackerValues();
    }

    /**
     * The reply data itself is ignored. The reply only starts two more reads, the daily total and
     * the tracker type, whose replies return through processDataServiceEvent.
     */
    protected void bindTrackerValueData(Object data) {
        loadDailyValue();
        loadTracker();
    }

    /**
     * Only Float data updates the total, and any other payload leaves the view unchanged.
     */
    protected void bindDailyTotalData(Object data) {
        if (data instanceof Float) {
            mDailyTotalTextView.setText(DaoUtilities.getFormattedValue((Float) data));
        }
    }

    /**
     * Hook for subclasses. Because the base version is empty, a DAILY_TOTAL_CARBS reply acts just
     * like a TRACKER reply here.
     */
    protected void bindDailyTotalCarbData(Object data) {
        // Do nothing
    }

    /**
     * The type is replaced only when the list is non-empty and its first element is a
     * TrackerTypes. The target view is refreshed for any list, even an empty one.
     */
    protected void bindDailyTrackerData(final Object data) {
        if (data instanceof List) {
            List dataList = (List) data;

            if (dataList.size() > 0 && dataList.get(0) instanceof TrackerTypes) {
                mTrackerType = (TrackerTypes) dataList.get(0);
            }
            updateTrackerType();
        }
    }

    /**
     * When mTrackerType is null, the query is posted with no tracker type id set.
     */
    protected void loadTrackerValues() {
        Trackers tracker = new Trackers();
        if (null != mTrackerType) {
            tracker.setTrackerTypeId(mTrackerType.getId());
        }

        postToBus(createDataServiceEvent(EventType.TRACKER_VALUES, Action.READ, tracker, bLoadByDate));
    }

    /**
     * Unlike loadTrackerValues, this read passes false instead of bLoadByDate.
     */
    protected void loadDailyValue() {
        postToBus(createDataServiceEvent(EventType.DAILY_TOTAL, Action.READ, mTrackerType, false));
    }

    protected void loadTracker() {
        postToBus(createDataServiceEvent(EventType.TRACKER, Action.READ, mTrackerType, false));
    }

    /**
     * A null event and any event type not listed below are ignored.
     */
    protected void processDataServiceEvent(DataServiceEvent eventArgs) {
        if (null != eventArgs) {
            switch (eventArgs.type) {
                case TRACKER_VALUES:
                case MEDICINE: {
                    bindTrackerValueData(eventArgs.data);
                    break;
                }
                case DAILY_TOTAL: {
                    bindDailyTotalData(eventArgs.data);
                    break;
                }
                case DAILY_TOTAL_CARBS: {
                    bindDailyTotalCarbData(eventArgs.data);
                    // falls through to also bind the tracker data
                }
                case TRACKER: {
                    bindDailyTrackerData(eventArgs.data);
                    break;
                }
            }
        }
    }

    /**
     * A new share intent is set only when the provider exists and the list has at least one item.
     * Otherwise the previous intent, if any, stays in place.
     */
    protected <T> void setupSharingIntent(List<T> medicine) {
        DebugLog.method(7, mShareActionProvider, medicine);

        if (null != mShareActionProvider &&
                null != medicine && medicine.size() > 0) {
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.medicine_sharing_title));
            sharingIntent.putExtra(Intent.EXTRA_TEXT, Utilities.getSharingData(medicine));
            mShareActionProvider.setShareIntent(sharingIntent);
        }
    }

    /**
     * Three optional color keys are read from the shared static JSON object. A missing or empty
     * value leaves the current color unchanged. dateColor and editColor only reach the views if
     * this runs before onCreateView applies them.
     */
    protected void readJson() {
        super.readJson();

        String textColorString = BasePluginFragment.sJsonObject.optString("headerBackgroundColor", "");
        if (!TextUtils.isEmpty(textColorString)) {
            try {
                mHeaderBackgroundResourceId = Utilities.parseColor(textColorString);
            } catch (IllegalArgumentException e) {
                // ignore the error condition and retain the default color
            }
        }

        textColorString = BasePluginFragment.sJsonObject.optString("dateHeaderBackgroundColor", "");
        if (!TextUtils.isEmpty(textColorString)) {
            try {
                dateColor = Utilities.parseColor(textColorString);
            } catch (IllegalArgumentException e) {
                // ignore the error condition and retain the default color
            }
        }

        textColorString = BasePluginFragment.sJsonObject.optString("editButtonBackgroundColor", "");
        if (!TextUtils.isEmpty(textColorString)) {
            try {
                editColor = Utilities.parseColor(textColorString);
            } catch (IllegalArgumentException e) {
                // ignore the error condition and retain the default color
            }
        }
    }
}
