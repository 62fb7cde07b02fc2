/*
 * Shows an RSS feed as a list, keeps it refreshed while visible and forwards row clicks to the
 * hosting RssFeedModule. newInstance puts the mbo id, the content URL and the "listView" view name
 * in the arguments. onAttach finds the listener among the activity's fragments, and
 * onListItemClick passes it the guid stored in the row's tag. onResume starts or cancels a
 * periodic RssFeedUpdater based on the auto-refresh setting and onPause cancels it, while
 * pull-to-refresh goes through startLoading and downloadListContent.
 */
package com.lormeno.mobileapp.modules.lists.rssfeed;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.fragments.SmartArrayListFragment;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.services.ContentDownloadService;
import com.lormeno.mobileapp.updaters.RssFeedUpdater;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class RssFeedListFragment extends SmartArrayListFragment
{
    public interface OnListContentClickListener {
        public void onListContentItemClick(int position, String mboId, String itemGuid);
    }

    public RssFeedListFragment()
    {
    }

    public static RssFeedListFragment newInstance(String mboId, String contentUrl)
    {
        DebugLog.d("mboId="+mboId+", url="+contentUrl);

        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_contentUrl", contentUrl);
        args.putString("key_view_name", "listView");

        RssFeedListFragment fragment = new RssFeedListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (mSmartActivity != null) {
            // Asks the activity to rebuild its options menu now that this fragment is attached.
            mSmartActivity.supportInvalidateOptionsMenu();
            try {
                // a bit hacky - based in the fact that the parent activity will
                // always be one of our own modules - not a great solution but for
                // now - it works
                mListClickListener = (RssFeedModule)
                        mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
            }
            catch(Exception e) {
                // If R.id.module_layout holds no fragment, the cast yields null; if it holds
                // another type, the ClassCastException is logged. Either way mListClickListener
                // stays null and onListItemClick ignores clicks.
                DebugLog.ex(e);
            }
        }

        DebugLog.d("onAttach: mClickListener="+mListClickListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        mHeaderFooter.set("listView", null /*footer*/);
        addSwipeToRefreshLayout();
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // START: Handle auto-refresh of List
        long updateInterval = SettingsPrefs.getAutoRefreshIntervalMillis(mSmartActivity);

        DebugLog.d("interval="+updateInterval);
        // A positive interval, in milliseconds, enables periodic refresh; zero or less turns it
        // off and cancels any running updater.
        if (updateInterval > 0) {
            // The updater is created once with the current URL and mbo id and is reused on later
            // resumes.
            if (mRssFeedUpdater == null) {
                mRssFeedUpdater = new RssFeedUpdater(mSmartActivity, mModuleContentUrl, mMboId);
            }
            // Start RssFeed updater
            mRssFeedUpdater.startRssFeedUpdater(updateInterval);
        }
        else {
            // Cancel updater if set
            if (mRssFeedUpdater != null) {
                mRssFeedUpdater.cancelUpdater();
            }
        }
        // END: Handle auto-refresh of List
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Stops periodic refresh while the fragment is paused; onResume restarts it if the
        // interval is still positive.
        if (mRssFeedUpdater != null) {
            // Cancel updater if set
            mRssFeedUpdater.cancelUpdater();
        }
    }

    // ----------------------------------------------------------------------------------------
    // --- protected ---

    /*
     *  Downloads the feed content from the module content url
     */
    @Override
    protected void downloadListContent()
    {
        if (DebugLog.isInDebugMode()) DebugLog.v("+++", "downloadListContent()", mModuleContentUrl, "---");
        ContentDownloadService.downloadContentXml(mSmartActivity, mModuleContentUrl, mMboId, true);
    }

    @Override
    public void onListItemClick(ListView l, View view, int position, long id)
    {
        DebugLog.d("position=" + position, ", mClickListener=" + mListClickListener);
        if(mListClickListener != null) {

            // Each row view must carry a Bundle tag; a row without a "key_item_guid" entry yields
            // null and the click is dropped.
            Bundle b = (Bundle) view.getTag();
            String clickedItemGuid = b.getString("key_item_guid");

            DebugLog.d("onListItemClick: clickedItemGuid=" + clickedItemGuid);

            if(clickedItemGuid != null) {
                mListClickListener.onListContentItemClick(position, mMboId, clickedItemGuid);
            }
        }
    }

    /**
     * Notify ListModule that User has requested feeds refresh
     */
    @Override
    public void startLoading()
    {
        // The flag is set before super.startLoading, so it is already in place when loading
        // begins.
        mSmartActivity.setNeedsContentUpdate(true);
        super.startLoading();
    }

    private OnListContentClickListener mListClickListener;
    private RssFeedUpdater mRssFeedUpdater;
}
