/*
 * Shows a food tracker with two daily figures: a food total and target from the first target
 * value, and a carbs total and target from the second. Above them sits a list built from nested
 * sections. When tracker values arrive, bindTrackerValueData rebuilds the rows, refreshes the
 * share intent and requests both daily totals again. Sharing writes a CSV through one static
 * stream in a fixed order: deleteCSV, createCSV for the header, then closeOutput, with addToCSV
 * rows landing only while that stream is open.
 */
package com.tallatra.rwj.npi.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.ShareActionProvider;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.tallatra.android.library.ui.BasePluginFragment;
import com.tallatra.dao.DailyTargets;
import com.tallatra.dao.DaoUtilities;
import com.tallatra.dao.TrackerTypes;
import com.tallatra.dao.Trackers;
import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.events.Action;
import com.tallatra.rwj.npi.events.EventType;
import com.tallatra.rwj.npi.models.BaseSectionAdapter;
import com.tallatra.rwj.npi.models.FoodListSectionAdapter;
import com.tallatra.rwj.npi.models.TableSection;
import com.tallatra.rwj.npi.ui.input.AddFoodDialogFragment;
import com.tallatra.rwj.npi.ui.input.EditFoodDialogFragment;
import com.tallatra.rwj.npi.ui.input.FoodEditTargetDialogFragment;
import com.tallatra.rwj.npi.utilities.DateUtilities;
import com.tallatra.rwj.npi.utilities.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import org.json.JSONObject;

public class FoodTrackerFragment extends BaseDropdownTracker {

    /**
     * Static, so it is shared by every instance and by the static addToCSV. It stays set, though
     * closed, after closeOutput.
     */
    static FileOutputStream fileOutputStream;
    File trackers;
    protected TextView mDailyTargetTextView2;
    protected TextView mDailyTotalTextView2;
    /**
     * Carbs labels, handed to every dialog this class opens.
     */
    private String mValueLabel2;
    private String mValueTypeLabel2;




    public static FoodTrackerFragment newInstance(int containerViewId, JSONObject jobj) {
        FoodTrackerFragment fragment = new FoodTrackerFragment();
        Bundle args = BasePluginFragment.getBundle(containerViewId, jobj);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Fields set before super.onCreate are already in place while it runs; the total, target
        // and edit-target texts are only assigned after it returns.
        mTrackerName = getString(R.string.food_tracker_name);
        mDescriptionLabel = getString(R.string.food_description_label);
        mValueLabel = getString(R.string.food_tracker_value_type);
        mValueTypeLabel = getString(R.string.food_value_type);
        mValueLabel2 = getString(R.string.carb_tracker_value_type);
        mValueTypeLabel2 = getString(R.string.carb_value_type);
        mHeaderBackgroundResourceId = foodHeaderColor;
        mEmptyIconResourceId = R.drawable.ic_food_transparent;
        mAddButtonText = getString(R.string.food_btn_add_string);
        super.onCreate(savedInstanceState);
        mTotalLabelText = getString(R.string.food_total_label);
        mTargetLabelText = getString(R.string.food_target_label);
        mEditTargetButtonText = getString(R.string.btn_edit_food_target_string);
        // Same file that createCSV writes through openFileOutput
        trackers = new File(getContext().getFilesDir(), "MyFoods.csv");
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        // Each label id is optional in the layout, so a missing one is skipped instead of
        // throwing. The second pair gets the carbs header type and the first pair the food type
        // label.
        TextView dailyTotalTypeLabelTextView2 = (TextView) view.findViewById(R.id.dailyTotalTypeLabelTextView2);
        if (dailyTotalTypeLabelTextView2 != null) {
            dailyTotalTypeLabelTextView2.setText(getString(R.string.carb_tracker_header_value_type));
        }
        TextView dailyTargetTypeLabelTextView2 = (TextView) view.findViewById(R.id.dailyTargetTypeLabelTextView2);
        if (dailyTargetTypeLabelTextView2 != null) {
            dailyTargetTypeLabelTextView2.setText(getString(R.string.carb_tracker_header_value_type));
        }
        TextView dailyTotalTypeLabelTextView = (TextView) view.findViewById(R.id.dailyTotalTypeLabelTextView);
        if (dailyTotalTypeLabelTextView != null) {
            dailyTotalTypeLabelTextView.setText(getString(R.string.food_type_label));
        }
        TextView dailyTargetTypeLabelTextView = (TextView) view.findViewById(R.id.dailyTargetTypeLabelTextView);
        if (dailyTargetTypeLabelTextView != null) {
            dailyTargetTypeLabelTextView.setText(getString(R.string.food_type_label));
        }
    }

    @Override
    protected int getViewId() {
        return R.layout.food_tracker_layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, parent, savedInstanceState);
        // These lookups must come before updateTargetCarb, which writes to mDailyTargetTextView2
        // whenever a tracker type is already set.
        mDailyTotalTextView2 = (TextView) view.findViewById(R.id.dailyTotalTextView2);
        mDailyTargetTextView2 = (TextView) view.findViewById(R.id.dailyTargetTextView2);
        updateTargetCarb();
        return view;
    }

    @Override
    protected void updateTrackerType() {
        if (mTrackerType != null) {
            // The first target value is the food target, and an empty list shows 0. For targets
            // [1800, 200] this view shows 1800.
            List<DailyTargets> list = mTrackerType.getTargetValues();
            float currentTargetCarbCounts = 0;
            if (list.size() > 0) {
                currentTargetCarbCounts = list.get(0).getValue();
            }
            mDailyTargetTextView.setText(DaoUtilities.getFormattedValue(currentTargetCarbCounts));
        }
    }

    @Override
    protected void bindDailyTrackerData(Object data) {
        if (data instanceof List) {
            List list = (List)data;
            // Only a TrackerTypes first element replaces mTrackerType; otherwise the previous type
            // is kept, and both targets are redrawn either way.
            if (list.size() > 0 && list.get(0) instanceof TrackerTypes) {
                mTrackerType = (TrackerTypes)list.get(0);
            }
            updateTrackerType();
            updateTargetCarb();
        }
    }

    /**
     * Shows the second target value, and 0 when there are fewer than two. For targets [1800, 200]
     * the loop passes index 0 and stops at index 1, giving 200.
     */
    protected void updateTargetCarb() {
        if (mTrackerType != null) {
            List<DailyTargets> list = mTrackerType.getTargetValues();
            float currentTargetCarbCounts = 0;
            int i = 0;
            for (DailyTargets item : list) {
                if (i == 1) {
                    currentTargetCarbCounts = item.getValue();
                    break;
                }
                i++;
            }
            mDailyTargetTextView2.setText(DaoUtilities.getFormattedValue(currentTargetCarbCounts));
        }
    }

    @Override
    protected void loadDailyValue() {
        postToBus(createDataServiceEvent(EventType.DAILY_TOTAL, Action.READ, mTrackerType, false));
        postToBus(createDataServiceEvent(EventType.DAILY_TOTAL_CARBS, Action.READ, mTrackerType, false));
    }

    @Override
    protected void bindDailyTotalCarbData(Object data) {
        // Any payload other than a Float is ignored.
        if (data instanceof Float) {
            mDailyTotalTextView2.setText(DaoUtilities.getFormattedValue((float)data));
        }
    }

    @Override
    public void addData() {
        // Each dialog is shown first and then handed its setup event directly, with the tracker
        // value (null when adding) and the carbs labels.
        AddFoodDialogFragment dialog = AddFoodDialogFragment.newInstance();
        dialog.show(getFragmentManager(), mTrackerName);
        dialog.onEventMainThread(getDialogEvent(null, mValueLabel2, mValueTypeLabel2));
    }

    @Override
    public void editData(Object trackerValue) {
        EditFoodDialogFragment dialog = EditFoodDialogFragment.newInstance();
        dialog.show(getFragmentManager(), mTrackerName);
        dialog.onEventMainThread(getDialogEvent(trackerValue, mValueLabel2, mValueTypeLabel2));
    }

    @Override
    protected void editTargetData(Object trackerValue) {
        FoodEditTargetDialogFragment dialog = FoodEditTargetDialogFragment.newInstance();
        dialog.show(getFragmentManager(), mTrackerName);
        dialog.onEventMainThread(getDialogEvent(trackerValue, mValueLabel2, mValueTypeLabel2));
    }


    @Override
    protected BaseAdapter getAdapter() {
        return new FoodListSectionAdapter((BaseTrackerFragment) mInstance, mValueTypeLabel);
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.share_menu, menu);

        // Locate MenuItem with ShareActionProvider
        MenuItem item = menu.findItem(R.id.menu_item_share);

        // Fetch and store ShareActionProvider
        mShareActionProvider = (ShareActionProvider) MenuItemCompat.getActionProvider(item);
    }

    /**
     * Adds a section header whenever a tracker's start date from getDateStart differs from the
     * previous tracker's, so only date-sorted input gets one header per distinct date. Start dates
     * A, A, B give header A, row, row, header B, row. mSections maps each header date's text to 0.
     */
    private void setupList(List<Trackers> list) {
        GregorianCalendar cal = new GregorianCalendar();
        Date lastDate = null;
        for (Trackers tracker : list) {
            Date date = DateUtilities.getDateStart(cal, Calendar.DAY_OF_WEEK, tracker.getDate());
            if (!date.equals(lastDate)) {
                mRows.add(new BaseSectionAdapter.Section(DateUtilities.getDateString(date)));
                mSections.put(date.toString(), 0);
            }
            mRows.add(new BaseSectionAdapter.RowItem(tracker));
            lastDate = date;
        }
    }

    @Override
    protected void bindTrackerValueData(Object data) {
        // createCSV appends, so without this delete each rebuild would stack a new header onto the
        // old file.
        deleteCSV();
        if (data instanceof List) {
            List list = (List) data;
            // An empty list still reaches setupSharingIntent, which then clears any share intent.
            if (list.size() < 1) {
                setEmptyViewVisible(true);
            } else {
                setEmptyViewVisible(false);
            }
            mRows = new ArrayList<>();
            List<Trackers> sharedTrackers = new ArrayList<>();
            // Every top-level element is cast to TableSection unconditionally. Each one adds a
            // header, then each nested TableSection adds a header followed by its Trackers. Other
            // nested items are skipped. The same Trackers, in display order, feed the share
            // intent.
            for (Object obj : list) {
                TableSection ts = (TableSection) obj;
                mRows.add(new BaseSectionAdapter.Section(ts.name));
                for (Object obj2 : ts.objects) {
                    if (obj2 instanceof TableSection) {
                        TableSection ts2 = (TableSection)obj2;
                        mRows.add(new BaseSectionAdapter.Section(ts2.name));
                        for (Object obj3 : ts2.objects) {
                            if (obj3 instanceof Trackers) {
                                mRows.add(new BaseSectionAdapter.RowItem(obj3));
                                sharedTrackers.add((Trackers) obj3);
                            }
                        }
                    }
                }
            }
            if (mAdapter instanceof BaseSectionAdapter) {
                ((FoodListSectionAdapter)mAdapter).setRows(mRows);
                mAdapter.notifyDataSetChanged();
            }
            setupSharingIntent(sharedTrackers);
        }
        // Runs even when data is not a List.
        loadDailyValue();
        super.loadTracker();
    }

    @Override
    protected <T> void setupSharingIntent(List<T> trackerList) {
        // Nothing happens until onCreateOptionsMenu has stored the provider.
        if (mShareActionProvider != null) {
            if (trackerList != null && trackerList.size() > 0) {
            createCSV();
            // createCSV either assigns a fresh stream or nulls the field on failure, so this flag
            // records whether this call opened the file. It must be read before closeOutput, which
            // leaves the field set.
            boolean csvOpened = fileOutputStream != null;
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.food_sharing_title));
            // An addToCSV call reaches the file only while the stream is open, between createCSV
            // and closeOutput.
            shareIntent.putExtra(Intent.EXTRA_TEXT, Utilities.getFoodSharingData(trackerList));
            closeOutput();
            if (csvOpened) {
                // The authority must match a FileProvider declared for the app that covers the
                // files directory, or getUriForFile throws IllegalArgumentException.
                shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(getContext(),
                        "com.tallatra.rwj.npi.fileprovider", trackers));
            }
            shareIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mShareActionProvider.setShareIntent(shareIntent);

        } else {
            mShareActionProvider.setShareIntent(null);
        }}
    }

    public void deleteCSV() {
        // The result of delete is ignored, so a file that cannot be removed is later appended to.
        if (trackers.exists()) {
            trackers.delete();
        }
    }

    /**
     * Append mode means repeated calls without deleteCSV stack headers. On an exception the trace
     * is printed and the static stream is closed and cleared. The header's six columns match
     * the order written by addToCSV.
     */
    public void createCSV() {
        try {
            fileOutputStream = getContext().openFileOutput("MyFoods.csv", Context.MODE_APPEND);
            String header = "Date, Time, MealType, Name, Calories, Carbs\n";
            fileOutputStream.write(header.getBytes());
        } catch (Exception e) {
            e.printStackTrace();
            closeOutput();
            fileOutputStream = null;
        }
    }

    /**
     * Writes through whichever stream the last createCSV opened, and does nothing if that is null.
     * Each tracker needs at least two values: index 0 gives calories and meal group, index 1
     * carbs.
     */
    public static void addToCSV(Trackers tracker) {
        SimpleDateFormat date = new SimpleDateFormat("MM/dd/yyyy");
        SimpleDateFormat time = new SimpleDateFormat("h:mm a");
        String name = tracker.getDescription();
        float calories = tracker.getValues().get(0).getValue();
        float carbs = tracker.getValues().get(1).getValue();
        Date dateTime = tracker.getDate();
        String timeString = time.format(tracker.getDate());
        String dateString = date.format(dateTime);
        // A group outside 0 to 3 throws, and String.valueOf turns a null description into null.
        // For group 1, name 6" sub and values 450 and 60, the row ends Lunch,"6"" sub", 450.0,
        // 60.0.
        String food = dateString + ", " + timeString + ", " + MealGroup.values()[(int) tracker.getValues().get(0).getGroup()].toString() + ",\"" + String.valueOf(name).replace("\"", "\"\"") + "\", " + calories + ", " + carbs + "\n";
        try {
            if (fileOutputStream != null) {
                fileOutputStream.write(food.getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void closeOutput() {
        try {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    public enum FoodCategory {
        CALORIES,
        CARBOHYDRATES
    }

    /**
     * addToCSV picks these by ordinal, so reordering them changes the meal type written.
     */
    public enum MealGroup {
        Breakfast,
        Lunch,
        Dinner,
        Snack;
    }
}
