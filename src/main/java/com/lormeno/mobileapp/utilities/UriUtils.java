package com.lormeno.mobileapp.utilities;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

public class UriUtils
{
    public static final String HOST_LAUNCH = "launch";
    public static final String PATH_HOME = "home";
    public static final String QUERY_KEY_GUID = "guid";

    public static String getMboIdFromIntentData(final Uri data)
    {
        final List<String> pathSegments = data.getPathSegments();
        if (pathSegments != null && pathSegments.size() > 0)
        {
            for (String s : pathSegments)
            {
                DebugLog.d("s=" + s);
            }

            return pathSegments.get(0);
        }

        return null;
    }

    public static String getGuidFromIntentData(final Uri data)
    {
        // Returns null when the URI has no guid parameter.
        return data.getQueryParameter(QUERY_KEY_GUID);
    }

    public static boolean isValidDeeplinkUrl(String url)
    {
        // Accepts the app's own launch links and any http or https URL.
        return isValidAppblockUrl(url) || isValidWebUrl(url);
    }

    /**
     * Perform check for apps custom intent scheme with the "launch" host.
     * */
    public static boolean isValidAppblockUrl(String urlStr)
    {
        if (!TextUtils.isEmpty(urlStr))
        {
            final Uri urlData = Uri.parse(urlStr);
            if (urlData != null)
            {
                /**
                 * Parse the URI so you can verify if it's the right one.
                 * */
                String uriScheme = urlData.getScheme();
                String uriAuthority = urlData.getAuthority();
                String uriHost = urlData.getHost();
                String path = urlData.getPath();
                String query = urlData.getQuery();

                DebugLog.d(String.format("data uri=%s", urlData.toString()));
                DebugLog.d(String.format("schme=%s, auth=%s, host=%s, path=%s\n query:%s", uriScheme, uriAuthority, uriHost, path, query));

                /**
                 * scheme:host/path?query=value&query=value
                 * */
                final String APP_SCHEME = SmartApplication.sAppCredentials.getBackOfficeCredentials().appScheme;
                DebugLog.d(String.format("APP_SCHEME=%s", APP_SCHEME));
                // The scheme is compared with the configured app scheme ignoring case, but the
                // host must equal "launch" exactly.
                if (AppUtility.isValidString(uriScheme) && uriScheme.equalsIgnoreCase(APP_SCHEME)  &&
                        (HOST_LAUNCH.equals(uriHost)))
                {
                    return  true;
                }
            }
        }

        return false;
    }

    public static boolean isValidWebUrl(final String webUrl)
    {
        return URLUtil.isHttpUrl(webUrl) || URLUtil.isHttpsUrl(webUrl);
    }

    /**
     * Decode a URL-encoded web url using UTF-8.
     *
     * @param urlToDecode the encoded url
     * @return null or a decoded url
     */
    public static String decodeWebUrl(String urlToDecode)
    {
        // '+' is also decoded to a space. Null is returned only if UTF-8 decoding throws.
        String decodedUrl = null;

        /**
         * e.g. https%3A%2F%2Fwww.example.com%2Fform
         * Change to: https://www.example.com/form
         */
        try
        {
            decodedUrl = URLDecoder.decode(urlToDecode, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            DebugLog.ex(e);
        }

        return decodedUrl;
    }

    /**
     * Check if link points to a pdf.
     *
     * @param urlToCheck a string url
     * @return true if it's pdf url, false otherwise.
     */
    public static boolean isPdfUrl(final String urlToCheck)
    {
        Uri data = Uri.parse(urlToCheck);
        String path;
        if (data != null && !TextUtils.isEmpty(path = data.getPath()))
            return path.contains(".pdf");

        return false;
    }

    /**
     *
     * @param urlToCheck a string url
     * @return true if it's external url, false otherwise.
     */
    public static boolean isExternalUrl(final String urlToCheck)
    {
        boolean bIsExternalLink = false;

        if (!TextUtils.isEmpty(urlToCheck))
        {
            // Each entry of AppConstants.EXTERNAL_URLS is matched as a case-insensitive substring,
            // and the first hit ends the loop.
            for (final String externalUrl : AppConstants.EXTERNAL_URLS)
            {
                if (urlToCheck.toLowerCase().contains(externalUrl.toLowerCase()))
                {
                    bIsExternalLink = true;
                    break;
                }
            }
        }

        return bIsExternalLink;
    }

    /**
     *
     * @param url a string url
     * @return true if it's email url, false otherwise.
     */
    public static boolean isEmailUrl(final String url)
    {
        // The prefix check is case-sensitive, so "MAILTO:" is not treated as an email URL.
        return !TextUtils.isEmpty(url) && url.startsWith(IntentUtils.MAILTO);
    }
}
