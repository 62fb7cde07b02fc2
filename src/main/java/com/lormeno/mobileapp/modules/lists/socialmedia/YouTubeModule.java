package com.lormeno.mobileapp.modules.lists.socialmedia;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.fragments.SmartDetailViewFragment;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.modules.lists.rssfeed.RssFeedModule;

/**
 * RssFeedListModule that sets up logic to be able to build a YouTubeFragment and passes in structure
 * of the YouTubeModule class to utilize functionality without repeating all the functionality.
 *
 */
public class YouTubeModule extends RssFeedModule {
    /**
     * The uploads feed url is built as UPLOAD_URL + configured value + API_UPLOADS, so a
     * configured value "abc" becomes UPLOAD_URL + "abc" + "/uploads".
     */
    public static String UPLOAD_URL = "https://gdata.youtube.com/feeds/api/users/";
    public static String API_UPLOADS = "/uploads";

    /**
     * Default constructor that is required by the system when constructing YouTubeModule after
     * being destroyed by the system.
     */
    public YouTubeModule() {
        super();
    }

    /**
     * Creates a new YouTubeModule without arguments.
     *
     * @return YouTubeModule object
     */
    public static YouTubeModule newInstance() {
        return new YouTubeModule();
    }

    /**
     * Creates a new instance YouTubeModule using arguments derived from the mbo id and the guid
     * of the mbo list selection/item.
     *
     * @param mboId     id for the mbo (value stored in configuration)
     * @param mboListGuid guid of selected list data items
     * @return YouTubeModule object
     */
    public static YouTubeModule newInstance(String mboId, String mboListGuid) {
        // package the arguments
        Bundle bundle = new Bundle();
        bundle.putString("key_mboId", mboId);
        bundle.putString("key_guid", mboListGuid);

        YouTubeModule module = new YouTubeModule();

        module.setArguments(bundle);

        // Youtube module/videos does NOT have a folder structure
        module.setAllowFoldersView(false);

        return module;
    }

    @Override
    protected void inflateModuleFragment() {
        // Build the uploads feed url for the configured user.
        String contentUrl = UPLOAD_URL + mContentUrl + API_UPLOADS;

        Fragment fragment;

        // A selected item guid means one record was chosen, so its detail view is shown in place
        // of the whole list.
        if( mSelectedItemGuid != null ) {
            // Fill in the view all data for this record.
            fragment = SmartDetailViewFragment.newInstance(mSelectedMboId, mSelectedItemGuid, null);
        }else {
            // Fill the view with all records for this user from the MBO.
            fragment = YouTubeFragment.newInstance(mSelectedMboId, contentUrl);
        }

        ModuleUtilities.replaceFragment(mSmartActivity, R.id.view_content, fragment, false);
    }

    @Override
    protected FragmentBase constructModuleContainer(String mboId, String toolbarName) {
        // The toolbar name is passed as the second argument, which newInstance stores under
        // "key_guid".
        return YouTubeModule.newInstance(mboId, toolbarName);
    }
}
