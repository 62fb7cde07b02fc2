/*
 * Extends a list view so that it asks a listener for the next page when the user scrolls to the
 * end, showing a loading footer meanwhile. It installs its own scroll listener and keeps the
 * caller's one in mOnScrollListener, forwarding every event to it. bIsLoading blocks repeat
 * requests until onFinishLoading clears it. onFinishLoading appends the new items to the wrapped
 * BaseListAdapter and adds or removes the footer according to hasMoreItems.
 */
package com.lormeno.mobileapp.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.components.framework.BaseListAdapter;

import java.util.List;

public class PaginationListView extends ListView {
    private AbsListView.OnScrollListener mOnScrollListener;
    /**
     * Set true when a page is requested; until onFinishLoading or setIsLoading(false) clears it,
     * no further requests are made.
     */
    private boolean bIsLoading;
    /**
     * Starts false, so no page is requested until setHasMoreItems(true) or onFinishLoading(true,
     * ...) is called.
     */
    private boolean bHasMoreItems;
    private PaginationListener mPaginationListenerListener;

    private LoadingView mLoadingView;
    /**
     * Tracks whether the footer is attached, so it is never added twice.
     */
    private boolean bHasFooter;

    public PaginationListView(Context context) {
        super(context);
        init();
    }

    public PaginationListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PaginationListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public void setPaginationListener(PaginationListener paginationListenerListener) {
        mPaginationListenerListener = paginationListenerListener;
    }

    public boolean isLoading() {
        return bIsLoading;
    }

    public void setIsLoading(boolean bIsLoading) {
        this.bIsLoading = bIsLoading;
    }

    public void setHasMoreItems(boolean bHasMoreItems) {
        this.bHasMoreItems = bHasMoreItems;

        if (!bHasMoreItems) {
            // We have no more items, remove the loading view
            removeFooterView(mLoadingView);
            bHasFooter = false;
        } else if (!bHasFooter) {
            // The footer is added only when it is not already part of the list.
            addFooterView(mLoadingView);
            bHasFooter = true;
            // The cast needs the adapter to be a HeaderViewListAdapter, which ListView uses when
            // footers exist at setAdapter time; setting the unwrapped adapter again rewraps it
            // with the new footer.
            setAdapter(((HeaderViewListAdapter)getAdapter()).getWrappedAdapter());
        }
    }

    public boolean hasMoreItems() {
        return bHasMoreItems;
    }

    public void onFinishLoading(boolean hasMoreItems,
                                List<? extends Object> newItems) {
        // The footer is updated and the loading flag cleared before any items are appended.
        setHasMoreItems(hasMoreItems);
        setIsLoading(false);
        // A null or empty list adds nothing, and an adapter that is not a BaseListAdapter receives
        // no items.
        if (null != newItems && newItems.size() > 0) {
            ListAdapter adapter
                    = ((HeaderViewListAdapter) getAdapter())
                    .getWrappedAdapter();
            if (adapter instanceof BaseListAdapter){
                ((BaseListAdapter) adapter).addMoreItems(newItems);

            }
        }
    }

    private void init() {
        bIsLoading = false;
        mLoadingView = new LoadingView(getContext());
        // Added before any adapter is set, so ListView wraps the adapter, which the casts
        // elsewhere rely on.
        addFooterView(mLoadingView);
        bHasFooter = true;
        // Goes to super because this class's setOnScrollListener only records the caller's
        // listener.
        super.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                if (null != mOnScrollListener) {
                    mOnScrollListener.onScrollStateChanged(view,
                            scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (null != mOnScrollListener) {
                    mOnScrollListener.onScroll(view, firstVisibleItem,
                            visibleItemCount, totalItemCount);
                }
                // Skips while a request is pending or when there is nothing more to load.
                if (bIsLoading || !bHasMoreItems) {
                    return;
                }
                // request the next page once the last item is visible
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    if (null != mPaginationListenerListener) {
                        // The flag is set only when a listener exists, so without one the list
                        // never stays stuck in the loading state.
                        bIsLoading = true;
                        mPaginationListenerListener
                                .onLoadMoreItems();
                    }
                }
            }
        });
    }

    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        // Replaces only the forwarded listener; the internal pagination listener stays installed.
        mOnScrollListener = l;
    }



    public  static interface PaginationListener {
        public void onLoadMoreItems();
    }
}
