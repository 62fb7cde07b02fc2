/*
 * Fills module database tables from config and content files bundled under the app's standalone
 * asset folder, but only while the device has no network connection. startModuleFrontLoader
 * derives the two file names for each module and starts a background ContentParserTask for it,
 * keeping the task in a map keyed by mboId so cancelContentTaskForMboId can stop it. The task
 * checks that both files exist, parses the config JSON and sends it to the flex or the list
 * parsing path. Each path writes only when its table is empty or missing. A finished task removes
 * its own map entry.
 */
package com.lormeno.mobileapp.modules;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.AsyncTask;

import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;
import com.lormeno.mobileapp.database.tables.FlexModuleDataTable;
import com.lormeno.mobileapp.database.tables.FlexModulesTable;
import com.lormeno.mobileapp.database.tables.ListDataTable;
import com.lormeno.mobileapp.managers.ConfigManager;
import com.lormeno.mobileapp.managers.ContentManager;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.cache.CacheUtilities;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class ModuleFrontLoader
{
    public static final String ASSET_STANDALONE_FOLDER = "standalone";

    private static final boolean SHOULD_COPY_ASSET_FILES = false;
    private static final boolean SHOULD_FRONT_LOAD_CONTENT = true;

    /**
     * Single shared instance; it keeps the Context from the first getInstance call, and contexts
     * passed later are ignored.
     */
    private static ModuleFrontLoader sSelf;

    private Context mContext;
    private AssetManager mAssetMgr;

    /**
     * Holds the most recent task per mboId. It is created lazily, the first time a module is
     * parsed offline.
     */
    private HashMap<String, ContentParserTask> mTaskList;

    private ModuleFrontLoader(Context context)
    {
        mContext = context;
        mAssetMgr = mContext.getAssets();
    }

    public static ModuleFrontLoader getInstance(Context context)
    {
        if (sSelf == null)
        {
            sSelf = new ModuleFrontLoader(context);
        }
        return sSelf;
    }

    /**
     * For mboId "42" the task looks for config_42.json and content_42.xml in the standalone asset
     * folder.
     */
    public void startModuleFrontLoader(ConfigJsonModuleData[] moduleDataArr)
    {
        if (moduleDataArr != null)
        {
            DebugLog.d("moduleDataArr size=" + moduleDataArr.length);
        }

        for (ConfigJsonModuleData moduleData : moduleDataArr)
        {
            String mboId = moduleData.mboId;
            String configFileName = String.format("config_%s.json", mboId);
            String contentFileName = String.format("content_%s.xml", mboId);

            moveAssetsToCache();

            if (SHOULD_FRONT_LOAD_CONTENT)
            {
                // if there is a network connection, then don't use the standalone data, just go with DCM
                if (!AppUtility.isNetworkConnected(mContext))
                {
                    ContentParserTask contentParserTask = new ContentParserTask();
                    contentParserTask.execute(configFileName, contentFileName, mboId);

                    if (mTaskList == null)
                    {
                        mTaskList = new HashMap<>();
                    }

                    // A second run for the same mboId replaces the earlier entry, so cancellation
                    // always targets the newest task.
                    mTaskList.put(mboId, contentParserTask);
                }
            }
        }
    }

    /**
     * Returns true only when a task is tracked for mboId and AsyncTask.cancel(true) accepts the
     * request. The result is false when no task was started, when the task already finished and
     * removed itself, or when cancellation is refused.
     */
    public boolean cancelContentTaskForMboId(String mboId)
    {
        boolean cancelled = false;
        if (mTaskList != null && mTaskList.containsKey(mboId))
        {
            ContentParserTask task = mTaskList.get(mboId);
            if (task != null)
            {
                cancelled = task.cancel(true);
            }
        }
        return cancelled;
    }

    /**
     * Parses config json data for flex modules.
     *
     * @param configJsonData The DCM config json data object.
     * @param mboId          The module's mboId.
     */
    private void parseFlexModuleContent(ConfigJsonDCMData configJsonData, String mboId)
    {
        // The table object is scoped to this module's mboId, so each flex module gets its own data
        // table.
        FlexModuleDataTable flexModuleTableObj = new FlexModuleDataTable(mContext, mboId);
        // Pre-load module content only when the data table is empty...
        if (flexModuleTableObj.isEmptyOrNotExists())
        {
            // The table is created from the config's field list before any rows are stored into
            // it.
            flexModuleTableObj.createTableIfNotExists(configJsonData.fields);
            ContentManager contentManager = new ContentManager(mContext, mboId, configJsonData);

            ArrayList<ContentValues> cvList = contentManager.getContent(null, false, true);
            if (AppUtility.isValidArrayList(cvList))
            {
                // Clear existing table content if the module config requires it.
                boolean isRemoveOldData = ConfigManager.shouldClearModuleContent(configJsonData);
                flexModuleTableObj.storeDCMContentsToDataTable(cvList, isRemoveOldData);
            }

            // Save general module configuration data
            String mClassificationId = contentManager.getRootNodeId();
            // The module record is written whenever the table started empty, even if no content
            // rows were produced.
            FlexModulesTable.getInstance(mContext).insertOrUpdateFlexModule(
                    mboId, configJsonData.generalData, mClassificationId, configJsonData.dcmOptions);
        }
    }

    /**
     * Parses config json data for list modules.
     *
     * @param configJsonData The DCM config json data object.
     * @param mboId          The module's mboId.
     */
    private void parseListModuleContent(ConfigJsonDCMData configJsonData, String mboId)
    {
        ListDataTable listTableObj = new ListDataTable(mContext, mboId);
        // Pre-load module content only when the list data table is empty...
        if (listTableObj.isEmptyOrNotExists())
        {
            listTableObj.createTableIfNotExists(configJsonData.fields);
            ContentManager contentManager = new ContentManager(mContext, mboId, configJsonData);

            ArrayList<ContentValues> cvList = contentManager.getContent(null, false, false);
            if (AppUtility.isValidArrayList(cvList))
            {
                // The list path writes only rows. Unlike the flex path, it records nothing in
                // FlexModulesTable.
                listTableObj.insertContentsToDataTable(cvList, true, true);
            }
        }
    }

    private boolean moveAssetsToCache()
    {
        return false;
    }

    /**
     * doInBackground runs off the main thread, so both parse paths do their database work there.
     * onPostExecute runs back on the main thread.
     */
    private class ContentParserTask extends AsyncTask<String, Void, Boolean>
    {
        private String mMboId;

        @Override
        protected Boolean doInBackground(String... params)
        {
            String configFileName = params[0];
            String contentFileName = params[1];
            mMboId = params[2];

            try
            {
                // Both files must be listed before anything is read, even though only the config
                // file is parsed here.
                List<String> files = Arrays.asList(mAssetMgr.list(ASSET_STANDALONE_FOLDER));
                if (files.contains(configFileName) && files.contains(contentFileName))
                {
                    String assetFileName = ASSET_STANDALONE_FOLDER + "/" + configFileName;
                    String content = CacheUtilities.readStandaloneAssetTextFile(mContext, assetFileName);
                    JSONObject jsonObj = new JSONObject(content);

                    ConfigJsonDCMData configJsonData = new ConfigJsonDCMData(jsonObj, false);

                    // A config with DCM options is treated as a flex module; any other config goes
                    // to the list path.
                    if (configJsonData.dcmOptions != null)
                    {
                        parseFlexModuleContent(configJsonData, mMboId);
                    }
                    else
                    {
                        parseListModuleContent(configJsonData, mMboId);
                    }
                }
            }
            catch (IOException e)
            {
                DebugLog.e(e);
            }
            catch (JSONException e)
            {
                DebugLog.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Boolean aBoolean)
        {
            super.onPostExecute(aBoolean);
            // The identity check keeps a newer task registered under the same mboId in the map.
            // AsyncTask skips onPostExecute for a cancelled task, so a cancelled task's entry is
            // not removed here.
            if (mTaskList.get(mMboId) == this)
            {
                mTaskList.remove(mMboId);
            }
        }
    }
}
