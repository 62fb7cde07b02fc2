/*
 * Shows a carousel of items for one module. newInstance stores the ids, flex flag and size
 * fractions as arguments, and onCreate reads them back and loads the module's config JSON.
 * onCreateView then queries the item rows through prepareContentValues and hands them to an
 * InfinitePagerAdapter set on a CarouselPagerView. prepareContentValues chooses the table and
 * query from the flex flag; when it gets no rows, it asks CarouselModule to load the empty
 * carousel view instead. The config built in onCreate must exist before onCreateView runs, because
 * both the query and the pager view read it.
 */
package com.lormeno.mobileapp.components.carousel;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.components.carousel.adapter.InfinitePagerAdapter;
import com.lormeno.mobileapp.components.carousel.view.CarouselPagerView;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonGeneralViewData;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.database.tables.SmartDbTableBase;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;

import org.json.JSONObject;

public class CarouselViewFragment extends FragmentBase {
    protected CarouselPagerView         mCarouselPagerView;
    protected InfinitePagerAdapter      mInfinitePagerAdapter;

    private   ConfigJsonDCMData         mConfigJsonData;
    private   ArrayList<ContentValues>  mContentValuesAL;

    private   String                    mMboId;
    private   String                    mModuleId;
    /**
     * Width and height are fractions of the usable screen area, not pixels; PagerViewAdapter
     * multiplies them by AppConstants.USABLE_WIDTH and USABLE_HEIGHT.
     */
    private   double                    mWidth;
    private   double                    mHeight;

    private   boolean    mIsFlexModule;

    private   String    mModuleType;

    /**
     * Bundle keys shared by newInstance and onCreate; each pair must keep writing and reading
     * through the same constant, whatever its string value is.
     */
    private static final String KEY_MODULE_TYPE     = "key_is_flex_module";
    public  static final String KEY_WIDTH           = "key_width";
    public  static final String KEY_HEIGHT          = "key_height";

    private static final String KEY_IS_FLEX_MODULE = "key_module_type";



    /**
     * Every parameter goes into the argument bundle, so the values survive the framework
     * recreating the fragment; onCreate reads them back with the same keys.
     */
    public static CarouselViewFragment newInstance(String mboId, String moduleId, String moduleType,boolean isFlexModule, double width, double height) {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "newInstance()", mboId, isFlexModule, "---");

        CarouselViewFragment fragment = new CarouselViewFragment();

        Bundle args = new Bundle();
        args.putString("key_mboid", mboId);
        args.putString("key_module_id", moduleId);
        args.putString(KEY_MODULE_TYPE, moduleType);
        args.putBoolean(KEY_IS_FLEX_MODULE, isFlexModule);
        args.putDouble(KEY_WIDTH, width);
        args.putDouble(KEY_HEIGHT, height);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle args = getArguments();
        // With no arguments, the ids stay null, the flag stays false and the sizes stay 0.
        if (args != null) {
            mMboId    = args.getString("key_mboid");
            mModuleId = args.getString("key_module_id");
            mModuleType = args.getString(KEY_MODULE_TYPE);
            mIsFlexModule = args.getBoolean(KEY_IS_FLEX_MODULE);
            mWidth = args.getDouble(KEY_WIDTH);
            mHeight = args.getDouble(KEY_HEIGHT);
        }

        // The config JSON is looked up by the mbo id, so the arguments must be read before this
        // line.
        JSONObject json = mModuleConfigJsonPrefs.getModuleConfigJsonObject(mMboId);
        mConfigJsonData =
                new ConfigJsonDCMData(json, false);

        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "onCreate()", mMboId, mIsFlexModule, mConfigJsonData, "---");

        ModuleUtilities.generateClassOptionsDataTable(mSmartActivity, mConfigJsonData, mMboId);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Must run before the adapter is built, because it fills mContentValuesAL; the list can
        // end up null when the table query returns null.
        prepareContentValues();
        ConfigJsonGeneralViewData genViewData = mConfigJsonData.views.mCarouselViewConfigData;


        mCarouselPagerView = new CarouselPagerView(mSmartActivity, genViewData);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.MATCH_PARENT);
        mCarouselPagerView.setLayoutParams(layoutParams);
        // transparent background
        mCarouselPagerView.setBackgroundColor(0);

        // The adapter is attached only when the query produced a list. An empty list still gets an
        // adapter with zero pages, while prepareContentValues has already asked for the empty
        // carousel view.
        if (mConfigJsonData != null && mContentValuesAL != null) {
            mInfinitePagerAdapter =
                    new InfinitePagerAdapter(mConfigJsonData, mContentValuesAL, mModuleId,mModuleType, mMboId, mSmartActivity, mWidth, mHeight, mIsFlexModule);
            mCarouselPagerView.setAdapter(mInfinitePagerAdapter);

        }

        // The pager view is returned even when no adapter was set, so the fragment always has a
        // view.
        return mCarouselPagerView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }



    /**
     * Loads the carousel items; shows the empty carousel view when there are none.
     */
    private void prepareContentValues() {
        if (DebugLog.isInDebugMode())
            DebugLog.v("+++", "prepareContentValues()", "---");

        DebugLog.d("prepareContentValues: moduleType=" + mModuleType);

        // Starting with an empty list means a missing carousel view config leads to the empty
        // carousel view rather than a null list.
        mContentValuesAL = new ArrayList<ContentValues>();

        String orderBy   = mConfigJsonData.generalData.mOrderBy;
        String fullQuery;
        SmartDbTableBase table;

        if (mConfigJsonData.views.mCarouselViewConfigData != null) {
            if (mIsFlexModule) {
                // mHasMark is an int flag; only the value 1 counts as true.
                boolean mark = (mConfigJsonData.dcmOptions.mHasMark == 1) ? true : false;
                table = new FlexModuleDataTable(mSmartActivity, mMboId);
                // The flex query is built from the order, the table name, the mbo id, the mark
                // flag and the publishing flag, and it is limited to the configured item count.
                fullQuery = FlexModuleDataTable.dcmFullQueryListDataTable(mSmartActivity,
                        orderBy,
                        table.getTableName(),
                        null,
                        null,
                        mMboId,
                        null,
                        mark,
                        mConfigJsonData.views.mCarouselViewConfigData.mPublishingEnabled,
                        mConfigJsonData.views.mCarouselViewConfigData.base.mItemCount);
            }
            else {
                // The plain list table gets a simpler query that uses only the table name, the
                // order and the item count.
                table = new ListDataTable(mSmartActivity, mMboId);
                fullQuery = ListDataTable.fullQueryListDataTable(mSmartActivity,
                        table.getTableName(),
                        null,
                        null,
                        null,
                        orderBy,
                        mConfigJsonData.views.mCarouselViewConfigData.base.mItemCount);
            }

            DebugLog.d("fullQuery=" + fullQuery);

            // rawQueryTable may replace the list with null, which the check below handles.
            mContentValuesAL =
                    table.rawQueryTable(fullQuery);

        }

        // A null result and an empty result both load the same empty carousel view, placed using
        // this fragment's id from getId.
        if (mContentValuesAL == null) {
            CarouselModule.loadEmptyCarouselView(mSmartActivity, mModuleId, mMboId, mWidth, mHeight, getId());
        } else if (mContentValuesAL.size() <= 0) {
            CarouselModule.loadEmptyCarouselView(mSmartActivity, mModuleId, mMboId, mWidth, mHeight, getId());
        }
    }

    @Override
    protected void logAnalytics() {

    }
}
