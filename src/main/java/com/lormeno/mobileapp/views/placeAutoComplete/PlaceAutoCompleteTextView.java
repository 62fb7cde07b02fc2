/*
 * An auto-complete text field that suggests places from the city list held by SmartAppCredentials,
 * or from its zip list when no valid city list exists. initPlaceListAdapter must be called to
 * attach any suggestions. The adapter's filter searches the zip list for short all-digit input and
 * the city list otherwise. It then swaps in a new adapter holding just the matches.
 */
package com.lormeno.mobileapp.views.placeAutoComplete;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;

import com.lormeno.mobileapp.components.SmartAppCredentials;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;

public class PlaceAutoCompleteTextView extends AutoCompleteTextView {

    /**
     * Suggestions appear once two characters are typed; the threshold is applied in
     * initPlaceListAdapter.
     */
    private static final int THRESHOLD = 2;

    public PlaceAutoCompleteTextView(Context context) {
        super(context);
    }

    public PlaceAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public String getInputText() {
        return getText().toString().trim();
    }

    /**
     * Cities take precedence over zip codes; if neither list passes AppUtility.isValidArrayList,
     * this call sets no adapter.
     */
    public void initPlaceListAdapter(Context context) {
        setThreshold(THRESHOLD);

        SmartAppCredentials credentials = SmartAppCredentials.getInstance(getContext());
        ArrayList<String> cities = credentials.getCityList();
        if (AppUtility.isValidArrayList(cities)) {
            setPlaceListAdapter(cities);
        } else {
            ArrayList<String> zipcodes = credentials.getZipList();
            if (AppUtility.isValidArrayList(zipcodes)) {
                setPlaceListAdapter(zipcodes);
            }
        }
    }

    private void setPlaceListAdapter(ArrayList<String> lst) {
        PlaceListAdapter adapter = new PlaceListAdapter(getContext(),
                android.R.layout.select_dialog_item, lst);
        setAdapter(adapter);
    }

    private boolean likeZipcode(CharSequence constraint) {
        // For example, "1234" counts as a zip prefix, but "123456" has six digits, so the city
        // list is searched instead.
        return TextUtils.isDigitsOnly(constraint) && constraint.length() <= 5;
    }

    private class PlaceListAdapter extends ArrayAdapter<String> {
        private PlaceFilter mPlaceFilter;

        public PlaceListAdapter(Context context, int resource, ArrayList<String> lst) {
            super(context, resource, lst);
        }

        @Override
        public Filter getFilter() {
            // The filter is created lazily and reused for the life of this adapter instance.
            if (mPlaceFilter == null) {
                mPlaceFilter = new PlaceFilter();
            }
            return mPlaceFilter;
        }

        private class PlaceFilter extends Filter {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // The trimmed text is matched against the full credential lists, not against the
                // items this adapter currently shows.
                String constraintStr = constraint.toString().trim();
                DebugLog.d("constraintStr=" + constraintStr);
                FilterResults filterResults = new FilterResults();
                if (!TextUtils.isEmpty(constraintStr)) {
                    List<String> addresses;
                    SmartAppCredentials credentials = SmartAppCredentials.getInstance(getContext());
                    if (likeZipcode(constraintStr)) {
                        addresses = AppUtility.filterStartInList(constraintStr, credentials.getZipList(), true);
                    } else {
                        addresses = AppUtility.filterStartInList(constraintStr, credentials.getCityList(), false);
                    }

                    // A null match list leaves the count at zero, so publishResults takes the
                    // invalidate branch.
                    if (addresses != null) {
                        filterResults.values = addresses;
                        filterResults.count = addresses.size();
                    }
                }
                return filterResults;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                DebugLog.d("constraint=" + constraint, "results=" + results.count);
                if (results.count == 0) {
                    // With no matches, observers are told the current data is invalid instead of
                    // receiving an empty list.
                    notifyDataSetInvalidated();
                } else {
                    // The cast assumes the match list built in performFiltering is an ArrayList.
                    ArrayList<String> addresses = (ArrayList<String>) results.values;
                    // Each non-empty result replaces the view's adapter, so the next keystroke
                    // filters through the new adapter's own PlaceFilter.
                    setPlaceListAdapter(addresses);
                }
            }
        }
    }
}
