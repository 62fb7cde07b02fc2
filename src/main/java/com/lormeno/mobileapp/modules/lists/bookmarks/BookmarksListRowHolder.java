package com.lormeno.mobileapp.modules.lists.bookmarks;

import com.lormeno.mobileapp.fragments.ListRowViewHolder;

/**
 * Holds view items and data unique to a bookmarks module
 * 
 */
public class BookmarksListRowHolder extends ListRowViewHolder {
	/**
	 * Besides the shared view references from ListRowViewHolder, a row also keeps the mboId of its
	 * source module.
	 */
	private final static String TAG = "BookmarksListRowHolder";
	/**
	 * The mboId of the source list module
	 */
	public String mSourceListModuleMboId = null;
}
