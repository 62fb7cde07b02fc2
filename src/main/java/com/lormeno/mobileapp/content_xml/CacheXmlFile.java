package com.lormeno.mobileapp.content_xml;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.config_data.CTIsConfigData;
import com.lormeno.mobileapp.config_data.ClassificationsConfigData;
import com.lormeno.mobileapp.config_data.ParseConfigDataUtils;
import com.lormeno.mobileapp.config_json.ConfigJsonDCMData;
import com.lormeno.mobileapp.config_json.ConfigJsonPostParamData;
import com.lormeno.mobileapp.config_json.ConfigJsonUploadData;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.ximpleware.VTDGen;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParser;

/**
 * Used to hold either local or downloaded xml files.
 */
public class CacheXmlFile {

    /**
     * Default file name, used when the constructor gets a null or empty fileName.
     */
    private static final String CACHE_XML = "com.tallatra.module_content.xml";
    private static final int BYTE_ARRAY_SIZE = 1024;
    private Document mXmlDocument;
    private InputStream mInputStream;
    private Context mContext;
    private File mFile;
    /**
     * One VTDGen per instance; storeXmlDocument parses the current file into it again after every
     * store.
     */
    private VTDGen mVTDGen = new VTDGen();

    /**
     * @param filePath optional filepath directory to override cache directory.
     * @param fileName optional file name to override default name.
     */
    public CacheXmlFile(final Context context, final String filePath, final String fileName) {
        // An empty filePath puts the file in the app cache directory. Otherwise the directory tree
        // is created if missing, so the FileOutputStream in the store methods has a parent to
        // write into.
        mContext = context;
        String fName = fileName;
        if (TextUtils.isEmpty(fileName)) {
            fName = CACHE_XML;
        }
        if (TextUtils.isEmpty(filePath)) {
            mFile = new File(mContext.getCacheDir(), fName);
        } else {
            File dir = new File(filePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            mFile = new File(filePath, fName);
        }
    }

    /**
     * Delete the cache xml file.
     *
     * @return true if file was deleted successfully, false if not.
     */
    public boolean deleteFile() {
        // Returns false when there is no file. After a successful delete mFile is null, so
        // getXmlPullParser on this instance returns null from then on.
        boolean isSuccess = false;
        if (mFile != null && mFile.exists()) {
            isSuccess = true;
            if (mFile.delete()) {
                mFile = null;
            } else {
                isSuccess = false;
            }
        }
        return isSuccess;
    }

    /**
     * Store the passed in xml string into the cache file for later use.
     * Supports full rewrite of any pre-existing file. The file will be created if it does not exist.
     *
     * @param xmlString xml data to store in a local file for VTD use.
     */
    public void storeCacheXml(final String xmlString) {
        // getBytes() uses the platform default charset, while storeXmlDocument reads the file back
        // as UTF-8; on Android both are UTF-8. Any exception, including a parse failure, is only
        // logged, and a failed parse leaves the previous document in place.
        try {
            FileOutputStream stream = new FileOutputStream(mFile);
            try {
                stream.write(xmlString.getBytes());
            } finally {
                stream.close();
            }

            // Parse right after writing so getXmlDocument and getVTDGen match the new file
            // content.
            storeXmlDocument();
        } catch (Exception e) {
            DebugLog.ex(e);
        }

    }

    /**
     * Store the content xml file in cache for later use.
     *
     * @param context    execution context.
     * @param url        source of the download, or an asset path if not a valid url.
     * @param configData config data holding the request options for the download.
     * @return the http response code, or -1 if none was received.
     */
    public int downloadAndStoreCacheXml(final Context context, final String url,
                                        final ConfigJsonDCMData configData) {
        // Defaults are GET with no parameters. configData is only dereferenced for a valid URL, so
        // it may be null when url is an asset path.
        String type = "GET";
        ContentValues params = null;
        if (URLUtil.isValidUrl(url)
                && configData.dcmOptions != null
                && configData.dcmOptions.mRetrieve != null) {
            ConfigJsonUploadData upload = configData.dcmOptions.mRetrieve;
            if (AppUtility.isValidString(upload.type)) {
                // For example "post" becomes "POST".
                type = upload.type.toUpperCase();
            }
            params = generateRequestParameters(context, upload);
        }

        return downloadAndStoreCacheXml(url, type, params);
    }

    /**
     * A uri that is not a valid URL is opened as an asset path relative to the assets folder.
     */
    private int downloadAndStoreCacheXml(final String uri, final String requestType,
                                         final ContentValues params) {
        DebugLog.d("uri=" + uri, "requestType=" + requestType);
        HttpURLConnection connection = null;
        DebugLog.startPerformance();
        // Stays -1 for asset loads and when the connection fails before a status is read.
        int responseCode = -1;
        try {
            if (URLUtil.isValidUrl(uri)) {
                DebugLog.startPerformance("DOWNLOAD_XML");
                connection = HttpUtils.getUrlConnection(mContext, requestType, uri, params, null,
                        true, null, null, false, null, false);
                // The status is read before getInputStream because HttpURLConnection throws
                // IOException there for error statuses. The code is still returned, but nothing is
                // stored.
                responseCode = connection.getResponseCode();
                InputStream inputStream = connection.getInputStream();
                DebugLog.endPerformance("DOWNLOAD_XML");
                // storeCacheXml closes the stream, so this must run before disconnect in the
                // finally block.
                storeCacheXml(inputStream);
            } else {
                AssetManager assetManager = mContext.getAssets();
                InputStream inputStream = assetManager.open(uri);
                storeCacheXml(inputStream);
            }
        } catch (IOException e) {
            DebugLog.e(e);
        } finally {
            // Disconnect runs even when reading fails, so the connection is always released.
            if (connection != null) {
                connection.disconnect();
            }
        }
        DebugLog.d("responseCode=" + responseCode);
        DebugLog.endPerformance();
        return responseCode;
    }

    /**
     * Store the passed in xml stream into the cache file for later use.
     * Supports full rewrite of any pre-existing file. The file will be created if it does not
     * exist. If a null stream is passed in, no action will be taken.
     *
     * @param xmlStream xml stream to store in a local file for VTD use.
     */
    public void storeCacheXml(final InputStream xmlStream) {
        try {
            // Stream close happens after the file is written and parsed, or after either fails.
            if (null != xmlStream) {
                try {
                    storeXmlFile(xmlStream);

                    storeXmlDocument();
                } finally {
                    xmlStream.close();
                }
            }
        } catch (IOException e) {
            DebugLog.e(e);
        } catch (SAXException e) {
            DebugLog.e(e);
        } catch (ParserConfigurationException e) {
            DebugLog.e(e);
        }
    }

    /**
     * Truncates any existing file, since FileOutputStream is opened without append, then copies in
     * 1024-byte chunks. A read or write failure is logged here and rethrown to the caller, as is a
     * failure from close.
     */
    private void storeXmlFile(final InputStream xmlStream) throws IOException {
        final byte[] bytes = new byte[BYTE_ARRAY_SIZE];

        int count;
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(mFile);
            // read returns fewer bytes than the buffer near the end and -1 at the end, so only
            // count bytes are written.
            while ((count = xmlStream.read(bytes)) != -1) {
                fileOutputStream.write(bytes, 0, count);
            }
            fileOutputStream.flush();
        } catch (IOException ioException) {
            DebugLog.ex(ioException);
            throw ioException;
        } finally {
            if (fileOutputStream != null) {
                fileOutputStream.close();
            }
        }
    }

    /**
     * Does nothing when the file is missing. The same file is parsed twice: into a DOM for
     * namespace-aware XPath and into VTD for the namespace-free path used by ListXmlParser.
     */
    private void storeXmlDocument() throws ParserConfigurationException, SAXException,
            IOException {
        if (mFile != null && mFile.exists()) {
            final BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(mFile), "UTF-8"));
            try {
                final InputSource inputSource = new InputSource(reader);

                final DocumentBuilderFactory docBuilderFactory = DocumentBuilderFactory.newInstance();
                // Namespace awareness lets XPath prefixes resolve through the namespace context.
                // Coalescing turns CDATA into text and merges it with adjacent text nodes.
                docBuilderFactory.setNamespaceAware(true);
                docBuilderFactory.setCoalescing(true);
                // Do not resolve external entities where the parser supports turning them off.
                try {
                    docBuilderFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    docBuilderFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                } catch (ParserConfigurationException e) {
                    DebugLog.ex(e);
                }

                final DocumentBuilder builder = docBuilderFactory.newDocumentBuilder();
                mXmlDocument = builder.parse(inputSource);
                // false parses without namespace awareness, matching the plain element paths evaluated
                // through VTD.
                mVTDGen.parseFile(mFile.getAbsolutePath(), false);
            } finally {
                reader.close();
            }
        }
    }

    /**
     * Parameter order: configured params, then the auth token, app guid, latitude and longitude. A
     * later put with the same key overwrites an earlier one.
     */
    private ContentValues generateRequestParameters(final Context context,
                                                    final ConfigJsonUploadData uploadData) {
        ContentValues contentValues = new ContentValues();

        if (uploadData.params != null && uploadData.params.param != null) {
            for (final ConfigJsonPostParamData paramData : uploadData.params.param) {
                contentValues.put(paramData.mKey, paramData.mValue);
            }
        }
        // When a token key is configured but no token is available, the key is left out.
        if (uploadData.tokenKey != null) {
            String tokenValue = AuthenticationManager.getTokenValue(context);
            if (AppUtility.isValidString(tokenValue)) {
                contentValues.put(uploadData.tokenKey, tokenValue);
            }
        }
        // Add the app guid to the request.
        String uniqueIdValue = AuthenticationManager.getAppGuidValue(context);
        String uniqueIdKey = AuthenticationManager.getAppGuidKey(context);
        if (AppUtility.isValidString(uniqueIdValue) && AppUtility.isValidString(uniqueIdKey)) {
            contentValues.put(uniqueIdKey, uniqueIdValue);
        }

        getLocationData(uploadData, contentValues);
        return contentValues;
    }

    /**
     * Opens a new stream on each call and replaces mInputStream; callers close it with
     * closeFileInputStream after parsing. Returns null when the file is missing.
     */
    public XmlPullParser getXmlPullParser() {
        XmlPullParser parser = null;
        if (mFile != null && mFile.exists()) {
            // Cleared first so a failed open yields a null parser instead of reusing an earlier
            // stream.
            mInputStream = null;
            try {
                mInputStream = new BufferedInputStream(new FileInputStream(mFile));
            } catch (FileNotFoundException fNFE) {
                DebugLog.ex(fNFE);
            }

            if (null != mInputStream) {
                // The file may already exist without having been stored through this instance, so
                // the DOM and VTD are built here on first use.
                if (mXmlDocument == null) {
                    try {
                        storeXmlDocument();
                    } catch (ParserConfigurationException e) {
                        e.printStackTrace();
                    } catch (SAXException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                parser = ParseConfigDataUtils.getXmlPullParser(mInputStream);
            }
        }
        return parser;
    }

    public Document getXmlDocument() {
        return mXmlDocument;
    }

    public VTDGen getVTDGen() {
        return mVTDGen;
    }

    public boolean closeFileInputStream() {
        boolean isSuccess = false;
        if (null != mInputStream) {
            try {
                mInputStream.close();
                isSuccess = true;
            } catch (IOException e) {
                isSuccess = false;
                DebugLog.ex(e);
            }
        }
        return isSuccess;
    }

    /**
     * Get CTI Config Data from the cache file.
     *
     * @param shouldDeleteFile should the cache file be deleted when finished.
     * @return parsed CTI Config Data for use in application.
     */
    public CTIsConfigData getCTIsFromCacheXML(boolean shouldDeleteFile) {
        // Returns null when there is no file. mFile.delete() leaves mFile set, unlike deleteFile,
        // so a later store recreates the file at the same path.
        CTIsConfigData ctisList = null;
        XmlPullParser parser = getXmlPullParser();
        if (null != parser) {
            ctisList = ParseConfigDataUtils.parseClassificationToItems(parser);

            closeFileInputStream();

            if (shouldDeleteFile) {
                // Deleted only after the stream is closed.
                boolean isDeleted = mFile.delete();
                DebugLog.d("cti del=" + isDeleted);
            }
        }
        return ctisList;
    }

    /**
     * Get Classification Config Data from the cache file.
     *
     * @param shouldDeleteFile should the cache file be deleted when finished.
     * @return parsed Classification Config Data for use in application.
     */
    public ClassificationsConfigData getClassificationsFromCacheXML(boolean shouldDeleteFile) {
        ClassificationsConfigData classificationList = null;

        XmlPullParser parser = this.getXmlPullParser();
        if (null != parser) {
            classificationList = ParseConfigDataUtils.parseClassifications(parser);

            closeFileInputStream();

            if (shouldDeleteFile) {
                boolean isDeleted = mFile.delete();
                DebugLog.d("classification del=" + isDeleted);
            }
        }

        return classificationList;
    }

    /**
     * @param shouldDeleteFile should the cache file be deleted when finished.
     * @return The root node id value.
     */
    public String getRootNodeIdFromCacheXML(boolean shouldDeleteFile) {
        String rootNodeId = null;

        XmlPullParser parser = this.getXmlPullParser();
        if (null != parser) {
            rootNodeId = ParseConfigDataUtils.parseRootNodeId(parser);

            closeFileInputStream();

            if (shouldDeleteFile) {
                boolean isDeleted = mFile.delete();
                DebugLog.d("roodNodeId del=" + isDeleted);
            }
        }
        return rootNodeId;
    }

    /**
     * Fetches the location data and add it to the content values.
     * If location is not available, 0 is used.
     *
     * @param uploadData  upload data from the json config.
     * @param contentData content data for possible upload to use for a request.
     */
    private void getLocationData(ConfigJsonUploadData uploadData, ContentValues contentData) {
        // Defaults to 0 when there is no manager or location is disabled; String.valueOf then
        // gives "0.0".
        double latitude = 0;
        double longitude = 0;
        LocationManager locationManager = LocationManager.getInstance();
        if (locationManager != null && locationManager.isLocationEnabled()) {
            latitude = locationManager.getCurrentLatitude();
            longitude = locationManager.getCurrentLongitude();
        }

        // A coordinate is sent only when its key is configured.
        if (uploadData.latitudeKey != null) {
            contentData.put(uploadData.latitudeKey, String.valueOf(latitude));
        }
        if (uploadData.longitudeKey != null) {
            contentData.put(uploadData.longitudeKey, String.valueOf(longitude));
        }

    }

}
