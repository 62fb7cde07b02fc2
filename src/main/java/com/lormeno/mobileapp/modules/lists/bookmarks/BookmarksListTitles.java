/*
 * Maps a flat list of bookmark rows, grouped by their module_mboid column, onto a list view that
 * shows a title row before each group. setTitles walks the rows and records a BookmarkTitle with
 * its list position whenever the mboid changes, looking up each title's display name in the config
 * modules table. getTitle and getContentValuesRowIdx then turn a list position back into a title
 * or into an index in the original rows.
 */
package com.lormeno.mobileapp.modules.lists.bookmarks;

import android.content.ContentValues;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.database.tables.ConfigJsonModulesTable;

import java.util.ArrayList;

public class BookmarksListTitles  {
	private ConfigJsonModulesTable mConfigJsonModulesTable = null;
	private ArrayList<BookmarkTitle> mBookmarksTitles = new ArrayList<BookmarkTitle>();
	
	public BookmarksListTitles( SmartModuleActivity smartActivity ) {
		mConfigJsonModulesTable = ConfigJsonModulesTable.getInstance( smartActivity );
	}

	/**
	 * Expects at least one row, since the first is read without a check, and rows ordered so that
	 * each mboid forms one run. A title's position is the number of titles already recorded plus
	 * the row index: for mboids A,A,B,B,C the titles land at 0, 3 (1+2) and 6 (2+4), and the data
	 * rows fill the gaps.
	 */
	public void setTitles( ArrayList<ContentValues> contentValues, boolean clear ) {
		if( clear )	mBookmarksTitles.clear();
		String moduleMboId = contentValues.get(0).getAsString("module_mboid");
		String newModuleMboId = moduleMboId;
		setTitle( 0 ,moduleMboId);
		for( int rowIdx = 1; rowIdx < contentValues.size(); rowIdx++ ) {
			newModuleMboId = contentValues.get(rowIdx).getAsString("module_mboid");
			if(!moduleMboId.equals(newModuleMboId)) {
				int listPosition = getCount() + rowIdx;
				moduleMboId = newModuleMboId;
				setTitle( listPosition, moduleMboId );
			}
		}
	}
	private void setTitle( int listPosition, String moduleMboId ) {
		final String WHERE_COLUMN = "mboid";
		final String[] whereValues = { moduleMboId };
		final String ORDER_BY = null;
		
		ArrayList<ContentValues> moduleContentValues = mConfigJsonModulesTable.getContentValuesByColumn( WHERE_COLUMN, whereValues, ORDER_BY );
		// Falls back to "-" when the mboid matches no configured module.
		String title = "-";
		if( moduleContentValues != null && moduleContentValues.size() > 0 ) {
			title = moduleContentValues.get(0).getAsString("displayName");
		}
		BookmarkTitle bookmarksTitle = new BookmarkTitle( listPosition, title, moduleMboId );
		mBookmarksTitles.add( bookmarksTitle );
	}
	public int getCount() {
		return mBookmarksTitles.size();
	}
	public ArrayList<BookmarkTitle> getBookmarksTitles() {
		return mBookmarksTitles;
	}
	public class BookmarkTitle {
		public int mListPosition = 0;
		public String mTitle = null;
		public String mSourceListModuleMboId = null;
		public BookmarkTitle( int listPosition, String title, String sourceListModuleMboId ) {
			mListPosition = listPosition;
			mTitle = title;
			mSourceListModuleMboId = sourceListModuleMboId;
		}
	}
	public BookmarkTitle getTitle( int listPosition ) {
		for( BookmarkTitle bookmarksTitle : mBookmarksTitles ) {
			if( listPosition == bookmarksTitle.mListPosition )	return bookmarksTitle;
		}
		return null;
	}
	public static final int INVALID_ROW = -1;
	/**
	 * A title position yields INVALID_ROW; any other position loses one for each title before it.
	 * With titles at 0, 3 and 6, position 4 falls between the second and third titles, giving
	 * 4-2=2, while position 7 lies past the last title and gives 7-3=4.
	 */
	public int getContentValuesRowIdx( int listPosition ) {
		BookmarkTitle title = getTitle(listPosition);
		if( title != null ) {
			return INVALID_ROW;
		}
		int lastTitleIdx = getCount()-1;
		for( int idx = 0; idx < lastTitleIdx; idx++ ) {
			if( listPosition > mBookmarksTitles.get(idx).mListPosition	&& listPosition < mBookmarksTitles.get(idx+1).mListPosition ) {
				return (listPosition - (idx +1));
			}
		}
		return (listPosition - getCount());
	}
}
