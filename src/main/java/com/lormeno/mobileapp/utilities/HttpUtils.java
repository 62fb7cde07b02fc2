package com.lormeno.mobileapp.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.authentication.AuthenticationManager;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.modules.OnModuleLoaderStateChange;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.mime.MultipartEntityBuilder;
import cz.msebera.android.httpclient.entity.mime.content.ByteArrayBody;
import cz.msebera.android.httpclient.entity.mime.content.StringBody;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public final class HttpUtils {

    /********************************************/
    // - Constants
    /********************************************/
    public static final String HttpRequestMethod_POST = "POST";
    public static final String HttpRequestMethod_GET = "GET";
    public static final String HttpRequestMethod_PUT = "PUT";
    public static final String HttpRequestMethod_PATCH = "PATCH";
    public static final String HttpRequestMethod_DELETE = "DELETE";

    public static final String HTTPS = "https://";
    public static final String HTTP = "http://";

    public static final int MCD_HTTP_CONNECTION_ERROR = -1;
    private static final int MCD_HTTP_INVALID_REQUEST = -2;

    public static final String QUESTION = "?";
    private static final String PNG = ".png";
    private static final String FEED = "feed://";
    private static final String EQUAL = "=";
    private static final String AMP = "&";
    private static final String ERROR_ENCODING = "Error encoding url";
    private static final String UTF8 = "UTF-8";

    private static final String CONTENT_SIZE = "Content Size: ";
    private static final String RESPONSE_CODE = "Response Code: ";

    private static final int NUM_OF_HTTP_TRIES = 5;
    private static final int TIMEOUT = 15000;
    private static final int BUFFER_SIZE = 65536;

    private static final String HTTP_HEADER_LOCATION = "Location";
    private static final String HTTP_LATITUDE_PARAM = "Latitude";
    private static final String HTTP_LONGITUDE_PARAM = "Longitude";

    private static final String HEADER_VALUE_PLACEHOLDER_LATITUDE = "{MOST.LATITUDE}";
    private static final String HEADER_VALUE_PLACEHOLDER_LONGITUDE = "{MOST.LONGITUDE}";

    /********************************************/
    // - Members
    /********************************************/

    private static SmartApplication sSmartApplication = null;

    /********************************************/
    // - Constructor(s)
    /********************************************/
    private HttpUtils(){}

    /********************************************/
    // - Public Static Interface
    /********************************************/

    /**
     * Main function for HTTP Content Posts, and HTTP Content Gets (with URL parameters).
     * making a connection for getting data from the server using each of the connection parameters
     * @param context - the context
     * @param requestMethod - the http url connection request method (get, post, put, patch, delete)
     * @param urlStr - the http url connection urlStr
     * @param urlParams - the request parameters; appended to the url for a GET, uploaded in the body for POST, PUT and PATCH
     * @param requestHeaders - custom request headers
     * @param addStandardHeaders - flag indicating whether to add standard request headers or not
     * @param guid - the guid of the record to post
     * @param imageIds - the ids of any images contained in a post
     * @param fetchRemote - passed on to the upload entity to choose how image values are loaded
     * @param requestBody - JSON request body
     * @param cachedResponse false if you want to skip any buffer cache presented machine. Be aware it's
     *                  advisory call. If previous request from the same client will be cached and has
     *                  Etag or Last-modified headers - you'll be able to fetch cached response from
     *                  openConnection().getInputStream() with 304 response code
     * @return HTTP Url Connection, or null if there is no network connectivity or the connection failed
     * @throws IOException
     */
    public static HttpURLConnection getUrlConnection(Context context, String requestMethod, String urlStr, ContentValues urlParams, ContentValues requestHeaders, boolean addStandardHeaders, String guid, ArrayList<String> imageIds, boolean fetchRemote, JSONObject requestBody , boolean cachedResponse) throws IOException {
        DebugLog.d("cacheResponse=" + cachedResponse);
        HttpURLConnection connection = null;

        try
        {
            if (AppUtility.isNetworkConnected(context)) {
                urlStr = validateUrl(urlStr);

                // Uppercased once so both the comparisons with the HttpRequestMethod_ constants
                // and setRequestMethod see "post" as "POST".
                String requestParam = requestMethod.toUpperCase();

                // Only add the parameters to the urlStr if request is a HTTP GET, otherwise place
                // them in the content body
                if (null != urlParams) {
                    // Parameters go in the URL only for GET and in the body only for POST, PUT and
                    // PATCH. For DELETE they are neither appended nor uploaded.
                    if (HttpRequestMethod_GET.equals(requestParam))
                        urlStr = appendValuesToURL(urlStr, urlParams);
                }

                DebugLog.d(requestParam + " " + urlStr);
                // This is a static default that applies to every HttpURLConnection created
                // afterwards in the process, not just this one.
                HttpURLConnection.setFollowRedirects(true);
                URL url = new URL(urlStr);
                // Seeded with 301 so the loop condition holds on the first pass and at least one
                // request is always made.
                int responseCode = 301;

                // follow redirects manually, up to NUM_OF_HTTP_TRIES requests
                for (int i = 1; i <= NUM_OF_HTTP_TRIES && responseCode >= 300 && responseCode < 304; i++) {

                    // Each pass opens a new connection and sends the method, headers and body
                    // again, because a connection serves only one request. At most
                    // NUM_OF_HTTP_TRIES (5) requests are made, and the loop stops at the first
                    // code outside 300 to 303.
                    if (connection != null) {
                        connection.disconnect();
                    }
                    connection = (HttpURLConnection) url.openConnection();

                    connection.setConnectTimeout(TIMEOUT);
                    connection.setReadTimeout(TIMEOUT);
                    connection.setRequestMethod(requestParam);
                    // With this on, the platform follows same-protocol redirects itself, so the
                    // manual loop mostly sees redirects it did not follow, such as a switch
                    // between http and https.
                    connection.setInstanceFollowRedirects(true);
                    connection.setUseCaches(cachedResponse);

                    if (addStandardHeaders) {
                        addStandardHeaders(connection);
                    }

                    if (requestHeaders != null && requestHeaders.size() > 0) {
                        for (String key : requestHeaders.keySet()) {
                            addHeader(connection, key, requestHeaders.getAsString(key));
                        }
                    }

                    // If this is a HTTP post, then data must be present in the request body
                    if (HttpRequestMethod_POST.equals(requestParam) || HttpRequestMethod_PUT.equals(requestParam) || HttpRequestMethod_PATCH.equals(requestParam)) {

                        // If there is a JSON Body
                        if (null != requestBody) {

                            // This must come before getOutputStream, which HttpURLConnection
                            // rejects on a connection without output enabled.
                            connection.setDoOutput(true);

                            // open up the output stream of the connection
                            OutputStream requestOutputStream = connection.getOutputStream();

                            // write the body data to the output stream
                            DataOutputStream dos = new DataOutputStream(requestOutputStream);
                            dos.write(requestBody.toString().getBytes(UTF8));
                            dos.flush();
                            dos.close();

                            // close the output stream
                            requestOutputStream.close();
                        }
                        // Otherwise the request parameters are uploaded as the content
                        else {
                            // With no JSON body and no parameters, the request is sent with an
                            // empty body.
                            if (urlParams != null && urlParams.size() > 0) {
                                uploadContentToServer(context, connection, urlParams, guid, imageIds, fetchRemote);
                            }
                        }
                    }

                    // The body has to be written before this call, which sends the request if it
                    // has not been sent yet.
                    responseCode = connection.getResponseCode();
                    DebugLog.d("responseCode=" + responseCode);

                    // Only 300 to 303 are followed, using the Location header as the next URL. A
                    // 304 ends the loop and is returned so a cached body can be read. If the fifth
                    // request still redirects, that redirect connection is returned.
                    if (responseCode >= 300 && responseCode < 304) {
                        String newLoc = connection.getHeaderField(HTTP_HEADER_LOCATION);
                        url = new URL(newLoc);
                    }
                }

                return connection;
            }
            else
            {
                DebugLog.w("No network connectivity!");
            }
        }
        catch (NullPointerException e)
        {
            // Only NullPointerException is turned into a null return here. IOException, including
            // MalformedURLException, reaches the caller.
            DebugLog.w("Error getting URL connection");
        }

        return null;
    }

    public static boolean isBadRequest(int responseCode){
        // Any 4xx or 5xx counts; the negative MCD_ codes do not.
        return responseCode >= 400;
    }

    //helpers for header value placeholders
    private static boolean isLatitudeHeader(String headerValue){
        return HEADER_VALUE_PLACEHOLDER_LATITUDE.equals(headerValue);
    }

    private static boolean isLongitudeHeader(String headerValue){
        return HEADER_VALUE_PLACEHOLDER_LONGITUDE.equals(headerValue);
    }

    private static void addLatitudeHeader(HttpURLConnection connection, String key){
        LocationManager locationManager = LocationManager.getInstance();
        // When location is off, or the coordinate is exactly 0, no header is added at all; the
        // placeholder text is never sent.
        if(locationManager.isLocationEnabled()) {
            double currentLatitude = locationManager.getCurrentLatitude();
            if (currentLatitude != 0)
                connection.addRequestProperty(key, String.valueOf(currentLatitude));
        }
    }

    private static void addLongitudeHeader(HttpURLConnection connection, String key){
        LocationManager locationManager = LocationManager.getInstance();
        if(locationManager.isLocationEnabled()) {
            double currentLongitude = locationManager.getCurrentLongitude();
            if (currentLongitude != 0)
                connection.addRequestProperty(key, String.valueOf(currentLongitude));
        }
    }

    /**
     * adds header to request
     * handle special values (see HEADER_VALUE_PLACEHOLDER_... constants)
     * currently send latitude and longitude headers if available
     * @param connection - the connection to add headers to
     * @param key - custom header key
     * @param value - custom header value
     */
    private static void addHeader(HttpURLConnection connection, String key, String value){
        // Only a value exactly equal to a placeholder constant is swapped for the current
        // coordinate, and the key is kept. A placeholder inside longer text is sent literally.
        if(isLatitudeHeader(value)){
            addLatitudeHeader(connection, key);
        }else if(isLongitudeHeader(value)){
            addLongitudeHeader(connection, key);
        } else{
            // addRequestProperty appends. Because standard headers are set first, a custom header
            // with the same key adds a second value instead of replacing it.
            connection.addRequestProperty(key, value);
        }
    }

    /**
     * used to put the specified ContentValues into Binary format for HTTP requests via content entities
     * @param context - context to resolve and query on
     * @param connection - posting to connection
     * @param postParams - content values to add to the post
     * @param guid - guid to add to the post if it is present
     * @param imageIds - any image columns that need to be added to the post
     * @param fetchRemote - passed on to the upload entity to choose how image values are loaded
     * @throws IOException
     */
    private static void uploadContentToServer(Context context, HttpURLConnection connection, ContentValues postParams, String guid, ArrayList<String> imageIds, boolean fetchRemote) throws IOException {
        HttpEntity entity = generateUploadEntity(context, guid, postParams, imageIds, fetchRemote);
        connection.setDoOutput(true);
        // Length and content type come from the entity, so the multipart boundary in the header
        // matches the body that is written.
        connection.addRequestProperty("Content-length", entity.getContentLength() + "");
        connection.addRequestProperty(entity.getContentType().getName(), entity.getContentType().getValue());
        OutputStream os = connection.getOutputStream();
        entity.writeTo(os);
        os.close();
    }

    /**
     * Helper method for gathering an http url connection response body in string form
     * @param urlConnection
     * @return the response body in string form
     */
    public static String getResponseBody(HttpURLConnection urlConnection) throws IOException {
        // Build a string of the returned data
        StringBuffer responseSb = new StringBuffer();
        String line;
        BufferedReader responseReader = null;

        try
        {
            // Every exception is logged and swallowed, so a failed read returns whatever was read
            // so far, possibly "".
            InputStream responseStream = urlConnection.getInputStream();
            InputStreamReader responseInputStreamReader = new InputStreamReader(responseStream);
            responseReader = new BufferedReader(responseInputStreamReader, BUFFER_SIZE);
            // readLine strips line terminators, so lines are joined with no separator: "a\nb" is
            // returned as "ab".
            while ((line = responseReader.readLine()) != null)
                responseSb.append(line);

            DebugLog.v(CONTENT_SIZE, responseSb.length());
        }
        catch (FileNotFoundException fne)
        {
            DebugLog.v("The resource not cached");
            DebugLog.ex(fne);
        }
        catch (IOException ioe)
        {
            DebugLog.ex(ioe);
        }
        catch (Exception e)
        {
            DebugLog.ex(e);
        }
        finally
        {
            if (responseReader != null)
                responseReader.close();

            // The connection is disconnected even on success, so callers cannot read from it
            // afterwards.
            urlConnection.disconnect();
        }

        return responseSb.toString();
    }

    /**
     * Set the SmartApplication so we have access to the AppCredentials for HTTP requests
     * @param app
     */
    public static void setSmartApplication(SmartApplication app) {
        sSmartApplication = app;
    }

    /**
     * This method added latitude and longitude parameter to the Content URL
     * @param latitude - double value for latitude
     * @param longitude - double value for longitude
     * @return String containing the url with the added parameters
     */
    public static String addLatLongToContentUrl(String urlStr, double latitude, double longitude) {
        // For example, "a?x=1" gives "a?x=1&Latitude=1.5&Longitude=2.5", and "a" gives
        // "a?Latitude=1.5&Longitude=2.5". Longitude always follows with "&" because latitude has
        // placed the "?". Values use Double.toString, so 0.0001 is written as "1.0E-4", and
        // nothing is URL-encoded.
        if (urlStr.contains("?"))
            urlStr += "&" + HTTP_LATITUDE_PARAM + "=" + latitude;
        else
            urlStr += "?" + HTTP_LATITUDE_PARAM + "=" + latitude;

        urlStr += "&" + HTTP_LONGITUDE_PARAM + "=" + longitude;

        return urlStr;
    }

    /**
     * Adds standard header information to the HTTP headers
     * @param connection
     */
    public static void addStandardHeaders(HttpURLConnection connection) {
        // Nothing is added until setSmartApplication has been called. The values themselves come
        // from the static SmartApplication.sAppCredentials, and MDG is sent only when non-empty.
        if (sSmartApplication != null && connection != null) {
            connection.setRequestProperty("MUG", SmartApplication.sAppCredentials.getMUG());
            String mdg = SmartApplication.sAppCredentials.getMDG();
            if(!TextUtils.isEmpty(mdg)) {
                connection.setRequestProperty("MDG", mdg);
            }

            connection.setRequestProperty("PackageId", SmartApplication.sAppCredentials.getBackOfficeCredentials().backOfficePackageId);

            if(DebugLog.isInDebugMode()) {
                DebugLog.v("+++", "addStandardHeaders()", "---");
                for(Map.Entry<String, List<String>> entry : connection.getRequestProperties().entrySet())  {
                    DebugLog.d("HEADER", entry.getKey(), entry.getValue());
                }
            }
        }
    }

    /**
     * builds a url string off the parameters passed
     * @param urlStr - base url string
     * @param params - content values for the url parameters
     * @return String containing the url with the appended parameters
     */
    public static String appendValuesToURL(String  urlStr, ContentValues params) {
        if (params != null) {
            Set<Map.Entry<String, Object>>  paramsSet = params.valueSet();
            for (Map.Entry<String, Object> set : paramsSet) {
                String key, value;
                // The separator is chosen for each parameter: the first one gets "?" unless the
                // URL already has one, and every later one gets "&". For example, "a" with {k: "x
                // y"} gives "a?k=x+y", because URLEncoder writes a space as "+". The order follows
                // ContentValues iteration.
                if (urlStr.contains(QUESTION)) {
                    urlStr += AMP;
                } else {
                    urlStr += QUESTION;
                }

                try {
                    key = URLEncoder.encode(set.getKey(), UTF8);
                    value = URLEncoder.encode(params.getAsString(set.getKey()), UTF8);
                } catch (UnsupportedEncodingException e) {
                    key = set.getKey();
                    value = params.getAsString(key);
                }

                urlStr += key;
                urlStr += EQUAL;
                urlStr += value;
            }
        }
        return urlStr;
    }

    /**
     * Builds a multipart entity from the content values
     * @param context
     * @param guid
     * @param postParams
     * @param imageIds
     * @param fetchRemote - whether image values that aren't http urls are loaded through the context
     * @return
     */
    public static HttpEntity generateUploadEntity(Context context, String guid, ContentValues postParams, ArrayList<String> imageIds, boolean fetchRemote) {
        MultipartEntityBuilder entity = null;
        if (postParams != null) {
            try {
                Set<Map.Entry<String, Object>> valueSet = postParams.valueSet();
                if (valueSet != null && valueSet.size() > 0) {
                    entity = MultipartEntityBuilder.create();

                    //clean up the content values and add them to the multipart entity
                    for (Map.Entry<String, Object> stringObjectEntry : valueSet) {
                        String curKey = stringObjectEntry.getKey();
                        String curValue = postParams.getAsString(curKey);

                        //if the value isn't null clean it up
                        if (curValue != null)
                            curValue = curValue.trim();

                        //if the value is not valid
                        if (!AppUtility.isValidString(curValue)) {
                            //set the content value to an empty string
                            entity.addPart(curKey, new StringBody("", ContentType.TEXT_PLAIN));
                            continue;
                        }

                        //if its not an image add it normally
                        if (!isValidImageEntry(curKey, imageIds)) {
                            entity.addPart(curKey, new StringBody(curValue, ContentType.TEXT_PLAIN));
                        }
                        //if it is an image get the byte array and attach it
                        else    {
                            ByteArrayBody imageData;

                            //if we want to fetch remote data and its not an http url
                            if (fetchRemote && curValue != null && !curValue.startsWith("http")) {
                                imageData = ImageManager.getImageDataByteArrayByURL(context, curValue, 800);
                            }
                            //this is just a file
                            else {
                                imageData = ImageManager.getImageDataByteArray(curValue, 800);
                            }

                            // If no image data could be produced, the key is left out entirely,
                            // unlike invalid strings, which become empty parts.
                            if (imageData != null) {
                                entity.addPart(curKey, imageData);
                            }
                        }
                    }

                    // The same guid is sent under two field names, "GUID" and "sysid".
                    if (guid != null) {
                        entity.addPart("GUID", new StringBody(guid));
                        entity.addPart("sysid", new StringBody(guid));
                    }
                }
            } catch (UnsupportedEncodingException e) {
                DebugLog.ex(e);
            }
        }

        return entity.build();
    }

    /**
     * Helper method to determine if a key is one of the image ids
     * @param key
     * @param imageIds
     * @return
     */
    public static boolean isValidImageEntry(String key, ArrayList<String> imageIds) {
        DebugLog.d("key=" + key, "mImageIds size=" + (imageIds == null ? -1 : imageIds.size()));
        // The match is exact and case-sensitive. A null or empty list means no key is an image.
        return (imageIds != null && imageIds.size() > 0 && imageIds.contains(key));
    }

    /**
     * Sends a broadcast indicating an empty response
     * @param context
     * @param response
     */
    public static void broadcastEmptyResponse(Context context, String response) {
        JSONObject jsonObj = new JSONObject();
        try {
            jsonObj.put("MESSAGE", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent();
        // The response string is used as the broadcast action, and receivers get responseJson
        // {"MESSAGE":""}.
        intent.setAction(response);
        intent.putExtra("responseJson", jsonObj.toString());

        context.sendBroadcast(intent);
    }

    /**
     * Safely validates the String format as a URL. If the URL does not contain the scheme prefix (http/https) we add
     * http:// by default.
     * @param urlStr
     * @return String containing validated URL
     */
    public static String validateUrl(String urlStr) {
        String validatedUrl = null;

        if (urlStr != null && urlStr.startsWith(FEED)) {
            validatedUrl = urlStr.replace(FEED, HTTP);
        } else
            validatedUrl = urlStr;

        if (validatedUrl != null && !(validatedUrl.contains(HTTP) || validatedUrl.contains(HTTPS))) {
            validatedUrl = HTTP + urlStr;
        }

        try {
            //keep the query as given, so escaped separators such as %26 stay escaped
            String rawQuery = new URL(validatedUrl).getQuery();

            //decode the url that we have just in case we were passed an encoded url
            validatedUrl = URLDecoder.decode(validatedUrl, "UTF-8");

            //re-encode it back into a url to ensure its ok
            URL url = new URL(validatedUrl);
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), null, url.getRef());
            validatedUrl = uri.toURL().toString();
            if (rawQuery != null) {
                int hashIndex = validatedUrl.indexOf('#');
                if (hashIndex < 0)
                    hashIndex = validatedUrl.length();
                validatedUrl = validatedUrl.substring(0, hashIndex) + QUESTION + encodeHttpRequestURL(rawQuery) + validatedUrl.substring(hashIndex);
            }
        } catch (Exception e) {
            DebugLog.ex(e, "Error encoding url");
        }

        return validatedUrl;
    }

    public static boolean isValidUrl(String urlStr) {
        return URLUtil.isValidUrl(urlStr);
    }

    /**
     * Downloads the file from the specified remote path and stores it at the specified local path
     * @param remoteFilePath
     * @param localFile
     * @return true if successful
     * @throws IOException
     */
    public static boolean downloadFile(String remoteFilePath, File localFile) throws IOException {
        FileOutputStream fos = null;
        BufferedInputStream bis = null;

        byte[] buffer = new byte[BUFFER_SIZE];

        // This is a GET with standard headers and caches off, and the stored application is used
        // as the context.
        HttpURLConnection connection = getUrlConnection(sSmartApplication, HttpRequestMethod_GET, remoteFilePath, null, null, true, null, null, false, null, false);

        if (null != connection)
        {
            try
            {
                // false truncates any existing file at this path.
                fos = new FileOutputStream(localFile, false);
                bis = new BufferedInputStream(connection.getInputStream(), BUFFER_SIZE);

                DebugLog.v(CONTENT_SIZE, connection.getContentLength());

                int read;
                while ((read = bis.read(buffer, 0, buffer.length)) > -1)
                    fos.write(buffer, 0, read);
            }
            catch (IOException e)
            {
                DebugLog.e(e);
                throw e;
            }
            finally
            {
                // The response code is logged even when the copy failed.
                DebugLog.v(RESPONSE_CODE, connection.getResponseCode());
                if (fos != null)
                {
                    fos.flush();
                    fos.close();
                }

                if (bis != null)
                    bis.close();

                connection.disconnect();
            }

            // true means the whole body was copied. Read errors are rethrown, and false means no
            // connection was obtained.
            return true;
        }

        return false;
    }

    /**
     * used to download an image into a file
     * @param imageUrl - url of the image to download
     * @return a file containing the image
     */
    public static File downloadImageToFile(String imageUrl){
        File imageFile = null;
        InputStream in = null;

        try
        {
            // The file goes in the external storage root, named from imageUrl.hashCode(). The same
            // URL always overwrites the same file, and the name can be negative, such as
            // "-123.png".
            String extPath = Environment.getExternalStorageDirectory().getAbsolutePath();

            // Download the photo
            URL imageUrlObj = new URL(imageUrl);
            in = (InputStream)imageUrlObj.getContent();

            // file name
            String fileName = String.valueOf(imageUrl.hashCode()) + PNG;

            // Save the photo
            imageFile = new File(extPath, fileName);

            byte[] buffer = new byte[BUFFER_SIZE];
            int bytesRead;

            FileOutputStream fos = new FileOutputStream(imageFile);
            try
            {
                while((bytesRead = in.read(buffer, 0, BUFFER_SIZE)) >= 0) {
                    fos.write(buffer, 0, bytesRead);
                }

                fos.flush();
            }
            finally
            {
                fos.close();
            }
        }
        catch (MalformedURLException e)
        {

            e.printStackTrace();
        }
        catch(IOException e)
        {

            // Null is returned if the URL or the connection fails before the file is created.
            // After that point, an I/O error deletes the partly written file and returns null.
            e.printStackTrace();
            if (imageFile != null) {
                imageFile.delete();
                imageFile = null;
            }
        }
        finally
        {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return imageFile;
    }

    /**
     * Checks the response code and lets the AuthenticationManager handle connection errors,
     * invalid requests and responses that require authentication.
     *
     * @param context
     * @param moduleLoaderStateChange
     * @param moduleName Package name of the module
     * @param responseCode
     * @return
     */
    public static boolean handleServerResponseCode(SmartModuleActivity context, OnModuleLoaderStateChange moduleLoaderStateChange, String moduleName, int responseCode) {
        boolean isHandled = false;

        DebugLog.d("responseCode=" + responseCode);
        // The negative MCD_ codes cannot collide with real HTTP status codes. Only they and 401 go
        // to AuthenticationManager; every other code returns false.
        switch (responseCode) {
            case 401:
            case MCD_HTTP_INVALID_REQUEST:
            case MCD_HTTP_CONNECTION_ERROR:
                // Check if authentication is required
                isHandled = AuthenticationManager.handleAuthenticationError(context, moduleLoaderStateChange, moduleName, responseCode);
                break;
            default:
                break;
        }

        return isHandled;
    }

    /**
     * Encodes the special characters contained within the string parameter
     * @param request A string holding the parameters to encode into the request
     * @return The parameters contained within the request, encoded
     */
    public static String encodeHttpRequestURL(String request) {
        //the allowed characters are all characters that are allowed in the URL, and
        // other characters that are encoded already

        //allowed chars: @ # & = * + - _ . , : ! ? ( ) / ~ ' %
        String allowedChars = "@#&=*+-_.,:!?()/~'%";

        // The listed characters, including '%', are left as they are so existing escapes survive.
        // Uri.encode also keeps letters, digits and _-!.~'()* by default. For example, "a b%20c"
        // becomes "a%20b%20c".
        String encodedUrlString = Uri.encode(request, allowedChars);

        DebugLog.d("request=" + request);
        DebugLog.d("encoded=" + encodedUrlString);

        return encodedUrlString;
    }

    public static void processSslError(Context context, SslErrorHandler handler, SslError error) {
        // The error is never inspected. The user sees a toast and, when a handler is given, the
        // load is always cancelled.
        Toast.makeText(context, R.string.SSL_error, Toast.LENGTH_LONG).show();
        if(handler != null)
            handler.cancel();
    }
}
