/*
 * Shows tracker history as a list grouped under date headers. onCreate creates the adapter,
 * setupViews attaches it to the list and registers a context menu, and bindTrackerValueData turns
 * a list of Trackers into section-header and item rows before refreshing the adapter. A long press
 * on an item row offers delete. The delete request goes out through deleteData as a bus event, and
 * the list reloads when BaseFragment receives the reply.
 */
package com.tallatra.rwj.npi.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.tallatra.dao.Trackers;
import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.models.BaseSectionAdapter;
import com.tallatra.rwj.npi.models.ListSectionAdapter;
import com.tallatra.rwj.npi.utilities.DateUtilities;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Base fragment to be used for showing History grouped by date
 */
public abstract class BaseListTrackerFragment extends BaseTrackerFragment {

    protected BaseAdapter mAdapter;

    /**
     * Records the date string of each section header that bindTrackerValueData adds.
     */
    protected Map<String, Integer> mSections = new HashMap<>();
    protected List<BaseSectionAdapter.Row> mRows;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come after super.onCreate, which sets mInstance; getAdapter passes that value to
        // the adapter.
        mAdapter = getAdapter();
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);

        // This is the view that setEmptyViewVisible swaps with the empty view.
        mDataView = view.findViewById(R.id.listView);
        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setAdapter(mAdapter);
        registerForContextMenu(listView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        if (v.getId() == android.R.id.list) {
            AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

            // Only item rows get the delete entry; section headers get no menu. Menu item id 0
            // matches the case handled in onContextItemSelected.
            if (mAdapter != null && mAdapter.getItem(info.position) instanceof BaseSectionAdapter.RowItem) {
                menu.add(0, 0, 0, R.string.menu_delete);
                Object object = ((BaseSectionAdapter.RowItem)mAdapter.getItem(info.position)).item;

                // determine name from object, or fall back to a generic label
                if (object instanceof Trackers) {
                    Trackers trackers = (Trackers)object;
                    // Example: a tracker with an empty description gets the title "Delete item?".
                    String str = "item";
                    if (!TextUtils.isEmpty(trackers.getDescription()))
                        str = trackers.getDescription();
                    menu.setHeaderTitle("Delete " + str + "?");
                }
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        if (mAdapter != null) {
            switch(item.getItemId()) {
                case 0:
                    Object object = mAdapter.getItem(info.position);
                    if(object instanceof BaseSectionAdapter.RowItem) {
                        // Posts a DELETE request for the wrapped Trackers object. Once the service
                        // replies, BaseFragment shows "Item Deleted" and reloads.
                        deleteData(((BaseSectionAdapter.RowItem) object).item);
                        return true;
                    }
            }
        }

        // Returning false leaves any other menu selection to other handlers.
        return false;
    }

    @Override
    protected void bindTrackerValueData(Object data) {
        if (data instanceof List<?>) {
            List<Trackers> trackers = (List<Trackers>) data;

            // An empty list shows the empty view, but the rows are still rebuilt below so the
            // adapter is cleared.
            if (trackers.size() < 1) {
                setEmptyViewVisible(true);

            } else {
                setEmptyViewVisible(false);
            }

            // bind to list
            mRows = new ArrayList<>();
            Date lastDate = null;
            GregorianCalendar calendar = new GregorianCalendar();
            for (Trackers item : trackers) {
                Date date = DateUtilities.getDateStart(calendar, Calendar.DAY_OF_WEEK, item.getDate());

                // A header is added each time an item's normalized date differs from the one
                // before. Example: items whose start dates are A, A, B give Section A, Row, Row,
                // Section B, Row. The grouping therefore depends on items of the same date being
                // next to each other in the list.
                if (!date.equals(lastDate)) {
                    mRows.add(new BaseSectionAdapter.Section(DateUtilities.getDateString(date)));
                    mSections.put(date.toString(), 0);
                }
                mRows.add(new BaseSectionAdapter.RowItem(item));
                lastDate = date;
            }

            if (mAdapter instanceof BaseSectionAdapter) {
                ((ListSectionAdapter)mAdapter).setRows(mRows);
                mAdapter.notifyDataSetChanged();
            }
        }
        // Runs after the rows are bound, so the base class handles the data once the list already
        // shows it.
        super.bindTrackerValueData(data);
    }

    protected BaseAdapter getAdapter() {
        return new ListSectionAdapter((BaseTrackerFragment) mInstance, mValueTypeLabel);
    }
}
