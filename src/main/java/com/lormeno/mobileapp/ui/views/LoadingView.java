/*
 * Builds a fixed footer row entirely in the constructor, with no later state: a full-width frame
 * padded by 8dp on every side, holding an indeterminate spinner centred in it.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lormeno.mobileapp.R;

/**
 * The footer row of a PaginationListView: a spinner shown while more items may be loaded.
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
        setId(R.id.loading_view);
        // A list row needs AbsListView.LayoutParams: full width, with height taken from the
        // spinner plus padding.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));

        // applyDimension turns 8dp into pixels for this screen's density, e.g. 16 px at density
        // 2.0, and the cast drops any fraction.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        addView(progressBar, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
