/*
 * Thin wrapper over the BookmarksDataTable singleton that identifies each bookmark by an instance
 * id and content id pair. onBookmarkPressed toggles a pair by checking whether it exists, then
 * deleting or inserting it.
 */
package com.lormeno.mobileapp.components;

import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.database.tables.BookmarksDataTable;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class SmartBookmarks {

    private BookmarksDataTable mBookmarksTable = null;

    public SmartBookmarks(SmartModuleActivity smartActivity) {
        super();
        mBookmarksTable = BookmarksDataTable.getInstance(smartActivity);
    }

    public boolean isBookmarksEmpty() {
        return mBookmarksTable.isEmptyOrNotExists();
    }

    public boolean isBookmarked(String instanceId, String contentId) {
        return mBookmarksTable.isBookmarkItemExist(instanceId, contentId);
    }

    public int deleteBookmark(String instanceId, String contentId) {
        return mBookmarksTable.deleteBookmarkItem(instanceId, contentId);
    }

    /**
     * Removes every bookmark under the instance id regardless of content id.
     */
    public int deleteGroup(String instanceId) {
        return mBookmarksTable.deleteBookmarkGroup(instanceId);
    }

    public long insertBookmark(String instanceId, String contentId) {
        return mBookmarksTable.insert(instanceId, contentId);
    }

    /**
     * The check and the write are separate table calls; the logged number is the delete count or
     * the insert return value.
     */
    public void onBookmarkPressed(String instanceId, String contentId) {
        if(isBookmarked(instanceId, contentId)) {
            long result = deleteBookmark(instanceId, contentId);
            DebugLog.d("Delete result=" + result);
        } else {
            long result = insertBookmark(instanceId, contentId);
            DebugLog.d("Insert result=" + result);
        }
    }
}
