/*
 * Static helpers for the cache code: opening and reading bundled assets, copying a stand-alone
 * asset to a folder on disk, naming the cache subfolder, taking a file extension from a URL and
 * turning any string into a fixed-length MD5 hex key. Three parse helpers each read one kind of
 * data from a cached list XML file. Each stores that data in the database table for the given page
 * id only when it has entries, and returns whether it stored anything. Asset opening logs I/O
 * errors and returns null, while readStandaloneAssetTextFile passes read errors on to its caller.
 */
package com.lormeno.mobileapp.utilities.cache;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import com.lormeno.mobileapp.config_data.CTIsConfigData;
import com.lormeno.mobileapp.config_data.ClassificationsConfigData;
import com.lormeno.mobileapp.content_xml.CacheXmlFile;
import com.lormeno.mobileapp.content_xml.ListXmlParser;
import com.lormeno.mobileapp.database.tables.ClassificationToItemsTable;
import com.lormeno.mobileapp.database.tables.ClassificationsTable;
import com.lormeno.mobileapp.database.tables.KeywordsTable;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.FileIOUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;

public final class CacheUtilities
{
    private static final String MCD_ICON_FILE = "geticonfile.cfm";
    private static final String CLUMP_FOLDER = "ms_clump";
    private static final String PNG_EXTENSION = ".png";
    private static final int BIG_INT_SIGN = 1;
    private static final int BIG_INT_BASE = 16;
    private static final String HASHING_ALGORITHM = "MD5";

    private CacheUtilities() {
    }

    /**
     * The filename is used as the full asset path, so callers include any standalone/ folder
     * themselves.
     */
    public static String readStandaloneAssetTextFile(Context context, String filename) throws IOException
    {
        String text;
        InputStream is = getAssetsFileInputStream(context, filename);
        text = FileIOUtils.readTextFileFromInputStream(is);
        return text;
    }

    public static InputStream getAssetsFileInputStream(Context context, String configFilename)
    {
        DebugLog.method(5, configFilename);
        InputStream is = null;

        try {
            // Only IOException is caught; a null context throws NullPointerException to the
            // caller.
            AssetManager assetManager = context.getAssets();
            is = assetManager.open(configFilename);
        } catch (IOException ioe) {
            DebugLog.ex(ioe);
        }

        DebugLog.method(6, is);

        return is;
    }

    public static String getClumpFolderDir(Context context)
    {
        // Produces <cache dir>/ms_clump as a string only; the folder is not created here.
        String clumpFolderDir = context.getCacheDir().getAbsolutePath();
        String fmt = "%s/%s";
        clumpFolderDir = String.format(fmt, clumpFolderDir, CLUMP_FOLDER);
        return clumpFolderDir;
    }

    public static String getExtensionFromUrl(String url)
    {
        if(DebugLog.isInDebugMode()) {
            //verbose + method entry
            DebugLog.v("+++", "getExtensionFromUrl()", url);
        }

        String ext;
        if(TextUtils.isEmpty(url)) {
            ext = "";
        } else if(url.contains(MCD_ICON_FILE)) {
            ext = PNG_EXTENSION;
        } else {
            //An extension is only taken when the url has more than two slashes
            int nSlashes = url.length() - url.replace("/", "").length();

            int lastSlash = url.lastIndexOf('/');
            int lastQuestionMark = url.lastIndexOf('?');
            // The dot is searched only before the query string, so dots inside parameters are
            // ignored. A '?' at index 0 counts as no query.
            int lastDot = lastQuestionMark > 0 ? url.lastIndexOf('.', lastQuestionMark) : url.lastIndexOf('.');

            if(lastDot > lastSlash && nSlashes > 2) {
                if(lastQuestionMark > 0)
                    ext = url.substring(lastDot, lastQuestionMark);
                else
                    ext = url.substring(lastDot);
            } else
                ext = "";
        }

        if(DebugLog.isInDebugMode())
            DebugLog.v("---", ext);

        return ext;
    }

    public static String copyStandaloneAssetFile(AssetManager am, String filename, String subpath)
    {
        // The target folder is created first. If it cannot be created, opening the output throws,
        // and the catch below logs it.
        File f = new File(subpath);
        if(!f.exists())
            f.mkdirs();

        String absolutePath = subpath + "/" + filename;
        f = new File(absolutePath);

        try {
            // An existing file is kept as it is, so an asset with the same name is not copied
            // again. The path is returned in every case, including after a logged copy error.
            if(!f.exists()) {
                String assetName = String.format("standalone/%s", filename);
                InputStream asset = am.open(assetName);
                FileOutputStream imageStream = new FileOutputStream(f.getAbsoluteFile());
                FileIOUtils.copyFileStream(asset, imageStream);
            }
        } catch(IOException e) {DebugLog.e(e);}

        return absolutePath;
    }

    /**
     * Synchronised on the class, as md5 is, so concurrent callers hash one at a time.
     */
    public synchronized static String toInternalKey(String string)
    {
        if(DebugLog.isInDebugMode()) {
            //verbose + method entry
            DebugLog.v("+++", "toInternalKey()", string);
        }

        String internalKey = md5(string);

        if(DebugLog.isInDebugMode())
            DebugLog.v("---", "toInternalKey()", internalKey);

        return internalKey;
    }

    private static synchronized String md5(String stringToHash)
    {
        DebugLog.method(5, stringToHash);
        String md5String = "";
        try {
            MessageDigest digest = MessageDigest.getInstance(HASHING_ALGORITHM);
            digest.update(stringToHash.getBytes(StandardCharsets.UTF_8));
            byte messageDigest[] = digest.digest();

            StringBuilder sb = new StringBuilder();

            for(byte element : messageDigest) {
                // Masking with 0xFF stops negative bytes from widening to ffffffxx, and the
                // padding gives each byte two digits, e.g. 10 becomes 0a. The 16 digest bytes
                // therefore always give 32 characters.
                String hex = Integer.toHexString(element & 0xFF);
                while(hex.length() < 2)
                    hex = "0" + hex;

                sb.append(hex);
            }

            md5String = sb.toString();
        } catch(Exception e) {
            DebugLog.ex(e);
        }

        return md5String;
    }

    public static boolean parseXmlKeywords(Context context, ListXmlParser listXmlParser, CacheXmlFile listXmlFile, String pageId)
    {
        // Returns true only when at least one keyword was parsed and passed to the page's keywords
        // table.
        ArrayList<String> keywordsAL = listXmlParser.parseXmlKeywordData(listXmlFile, false);
        if(AppUtility.isValidArrayList(keywordsAL)) {
            KeywordsTable keywordsTable = new KeywordsTable(context, pageId);
            keywordsTable.storeListKeywordsToDataBase(keywordsAL, true);
            return true;
        }
        return false;
    }

    public static boolean parseXmlCTI(Context context, CacheXmlFile listXmlFile, String pageId)
    {
        CTIsConfigData ctiData = listXmlFile.getCTIsFromCacheXML(false);
        // A null result or an empty list stores nothing and returns false, so callers can tell
        // whether the file held any CTI data.
        if((ctiData != null) && AppUtility.isValidArrayList(ctiData.mCTIConfigDataAL)) {
            ClassificationToItemsTable ctidbTable = new ClassificationToItemsTable(context, pageId);
            ctidbTable.insertCTIData(ctiData);
            return true;
        }
        return false;
    }

    public static boolean parseXmlClassifications(Context context, CacheXmlFile listXmlFile, String pageId)
    {
        ClassificationsConfigData classificationsData = listXmlFile.getClassificationsFromCacheXML(false);

        // The same rule applies to classifications: nothing is written to the page's table unless
        // the parsed list has entries.
        if((classificationsData != null) && AppUtility.isValidArrayList(classificationsData.mClassConfigDataAL)) {
            ClassificationsTable classificationsTable = new ClassificationsTable(context, pageId);
            classificationsTable.insertClassificationsData(classificationsData);
            return true;
        }
        return false;
    }
}
