/*
 * Builds one view's layout record from a JSON object: sizes, position, scale, type, publishing
 * flag, its child nodes and an optional navigation view. The superclass constructor runs first
 * with the same object and flag. The constructor then sets defaults. When an object is given, it
 * overwrites each field from its key in Names and hands the same object to
 * ParseConfigDataUtils.parseListViewChildren for the children. It also builds a
 * ConfigJsonNavigationViewData from the nested NavigationView object, which in turn builds its
 * button, style and theme records.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;

import org.json.JSONObject;

public class ConfigJsonGeneralViewData extends ConfigBaseAndTheme {

    /**
     * Child nodes as produced by ParseConfigDataUtils.parseListViewChildren from this same object;
     * stays null when no object is given.
     */
    public ConfigJsonChildData[] mChildDataArr;
    /**
     * Content and view sizes are doubles read with optDouble, so fractions survive, e.g. 320.5 in
     * the JSON stays 320.5.
     */
    public double mContentHeight;
    public double mContentWidth;
    public double mHeight;
    public ConfigJsonNavigationViewData mNavigationView;
    /**
     * Positions are ints read with optInt, so a fractional value is cut toward zero, e.g. 12.9
     * becomes 12.
     */
    public int mPositionX;
    public int mPositionY;
    /**
     * optBoolean gives true for a JSON true or the string "true" in any letter case; a number such
     * as 1 still gives false.
     */
    public boolean mPublishingEnabled;
    /**
     * A missing or non-numeric key keeps the default of 1.
     */
    public int mScalefactorY;
    public String mType;
    public double mWidth;

    public ConfigJsonGeneralViewData(final JSONObject jsonObject, final boolean isEncrypted) {
        super(jsonObject, isEncrypted);

        //==============================================================================
        // initialize default values
        //==============================================================================
        mChildDataArr = null;
        mContentHeight = 0;
        mContentWidth = 0;
        mHeight = 0;
        mNavigationView = null;
        mPositionX = 0;
        mPositionY = 0;
        mPublishingEnabled = false;
        mScalefactorY = 1;
        mType = null;
        mWidth = 0;


        // The defaults above survive only for a null jsonObject. Once an object is given, a
        // missing numeric key reads as 0 (the y scale factor as 1), a missing boolean as false and
        // a missing string as "".
        if (jsonObject != null) {

            //==============================================================================
            // parse the children nodes
            //==============================================================================
            mChildDataArr = ParseConfigDataUtils.parseListViewChildren(jsonObject);

            //==============================================================================
            // get Content Height
            //==============================================================================
            mContentHeight = jsonObject.optDouble(Names.contentHeight, 0);


            //==============================================================================
            // get Content Width
            //==============================================================================
            mContentWidth = jsonObject.optDouble(Names.contentWidth, 0);


            //==============================================================================
            // get Height
            //==============================================================================
            mHeight = jsonObject.optDouble(Names.height, 0);


            //==============================================================================
            // get position x
            //==============================================================================
            mPositionX = jsonObject.optInt(Names.positionX);


            //==============================================================================
            // get position y
            //==============================================================================
            mPositionY = jsonObject.optInt(Names.positionY);


            //==============================================================================
            // get publishing enabled flag
            //==============================================================================
            mPublishingEnabled = jsonObject.optBoolean(Names.publishingEnabled);


            //==============================================================================
            // get scale factor y
            //==============================================================================
            mScalefactorY = jsonObject.optInt(Names.scalefactorY, 1);


            //==============================================================================
            // get string for Type
            //==============================================================================
            mType = jsonObject.optString(Names.type);


            //==============================================================================
            // get width
            //==============================================================================
            mWidth = jsonObject.optDouble(Names.width, 0);


            //==============================================================================
            // get object for key navigationView
            //==============================================================================
            if (jsonObject.has(Names.navigationView)) {
                // The has check alone does not guarantee an object: a NavigationView value that is
                // a string or array makes optJSONObject return null, and mNavigationView then
                // keeps its null default.
                final JSONObject navViewJsonObject = jsonObject.optJSONObject(Names.navigationView);
                if (navViewJsonObject != null) {
                    // The navigation view is built with true for its encryption flag, whatever
                    // isEncrypted this view was given.
                    mNavigationView = new ConfigJsonNavigationViewData(navViewJsonObject, true);
                }
            }

        }
    }

    /**
     * JSON key names for this view, public so other code can use the same spellings.
     */
    public static final class Names {
        public static final String children = "children";
        public static final String contentHeight = "contentHeight";
        public static final String contentWidth = "contentWidth";
        public static final String height = "height";
        /**
         * This key starts with a capital N, unlike the other keys here, so JSON that spells it
         * navigationView is not matched.
         */
        public static final String navigationView = "NavigationView";
        public static final String positionX = "positionX";
        public static final String positionY = "positionY";
        public static final String publishingEnabled = "publishingEnabled";
        public static final String scalefactorY = "scalefactorY";
        public static final String type = "type";
        public static final String width = "width";
    }

}
