/*
 * Holds the parsed configuration for each screen type of the app, one ConfigJsonGeneralViewData
 * per view key, plus a classes-menu block and an array of app-instruction views. The constructor
 * first passes the JSON and the default-settings flag to the base class. It then looks up each key
 * in the same object through ParseConfigDataUtils and stores the results in public fields that
 * callers read directly. When the JSON object is null, every field stays null.
 */
package com.lormeno.mobileapp.config_json;

import com.lormeno.mobileapp.config_data.ConfigDataBaseCls;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;

import org.json.JSONObject;

public class ConfigJsonViewsData extends ConfigDataBaseCls
{
    /**
     * Filled from the listView key. Like the other view fields, it stays null when the constructor
     * gets no JSON object, so readers must check for null before use.
     */
    public ConfigJsonGeneralViewData mListViewConfigData = null;
    public ConfigJsonGeneralViewData mPhotoGalleryViewData = null;
    public ConfigJsonGeneralViewData mEmptyListViewConfigData = null;
    public ConfigJsonGeneralViewData mDetailViewConfigData = null;
    public ConfigJsonGeneralViewData mInputViewConfigData = null;
    /**
     * Read from the itemSelectView key, not from a key that matches the field name.
     */
    public ConfigJsonGeneralViewData mSourceListConfigData = null;
    public ConfigJsonGeneralViewData mFoldersViewConfigData = null;
    public ConfigJsonGeneralViewData mMenuListViewConfigData = null;
    public ConfigJsonGeneralViewData mCarouselViewConfigData = null;
    public ConfigJsonGeneralViewData mEmptyCarouselViewConfigData = null;

    //Headers and footers
    public ConfigJsonGeneralViewData mListViewHeaderConfigData = null;
    public ConfigJsonGeneralViewData mListViewFooterConfigData = null;
    public ConfigJsonGeneralViewData mMenuListViewHeaderConfigData = null;
    public ConfigJsonGeneralViewData mMenuListViewFooterConfigData = null;
    public ConfigJsonGeneralViewData mPhotoGalleryDetailViewFooterConfigData = null;

    //Instructional settings
    public ConfigJsonGeneralViewData instructionalViewData = null;

    //App Intro settings
    public ConfigJsonGeneralViewData [] appInstructionsViewData = null;	// Can be multiple, so kept as an array
    //Opt In Instructions
    public ConfigJsonGeneralViewData optInViewData = null;

    /**
     * The only field built by parseClassesMenu, which also receives the default-settings flag,
     * unlike the view parsers.
     */
    public ConfigJsonClassesMenuData mClassesMenuConfigData = null;

    /**
     * Key names looked up in the views JSON object; each must match the JSON spelling exactly,
     * e.g. OPT_IN_VIEW is "optinView" with a lower-case i.
     */
    public static final class ConfigJsonViewsNames
    {
        public static final String listView = "listView";
        public static final String photoGalleryListView = "photoGalleryListView";
        public static final String emptyListView = "emptyListView";
        public static final String detailView = "detailView";
        public static final String inputView = "inputView";
        public static final String navigationView = "navigationView";
        public static final String photoGalleryDetailView = "photoGalleryDetailView";
        public static final String itemSelectView = "itemSelectView";
        public static final String foldersView = "foldersView";
        public static final String classesMenu = "classesMenu";
        public static final String menuListView = "menuListView";
        public static final String carouselView = "carouselView";
        public static final String emptyCarouselView = "emptyCarouselView";
        public static final String menuListViewHeader ="menuListViewHeader";
        public static final String menuListViewFooter ="menuListViewFooter";
        public static final String photoGalleryDetailViewFooter = "photoGalleryDetailViewFooter";
        public static final String listViewHeader ="listViewHeader";
        public static final String listViewFooter ="listViewFooter";
        public static final String INSTRUCTIONAL_VIEW = "instructionsView";
        public static final String APP_INSTRUCTIONS_VIEW = "appInstructionsView";
        public static final String OPT_IN_VIEW = "optinView";
    }

    public ConfigJsonViewsData(JSONObject p_object, boolean p_defaultSettings)
    {
        // The base class sees the object first, even when it is null; the null check below guards
        // only this class's own parsing.
        super(p_object, p_defaultSettings);
        if(null != p_object)
        {
            mListViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(p_object, ConfigJsonViewsNames.listView);
            mSourceListConfigData = ParseConfigDataUtils.parseMcdViewConfig(p_object, ConfigJsonViewsNames.itemSelectView);
            mListViewHeaderConfigData = ParseConfigDataUtils.parseMcdViewConfig(p_object, ConfigJsonViewsNames.listViewHeader);
            mListViewFooterConfigData = ParseConfigDataUtils.parseMcdViewConfig(p_object, ConfigJsonViewsNames.listViewFooter);

            mPhotoGalleryViewData = ParseConfigDataUtils.parseMcdViewConfig(p_object, ConfigJsonViewsNames.photoGalleryListView);
            mEmptyListViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(p_object, ConfigJsonViewsNames.emptyListView);
            mDetailViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(p_object, ConfigJsonViewsNames.detailView);
            mInputViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(p_object, ConfigJsonViewsNames.inputView);
            mFoldersViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(p_object, ConfigJsonViewsNames.foldersView);

            mClassesMenuConfigData = ParseConfigDataUtils.parseClassesMenu(p_object, ConfigJsonViewsNames.classesMenu, p_defaultSettings);

            // Menu-list and carousel views also have empty-state, header and footer variants, and
            // each is read from its own key into its own field.
            mMenuListViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(p_object, ConfigJsonViewsNames.menuListView);
            mCarouselViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(p_object, ConfigJsonViewsNames.carouselView);
            mEmptyCarouselViewConfigData = ParseConfigDataUtils.parseMcdViewConfig(p_object, ConfigJsonViewsNames.emptyCarouselView);
            mMenuListViewHeaderConfigData = ParseConfigDataUtils.parseMcdViewConfig(p_object, ConfigJsonViewsNames.menuListViewHeader);
            mMenuListViewFooterConfigData = ParseConfigDataUtils.parseMcdViewConfig(p_object, ConfigJsonViewsNames.menuListViewFooter);
            mPhotoGalleryDetailViewFooterConfigData = ParseConfigDataUtils.parseMcdViewConfig(p_object, ConfigJsonViewsNames.photoGalleryDetailViewFooter);

            instructionalViewData = ParseConfigDataUtils.parseMcdViewConfig(p_object, ConfigJsonViewsNames.INSTRUCTIONAL_VIEW);
            // The only key parsed as an array, since the app-instructions view can occur several
            // times; it yields a ConfigJsonGeneralViewData[] rather than a single view.
            appInstructionsViewData = ParseConfigDataUtils.parseMcdViewArray(p_object, ConfigJsonViewsNames.APP_INSTRUCTIONS_VIEW);
            optInViewData = ParseConfigDataUtils.parseMcdViewConfig(p_object, ConfigJsonViewsNames.OPT_IN_VIEW);
        }
    }
}
