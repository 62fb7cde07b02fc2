/*
 * Gives access to files bundled under the app's assets/standalone folder. A lazily created
 * singleton lists that folder once, when it is built, and keeps the names so membership and count
 * checks need no further asset calls; a debug dialog can show that list. Static helpers build
 * asset paths for a module's PNG, named by the hash of its id, and for its content XML, which is
 * only opened when stand-alone mode is on in the application credentials. Streams come from
 * CacheUtilities.getAssetsFileInputStream, which gives null for a missing asset.
 */
package com.lormeno.mobileapp.utilities.cache;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;

public final class CacheManager
{
    private static final String PAGEID_CONFIG_PREFIX = "page_";
    public static final String MODULE_CONFIG_JSON_TEMPLATE = "config_%s.json";
    public static final String PAGE_CONFIG_JSON_TEMPLATE = "page_%s.json";
    private static final String CONTENT_XML_PATH_TEMPLATE = "standalone/content_%s.xml";
    private static final String PNG_ASSET_PATH_TEMPLATE = "standalone/%s.png";

    /**
     * Names listed from assets/standalone. It stays null when the folder is empty or listing
     * failed, and getAssetCount reports that as -1.
     */
    private ArrayList<String> mAssetsStandaloneFileAL;
    private static CacheManager self;

    private CacheManager(Context context)
    {
        AssetManager assetManager = context.getResources().getAssets();

        try {
            String[] memberAssets = assetManager.list("standalone");
            if(memberAssets != null && memberAssets.length > 0)
                setAssetsStandaloneFileAL(memberAssets);
        } catch(Exception e) {DebugLog.ex(e);}
    }

    /**
     * The first caller's context builds the instance and its asset list; contexts passed in later
     * calls are ignored.
     */
    public static CacheManager getInstance(Context context)
    {
        if(self == null)
            self = new CacheManager(context);
        return self;
    }

    /**
     * Replaces the cached list rather than merging into it and returns the new count, so a direct
     * call overrides what the constructor found.
     */
    public int setAssetsStandaloneFileAL(String[] fileNames)
    {
        if(mAssetsStandaloneFileAL == null)
            mAssetsStandaloneFileAL = new ArrayList<>();
        else
            mAssetsStandaloneFileAL.clear();

        Collections.addAll(mAssetsStandaloneFileAL, fileNames);
        return getAssetCount();
    }

    public int getAssetCount()
    {
        // -1 separates a list that was never set from an empty one, which gives 0.
        int count = -1;
        if(mAssetsStandaloneFileAL != null)
            count = mAssetsStandaloneFileAL.size();
        return count;
    }

    public boolean isAssetInStandaloneDir(String filename)
    {
        boolean result = false;
        // Matches exact listed names such as logo.png, not paths such as standalone/logo.png.
        if(mAssetsStandaloneFileAL != null)
            result = mAssetsStandaloneFileAL.contains(filename);
        return result;
    }

    public String readConfigFromStandaloneDir(Context context, String configFilename)
    {
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "readConfigFromStandaloneDir()", context, configFilename);

        String text = null;

        if(!TextUtils.isEmpty(configFilename)) {
            // The result is null for an empty name, a missing asset or an IOException while
            // reading.
            InputStream is = CacheUtilities.getAssetsFileInputStream(context, "standalone/" + configFilename);
            if(is != null) {
                try {
                    text = FileIOUtils.readTextFileFromInputStream(is);
                } catch(IOException e) {
                    DebugLog.ex(e);
                }
            }
        }

        if(DebugLog.isInDebugMode())
            DebugLog.v("---", text);

        return text;
    }

    public InputStream getStandaloneFileIS(Context context, String filename)
    {
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "getImageInputStream()", context, filename);

        InputStream is = null;
        String path = "standalone/" + filename;

        try {
            is = CacheUtilities.getAssetsFileInputStream(context, path);
        } catch (Exception e) {
            DebugLog.ex(e);
        }

        if(DebugLog.isInDebugMode())
            DebugLog.v("---", is);

        return is;
    }

    public static InputStream getStandalonePngFileIS(Context context, String moduleId)
    {
        InputStream is;
        // The id is replaced by its 32-character MD5 hex key, so a module's image must be stored
        // under that key, not under the raw id.
        moduleId = CacheUtilities.toInternalKey(moduleId);
        String assetFilenamePath = String.format(PNG_ASSET_PATH_TEMPLATE, moduleId);
        is = CacheUtilities.getAssetsFileInputStream(context, assetFilenamePath);
        return is;
    }

    public static InputStream getStandaloneModuleContent(Context context, String moduleId) throws IOException
    {
        if(DebugLog.isInDebugMode())
            DebugLog.v("+++", "getStandaloneModuleConfig()", context, moduleId);

        InputStream is = null;

        // Only stand-alone mode and a non-empty id gate the open. The id is not checked against
        // the cached asset list, so a missing content file still gives null.
        if(isStandAloneApp(context, moduleId)) {
            String filename = String.format(CONTENT_XML_PATH_TEMPLATE, moduleId);
            DebugLog.d(filename);
            is = CacheUtilities.getAssetsFileInputStream(context, filename);
        }

        if(DebugLog.isInDebugMode())
            DebugLog.v("---", is);

        return is;
    }

    private static boolean isStandAloneApp(Context context, String moduleId)
    {
        DebugLog.method(5, context, moduleId);
        boolean moduleIsStandAloneApp = false;

        // The id is checked only for being non-empty; the decision rests on the global stand-alone
        // flag.
        if(context != null && !TextUtils.isEmpty(moduleId)) {
            boolean standAloneModeEnabled = SmartApplication.sAppCredentials.isStandAloneModeEnabled();
            if(standAloneModeEnabled) {
                moduleIsStandAloneApp = true;
            }
        }

        DebugLog.method(6, moduleIsStandAloneApp);
        return moduleIsStandAloneApp;
    }

    public void showAssetsInStandaloneDir(Context context)
    {
        TextView tv = new TextView(context);

        StringBuilder textSB = new StringBuilder();
        // Each file goes on its own line, and a fixed message is shown when the list is null or
        // empty.
        if(mAssetsStandaloneFileAL != null && mAssetsStandaloneFileAL.size() != 0) {
            for(String title : mAssetsStandaloneFileAL)
                textSB.append(title + "\n");
        } else
            textSB.append("No file found");

        tv.setText(textSB);

        RelativeLayout rl = new RelativeLayout(context);
        rl.addView(tv);

        // Wrapping the text in a ScrollView lets a long file list scroll inside the dialog.
        ScrollView sv = new ScrollView(context);
        RelativeLayout.LayoutParams svlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        sv.setLayoutParams(svlp);
        sv.addView(rl);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder
            .setCancelable(true)
            .setTitle("assets/standalone")
            .setView(sv);

        alertDialogBuilder.setPositiveButton(R.string.OK, new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }

    public static String removePageIdConfigPrefix(String keyword)
    {
        // The prefix test ignores case, but the cut is the prefix's length, so PAGE_12 and page_12
        // both become 12. Null or empty input is returned unchanged.
        if(!TextUtils.isEmpty(keyword) && keyword.toLowerCase().startsWith(PAGEID_CONFIG_PREFIX))
            keyword = keyword.substring(PAGEID_CONFIG_PREFIX.length());
        return keyword;
    }
}
