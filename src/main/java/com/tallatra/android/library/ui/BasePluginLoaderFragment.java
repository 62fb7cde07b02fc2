/*
 * Loader-backed plugin fragment: a subclass sets mUrl, then loadData calls startLoading and runs
 * loader 0, which onCreateLoader builds as a cached or plain JSON loader depending on
 * bAllowOffline. The result goes to bindData, and stopLoading runs after every finish or reset.
 */
package com.tallatra.android.library.ui;

import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;

import com.tallatra.android.library.loaders.BaseJSONLoader;
import com.tallatra.android.library.loaders.CachedJSONLoader;
import com.tallatra.android.library.utilities.debug.DebugLog;

public abstract class BasePluginLoaderFragment extends BasePluginFragment implements LoaderManager.LoaderCallbacks<Object> {

	protected String mUrl;
	protected boolean bAllowOffline;
	
	protected void loadData() {
		if(!TextUtils.isEmpty(mUrl)) {
			startLoading();
			// initLoader returns the existing loader for id 0 when there is one, and forceLoad
			// starts a fresh fetch on it.
			getLoaderManager().initLoader(0, null, this).forceLoad();
		}
	}

	protected abstract void startLoading();
	
	protected abstract void stopLoading();
	
	protected String getQueryParameters() {
		return "";
	}
	
	protected abstract void bindData(Object object);

    @Override
    public Loader<Object> onCreateLoader(int id, Bundle args) {
        if(DebugLog.isInDebugMode()) {
        	DebugLog.v("+++", "onCreateLoader(" + id + ", " + args + ")", "---");
        }

        if(bAllowOffline) {
        	return new CachedJSONLoader(getActivity(), mUrl, getQueryParameters());
        } else {
        	return new BaseJSONLoader(getActivity(), mUrl, getQueryParameters());
        }
    }

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onLoadFinished(" + loader + ", " + data + ")", "---");
		}
		
		// The loaders return caught exceptions rather than null, so a failed fetch still reaches
		// bindData; only a null result shows the generic error.
		if(data != null) {
			bindData(data);
		} else {
			String[] errors = {"Error getting data"};
			showErrors(errors);
		}
		
		stopLoading();
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
		if(DebugLog.isInDebugMode()) {
			DebugLog.v("+++", "onLoaderReset(" + loader + ")", "---");
		}
		
		stopLoading();
	}

}
