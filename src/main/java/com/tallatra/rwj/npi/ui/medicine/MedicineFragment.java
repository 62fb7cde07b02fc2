package com.tallatra.rwj.npi.ui.medicine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.tallatra.android.library.ui.BasePluginFragment;
import com.tallatra.dao.Medicines;
import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.events.Action;
import com.tallatra.rwj.npi.events.EventType;
import com.tallatra.rwj.npi.events.GoToEvent;
import com.tallatra.rwj.npi.models.BaseSectionAdapter;
import com.tallatra.rwj.npi.models.MedicineListSectionAdapter;
import com.tallatra.rwj.npi.ui.BaseListTrackerFragment;
import com.tallatra.rwj.npi.ui.BaseTrackerFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of medicines. Adding one or tapping one opens MedicineDetailFragment, which the
 * medicine tracker shows in this list's place.
 */
public class MedicineFragment extends BaseListTrackerFragment {

    public static Fragment newInstance(int containerViewId) {
        MedicineFragment fragment = new MedicineFragment();
        fragment.setArguments(BasePluginFragment.getBundle(containerViewId));
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mTrackerName = getString(R.string.medicine_tracker_name);
        mAddButtonText = getString(R.string.medicine_btn_add_string);
        super.onCreate(savedInstanceState);
    }

    /**
     * Medicines are kept in their own table, so this list has no tracker type, no target and
     * nothing for the clean-up of old entries.
     */
    @Override
    protected void setupTracker() {
    }

    @Override
    protected int getViewId() {
        return R.layout.medicine_list_layout;
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);

        if (mEmptyView instanceof TextView) {
            ((TextView) mEmptyView).setText(emptyMedicineListText);
        }

        ListView listView = (ListView) view.findViewById(android.R.id.list);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                Object row = mAdapter.getItem(position);
                if (row instanceof BaseSectionAdapter.RowItem) {
                    editData(((BaseSectionAdapter.RowItem) row).item);
                }
            }
        });
    }

    @Override
    protected BaseAdapter getAdapter() {
        return new MedicineListSectionAdapter((BaseTrackerFragment) mInstance, mValueTypeLabel);
    }

    @Override
    protected void addData() {
        showDetails(0);
    }

    @Override
    public void editData(Object data) {
        if (data instanceof Medicines) {
            showDetails(((Medicines) data).getId());
        }
    }

    /**
     * Asks the medicine tracker to show the details of a medicine, or of a new one for id 0.
     */
    protected void showDetails(long medicineId) {
        postToBus(new GoToEvent(String.valueOf(getId()), EventType.GO_TO_VIEW,
                MedicineDetailFragment.newInstance(sContainerViewId, medicineId)));
    }

    @Override
    protected void loadTrackerValues() {
        Medicines medicines = new Medicines();
        medicines.loadAll = true;
        postToBus(createDataServiceEvent(EventType.MEDICINE, Action.READ, medicines, false));
    }

    /**
     * Lists every medicine as a row of its own and offers the list for sharing.
     */
    @Override
    protected void bindTrackerValueData(Object data) {
        if (data instanceof List<?>) {
            List<?> medicines = (List<?>) data;
            setEmptyViewVisible(medicines.isEmpty());

            mRows = new ArrayList<>();
            for (Object medicine : medicines) {
                mRows.add(new BaseSectionAdapter.RowItem(medicine));
            }
            ((BaseSectionAdapter) mAdapter).setRows(mRows);
            mAdapter.notifyDataSetChanged();

            setupSharingIntent(medicines);
        }
    }
}
