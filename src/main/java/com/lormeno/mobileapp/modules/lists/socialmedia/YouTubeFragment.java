package com.lormeno.mobileapp.modules.lists.socialmedia;

import android.os.Bundle;
import android.util.Log;

import com.lormeno.mobileapp.modules.lists.rssfeed.RssFeedListFragment;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.updaters.SocialMediaUpdater;

/**
 * The implementation of RssFeedListFragment in order to support SocialMediaUpdater for the YouTube module.
 *
 */
public class YouTubeFragment extends RssFeedListFragment {

    private static final String TAG = YouTubeFragment.class.getSimpleName();

    private SocialMediaUpdater mYouTubeUpdater = null;

    /**
     * Constructor for YouTubeFragment used by Fragment manager to restore fragment after it was
     * recreated.
     */
    public YouTubeFragment() {
        super();
    }

    /**
     * Retrieve an instance of YouTubeFragment using information about the mbo and the url
     * that provides the mbo content. This is the constructor that will be used
     * when creating a new instance of the fragment.
     *
     * @param mboId     database id of the mbo (configuration and database)
     * @param urlString url that provides access to the mbo content
     * @return new YouTubeFragment with its arguments set
     */
    public static YouTubeFragment newInstance(String mboId, String urlString) {
        YouTubeFragment f = new YouTubeFragment();
        Log.d(TAG, "newInstance: mboId=" + mboId + ", url=" + urlString);

        // set arguments so that fragment will be recreated with data
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_contentUrl", urlString);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Start the manual updater service.
        long updateInterval = SettingsPrefs.getAutoRefreshIntervalMillis(mSmartActivity);
        Log.d(TAG, "onResume: interval=" + updateInterval);
        // A zero or negative interval means auto-refresh is off, so an updater left running from
        // an earlier resume is cancelled instead of restarted.
        if( updateInterval > 0 ) {
            // The updater is created once and reused, so later resumes restart the same instance
            // rather than creating another one.
            if( mYouTubeUpdater == null ) mYouTubeUpdater = new SocialMediaUpdater(mSmartActivity, mModuleContentUrl, mMboId);
            mYouTubeUpdater.startSocialMediaUpdater(updateInterval);
        }else {
            // Stop the manual updater service if it exists.
            if( mYouTubeUpdater != null ) {
                mYouTubeUpdater.cancelUpdater();
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stop the manual updater service if it exists.
        if( mYouTubeUpdater != null ) {
            // Cancelling here means the updater only runs between onResume and onPause; onResume
            // starts it again if the interval is still positive.
            mYouTubeUpdater.cancelUpdater();
        }
    }
}
