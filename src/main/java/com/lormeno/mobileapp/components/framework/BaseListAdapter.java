/*
 * Base list adapter that keeps its rows in an ArrayList and, when built, reads the component theme
 * to set the row height, the row layout params and alternating even and odd row colors. Subclasses
 * provide the item views. addMoreItems appends and removeAllItems empties the list, each notifying
 * observers so the attached list redraws.
 */
package com.lormeno.mobileapp.components.framework;

import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.lormeno.mobileapp.config_json.ConfigJsonThemeData;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.ui.canvas.ViewUtilities;
import com.lormeno.mobileapp.utilities.ColorUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter
{
    /**
     * The divisor for telling even rows from odd ones.
     */
    protected static final int TWO = 2;

    protected ListComponent mListComponent;
    protected int mRowHeight;
    protected ConfigRESTComponent mConfigurationDataComponent;
    protected int mEvenRowBackgdColor;
    protected int mOddRowBackgdColor;
    protected AbsListView.LayoutParams mRowParams;
    protected List<T> mListItems;

    /**
     * Without a configuration or theme, the row height and colors stay 0 and mRowParams stays
     * null.
     */
    public BaseListAdapter(ListComponent listComponent, ConfigRESTComponent config)
    {
        mListItems = new ArrayList<>();
        mListComponent = listComponent;
        mConfigurationDataComponent = config;
        if (mConfigurationDataComponent != null)
        {
            ConfigJsonThemeData theme = mConfigurationDataComponent.componentTheme;
            if (theme != null)
            {
                mRowHeight = ViewUtilities.adjustPxByRatio(theme.rowHeight);
                // Each row spans the full usable width at the theme row height, scaled by
                // adjustPxByRatio.
                mRowParams = new AbsListView.LayoutParams(AppConstants.USABLE_WIDTH, mRowHeight);
                mEvenRowBackgdColor = ColorUtils.parseMCDColor(mConfigurationDataComponent.componentTheme.listRowEvenColorBg);
                mOddRowBackgdColor = ColorUtils.parseMCDColor(mConfigurationDataComponent.componentTheme.listRowOddColorBg);
            }
        }
    }

    @Override
    public int getCount()
    {
        return mListItems != null ? mListItems.size() : 0;
    }

    @Override
    public long getItemId(int i)
    {
        // Every item reports id 0.
        return 0;
    }

    /**
     * Items are appended after the existing rows, which suits loading a list one page at a time.
     */
    public void addMoreItems(List<T> items)
    {
        if (mListItems != null)
        {
            mListItems.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void removeAllItems()
    {
        if (mListItems != null)
        {
            mListItems.clear();
            notifyDataSetChanged();
        }
    }
}
