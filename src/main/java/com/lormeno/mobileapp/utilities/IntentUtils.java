package com.lormeno.mobileapp.utilities;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.SmsManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

/**
 * Utility class for Intent related helpers
 */
public class IntentUtils
{

    private static String TAG = "IntentUtils";

    /** Google maps */
    public static final String GOOGLE_MAPS_PKG = "com.google.android.apps.maps";

    /**
     * Host used to detect YouTube video URLs.
     */
    public static final String YOUTUBE_HOST = "youtube.com";

    /**
     * Host used to detect Vimeo video URLs.
     */
    public static final String VIMEO_HOST = "vimeo.com";

    private static final String UTF8 = "utf-8";
    private static final String AMP = "&";

    public static final String MAILTO = "mailto:";
    public static final String QUESTION = "?";

    /**
     * Query parameter names of a Mailto URL, e.g.
     *      mailto:?subject=test&body=hello
     */
    private static final String CC = "cc";
    private static final String BCC = "bcc";
    private static final String SUBJECT = "subject";
    private static final String BODY = "body";

    /**
     * Same as the three-argument form with no MIME type, so the intent keeps its existing data and
     * type.
     */
    public static boolean sendIntent(Context ctxt, Intent intent)
    {
        return sendIntent(ctxt, intent, null);
    }

    /**
     * Starts an activity for the intent. When no installed app can handle it, shows a short toast
     * and returns false. A non-empty dataType replaces the intent's type and reuses its current
     * data, so in that case the intent must already carry data.
     */
    public static boolean sendIntent(Context ctxt, Intent intent, String dataType)
    {
        try
        {
            Log.v(TAG, "Sending intent for " + intent.getData());

            if (dataType != null && dataType.length() > 0)
            {
                Log.v(TAG, "MIME type is" + dataType);
                intent.setDataAndType(Uri.parse(intent.getData().toString()), dataType);
            }

            // setFlags replaces any flags the caller already put on the intent. NO_HISTORY keeps
            // the launched activity out of the back stack once the user leaves it.
            ctxt.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND));
            return true;
        }
        catch(ActivityNotFoundException e)
        {
            Log.w(TAG, e.getMessage());
            Toast.makeText(ctxt, "Unable able to find an application that can open datatype " + dataType, Toast.LENGTH_SHORT).show();
            return false;
        }

    }

    /**
     * Open a URL in the browser.
     *
     * @param ctxt Context
     * @param url to load
     */
    public static void openBrowser(Context ctxt, String url)
    {
        // In standalone mode no browser is opened and the call returns without doing anything.
        if (SmartApplication.sAppCredentials.isStandAloneModeEnabled())
            return;

        url = HttpUtils.validateUrl(url);

        Intent brwsIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        IntentUtils.sendIntent(ctxt, brwsIntent);
    }

    /**
     * Open a YouTube or Vimeo URL with a view intent.
     *
     * @param ctxt Context
     * @param url to load
     * @return true if the intent was sent
     */
    public static boolean openYouTube(Context ctxt, String url)
    {
        boolean isSent = false;

        if (url.toLowerCase().contains(YOUTUBE_HOST) || url.toLowerCase().contains(VIMEO_HOST))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try
            {
                isSent = IntentUtils.sendIntent(ctxt, intent);
            }
            catch (ActivityNotFoundException e)
            {
                // sendIntent already reports a missing activity
            }
        }

        return isSent;
    }

    /**
     * Use the Android Media Player to play audio from URL.
     *
     * @param ctxt App context
     * @param url Url for audio data
     * @throws android.content.ActivityNotFoundException thrown if the intent is not found
     */
    public static void playAudio(Context ctxt, String url) throws ActivityNotFoundException
    {
        url = HttpUtils.validateUrl(url);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "audio/*");
        // The type is already set on the intent, and passing null keeps sendIntent from resetting
        // it.
        IntentUtils.sendIntent(ctxt, intent, null);
    }

    /**
     * Use the Android MediaPlayer to play a recorded video.
     *
     * @param ctxt Context
     * @param url to be loaded
     * @throws android.content.ActivityNotFoundException thrown if the intent is not found
     */
    public static void playVideo(Context ctxt, String url) throws ActivityNotFoundException
    {
        url = HttpUtils.validateUrl(url);

        if (!openYouTube(ctxt, url))
        {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(url), "video/*");

            IntentUtils.sendIntent(ctxt, intent, null);
        }
    }

    /* ------------------------------------------------------------------------------ */

    /* ------------------------------------------------------------------------------
     * Email
     */

    /**
     * Process an email address from valid Mailto URL.
     * <p/>
     * Sample of valid Mailto URL:
     * - mailto:user@example.com
     * - mailto:user@example.com?cc=other@example.com
     * &subject=This%20is%20the%20subject&body=This%20is%20the%20body%20of%20the%20message
     *
     * @param mailtoURL a valid Mailto URL
     * @return an email address
     */
    private static String processEmailAddress(String mailtoURL)
    {
        DebugLog.method(5, mailtoURL);

        int index = mailtoURL.indexOf(MAILTO) + MAILTO.length();
        int indexEmail = mailtoURL.indexOf(QUESTION);
        String email = mailtoURL.substring(index);

        if (indexEmail > 0)
        {
            email = mailtoURL.substring(index, indexEmail);
        }

        DebugLog.method(6, email);
        return email;
    }

    /**
     * Every extra is set even when the URL has no such field, so a missing cc or bcc is sent as a
     * one-element array holding "".
     */
    public static void emailIntent(final Context context, final String mailtoURL)
    {
        DebugLog.method(7, context, mailtoURL);

        /** get email to */
        String toEmail = processEmailAddress(mailtoURL);
        String ccEmail = "";
        String bccEmail = "";
        String subject = "";
        String body = "";

        /** get email cc */
        if (mailtoURL.toLowerCase().contains(CC))
        {
            ccEmail = separateUrlParam(CC, mailtoURL);
        }

        /** get email bcc */
        if (mailtoURL.toLowerCase().contains(BCC))
        {
            bccEmail = separateUrlParam(BCC, mailtoURL);
        }

        /** get email subject */
        if (mailtoURL.toLowerCase().contains(SUBJECT))
        {
            subject = separateUrlParam(SUBJECT, mailtoURL);
        }

        /** get email body */
        if (mailtoURL.toLowerCase().contains(BODY))
        {
            body = separateUrlParam(BODY, mailtoURL);
        }

        /** launching the Email app */
        Intent email = new Intent(Intent.ACTION_SEND);

        email.setType("plain/text");
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_CC, new String[]{ccEmail});
        email.putExtra(Intent.EXTRA_TEXT, body);
        email.putExtra(Intent.EXTRA_EMAIL, new String[]{toEmail});
        email.putExtra(Intent.EXTRA_BCC, new String[]{bccEmail});

        // Started without a try, so an ActivityNotFoundException reaches the caller.
        context.startActivity(Intent.createChooser(email, context.getString(R.string.Send_mail)));
    }

    /**
     * Returns the URL-decoded value of param from the query. Returns "" when either argument is
     * null, when the URL does not split into exactly two parts on '?', or when the key is absent.
     */
    private static String separateUrlParam(String param, String emailURL)
    {
        String result = "";

        if ((param != null) && (emailURL != null))
        {
            String[] split = emailURL.split("\\?");

            if (split.length == 2)
            {
                String qString = split[1];
                if (qString != null)
                {
                    String[] split1 = qString.split(AMP);
                    for (String pair : split1)
                    {
                        // Only the text up to the next '=' is kept, so "body=a=b" yields "a". Keys
                        // are matched case-sensitively, and the last matching pair wins.
                        String[] keyValue = pair.split("=");
                        String key = keyValue[0];
                        // A parameter without a value is left empty
                        if (param.equals(key) && keyValue.length > 1)
                        {
                            result = keyValue[1];
                        }
                    }
                }
            }

            try
            {
                // Decoding also turns '+' into a space, e.g. "Hi+there%21" becomes "Hi there!".
                result = URLDecoder.decode(result, UTF8);
            }
            catch (UnsupportedEncodingException e)
            {
                e.printStackTrace();
            }
            catch (IllegalArgumentException e)
            {
                e.printStackTrace();
            }
        }
        return result;
    }


    public static void sendEmail(Context ctxt, String subject, String message)
    {
        Intent email = new Intent(Intent.ACTION_SEND);

        email.setType("plain/text");
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, message);
        IntentUtils.sendIntent(ctxt, Intent.createChooser(email, ctxt.getString(R.string.Send_via)));
    }


    public static void sendEmail(Context ctxt, String[] recipients, String subject, String message)
    {
        Intent email = new Intent(Intent.ACTION_SEND);

        email.setType("plain/text");
        email.putExtra(Intent.EXTRA_EMAIL, recipients);
        email.putExtra(Intent.EXTRA_SUBJECT, subject);
        email.putExtra(Intent.EXTRA_TEXT, message);
        // Unlike the other overload, this chooser title is a fixed English string rather than a
        // resource.
        IntentUtils.sendIntent(ctxt, Intent.createChooser(email, "Send via"));
    }

    /**
     * Send SMS using SMS Manager class - no more need
     * to open built-in sms app form phone
     *
     * @param sendTo phone number
     * @param message to sent
     */
    public static void sendSMS(String sendTo, String message) {
        // Sends at once with no user confirmation, which needs the SEND_SMS permission.
        // divideMessage splits text longer than one SMS into several parts.
        SmsManager smsManager = SmsManager.getDefault();
        ArrayList<String> msgs = smsManager.divideMessage(message);
        smsManager.sendMultipartTextMessage(sendTo, null, msgs, null, null);
    }

    /* ------------------------------------------------------------------------------ */

    /* ------------------------------------------------------------------------------
     * Google Maps
     */

    /**
     * Show google maps turn by turn navigation to the given address
     *
     * @param address to navigate to
     */
    public static void showGoogleMaps(Context ctxt, String address)
    {
        if (TextUtils.isEmpty(address)) {
            Toast.makeText(ctxt, ctxt.getText(R.string.Invalid_address), Toast.LENGTH_SHORT).show();
        } else {

            // The address is URL-encoded before being inserted into the URI.
            String uriStr = String.format("google.navigation:q=%s", Uri.encode(address));
            Uri gmapIntentUri = Uri.parse(uriStr);

            DebugLog.d("uriStr=" + uriStr);

            Intent mapIntent = new Intent(Intent.ACTION_VIEW, gmapIntentUri);
            // Restricting the intent to the Maps package means no other navigation app is offered.
            mapIntent.setPackage("com.google.android.apps.maps");

            // Checking first avoids an ActivityNotFoundException when Maps is absent or disabled.
            if (verifyActivityForIntent(ctxt, mapIntent)) {
                ctxt.startActivity(mapIntent);
            } else {
                Toast.makeText(ctxt, ctxt.getText(R.string.Maps_app_not_found), Toast.LENGTH_SHORT).show();
            }
        }
    }
    /* ------------------------------------------------------------------------------ */

    public static boolean verifyActivityForIntent(Context ctxt, Intent intent)
    {
        // Returns true when some installed activity resolves the intent.
        PackageManager packageManager = ctxt.getPackageManager();
        ComponentName component = intent.resolveActivity(packageManager);

        return (component != null);
    }

    public static boolean launchValidWebUri(final Activity activity, final Uri validUri)
    {
        // This is the request code the calling activity receives in onActivityResult.
        final int CODE_WEB_VIEW = 101;

        try
        {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, validUri), CODE_WEB_VIEW);
            return true;
        }
        catch (Exception e)
        {
            // Any failure, including no app for the URI, is logged and reported as false.
            DebugLog.ex(e);
        }

        return false;
    }

}
