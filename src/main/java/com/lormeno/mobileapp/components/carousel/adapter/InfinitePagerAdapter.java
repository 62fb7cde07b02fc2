/*
 * Makes the carousel loop. It reports a huge page count and folds each page position back onto the
 * real item list with a modulo, while PagerViewAdapter still creates and removes the views.
 */
package com.lormeno.mobileapp.components.carousel.adapter;

import android.content.ContentValues;
import android.view.ViewGroup;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;

import java.util.ArrayList;

/**
 * Pager adapter that wraps its items around so the carousel can scroll endlessly.
 */
public class InfinitePagerAdapter extends PagerViewAdapter {

    public InfinitePagerAdapter(ConfigJsonDCMData configJsonData,
                                ArrayList<ContentValues> contentValuesAL,
                                String moduleId,
                                String moduleType,
                                String mboId,
                                SmartModuleActivity smartActivity,
                                double width, double height,boolean isDcm) {
        super(configJsonData, contentValuesAL,moduleId,moduleType, mboId, smartActivity, width, height, isDcm);
    }



    @Override
    public int getCount() {
        // With zero or one item the real count is returned, so a single page doesn't scroll; with
        // more, Integer.MAX_VALUE lets the pager keep paging.
        return getRealCount() <= 1 ? getRealCount() : Integer.MAX_VALUE;
    }


    /**
     * Final so that subclasses can't change the count the modulo below depends on.
     */
    public final int getRealCount() {
        return super.getCount();
    }


    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Guards the modulo against division by zero when there are no items.
        if (getRealCount() <= 0) {
            return null;
        }

        // Example: with 3 items, page 7 shows item 7 % 3 = 1.
        return super.instantiateItem(container, position % getRealCount());
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (getRealCount() <= 0) {
            return;
        }

        // The base removal ignores the position and removes the given view, so the folded position
        // only keeps the call consistent.
        super.destroyItem(container, position % getRealCount(), object);
    }
}
