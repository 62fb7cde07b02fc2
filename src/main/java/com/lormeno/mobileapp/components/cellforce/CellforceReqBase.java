/*
 * Sends CellForce HTTP POSTs in the background and retries failed ones. A caller sets the URL, API
 * key, attempt limit and retry interval in the constructor and then calls sendCellforcePost.
 * executeCellforcePostTask builds the body parameters, which subclasses may extend, and runs an
 * AsyncTask that posts and parses the JSON reply. handleCellforceResponse then either resets the
 * failure count or schedules another sendCellforcePost through the Handler. The API key,
 * application id and device id are static, so every construction of any subclass overwrites the
 * values that all instances use.
 */
package com.lormeno.mobileapp.components.cellforce;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.components.cellforce.response.CellforceResponse;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.HttpUtils;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base of the posts sent to CellForce
 * 
 */
public class CellforceReqBase {

    /**
     * Message code the Handler uses to trigger a repeat of sendCellforcePost.
     */
    private static final int HANDLER_MSG_SEND_POST = 0;

    protected Context mContext;

    /**
     * Static and reassigned by every constructor, so the latest request object's key applies to
     * all instances that post afterwards.
     */
    protected static String mCellforceApiKey;
    protected static String mCellforceAppId;
    protected static String mCellforceDeviceId;
    protected String mCellforceURL;

    // for post failure: retry
    protected int mSendCount = 0;
    /**
     * Maximum number of attempts: with a limit of 1, a failure raises mSendCount to 1, and 1 < 1
     * is false, so no retry follows.
     */
    protected int mSendPostLimit;
    protected int mSendIntervalSec; // -1: disable retry; 0: retry at once; >0 time interval in sec

    protected String mCurPostAction;
    protected ContentValues mHttpParams;
    protected AlertDialog mResponseDlg;


    /**
     * Constructor
     * 
     * @param context
     */
    public CellforceReqBase(Context context, String cellApiKey, String cellURL, int sendLimit, int sendIntvSec) {
        mContext = context;
        mCellforceApiKey = cellApiKey;
        mCellforceURL = cellURL;
        mSendPostLimit = sendLimit;
        mSendIntervalSec = sendIntvSec;

        // The app id and device id come from the application credentials, not from the caller; if
        // either is empty, constructHttpParams fails and nothing is posted.
        mCellforceAppId = SmartApplication.sAppCredentials.getBackOfficeCredentials().backOfficePackageId;
        mCellforceDeviceId = SmartApplication.sAppCredentials.getMDG();
    }

    /**
     * Carry out a post to CF at specified URL
     */
    protected void sendCellforcePost() {
        // Subclasses override this to gather extra data first; retries from the Handler also call
        // it, so they go through that override again.
        executeCellforcePostTask(mCellforceURL);
    }

    /**
     * Construct HttpParams for cellforce post
     * 
     * @return
     */
    protected boolean constructHttpParams() {
        boolean result = false;

        // A fresh ContentValues is created on each successful call, discarding parameters from any
        // earlier attempt; subclasses call this first and then add their own keys.
        if (AppUtility.isValidString(mCellforceApiKey)
                && AppUtility.isValidString(mCellforceAppId)
                && AppUtility.isValidString(mCellforceDeviceId)) {
            result = true;
            mHttpParams = new ContentValues();
            mHttpParams.put(CellforceBaseParams.APPLICATIONID, mCellforceAppId);
            mHttpParams.put(CellforceBaseParams.DEVICEID, mCellforceDeviceId);
        }

        DebugLog.d("URL=" + mCellforceURL, "constructHttp=" + result);
        return result;
    }

    /**
     * Handle CF response: reset the send count on success, retry if failed
     * 
     * @param response
     */
    protected void handleCellforceResponse(CellforceResponse response) {
        // Only a status of exactly "success" counts; a null response from a network error, a null
        // stream or unparsable JSON is a failure.
        if (response != null && "success".equals(response.mStatus)) {
            DebugLog.d(mCurPostAction
                    + " Post succeeded");
            mSendCount = 0;
        } else {
        	mSendCount ++;
            DebugLog.d(String.format(mCurPostAction
                    + " Post failed: retry=%s of %s",
            		mSendCount, mSendPostLimit));
            // Example with a limit of 3 and an interval of 2: the first and second failures each
            // schedule a post 2000 ms later, and the third reaches 3 and stops. An interval of -1
            // schedules nothing, even below the limit.
            if (mSendCount < mSendPostLimit) {
                if (mSendIntervalSec == 0) {
                    mCellforceHandler.sendEmptyMessage(HANDLER_MSG_SEND_POST);
                } else if (mSendIntervalSec > 0) {
                    mCellforceHandler.sendEmptyMessageDelayed(HANDLER_MSG_SEND_POST, mSendIntervalSec * 1000L);
                }
            }
        }
    }

    /**
     * construct the http params and post them asynchronously to the url
     */
    protected synchronized void executeCellforcePostTask(String url) {
        // Synchronized, so threads sharing this object do not interleave parameter building and
        // task start. When building fails, no task runs and handleCellforceResponse is not called,
        // so no retry is scheduled.
        boolean constructed = constructHttpParams();
        DebugLog.d("URL=" + url);
        if (constructed) {
            new CellforcePostTask().execute(url);
        } else {
            DebugLog.d("Invalid http parameters");
        }
    }

    private class CellforcePostTask extends AsyncTask<String, Integer, CellforceResponse> {

        @Override
        protected CellforceResponse doInBackground(String... url) {
            // Runs off the main thread; onPostExecute then handles the result back on the main
            // thread.
            return doHttpPost(url[0]);
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
        }

        @Override
        protected void onPostExecute(CellforceResponse result) {
            handleCellforceResponse(result);
            // The action label is cleared only after the response has been handled, so the failure
            // log can still name it.
            resetCurrentPost();
        }

        /**
         * Http post method
         * 
         * @param url
         * @return
         */
        private CellforceResponse doHttpPost(String url) {
            CellforceResponse result = null;

            // Runs on the background thread and reads mHttpParams, which executeCellforcePostTask
            // filled just before starting the task.
            setCurrentPost();

            ContentValues httpReqProps = new ContentValues();
            // The API key travels as a request property, separately from the body parameters built
            // in constructHttpParams.
            httpReqProps.put(CellforceBaseParams.APIKEY, mCellforceApiKey);

            try {
                HttpURLConnection urlConnection =
                        HttpUtils.getUrlConnection(mContext, "POST", url, mHttpParams,
                                httpReqProps, false, null, null, false, null, false);

                if (urlConnection != null) {
                    InputStream inputStream = urlConnection.getInputStream();
                    if (inputStream != null) {
                        result = decodeHttpResponse(inputStream);
                    }
                }
            } catch (IOException e) {
                // I/O errors are only logged; the resulting null then counts as a failed post.
                DebugLog.e(e);
            }
            return result;
        }

        /**
         * @param inputStream
         * @return
         * @throws IOException
         */
        private CellforceResponse decodeHttpResponse(InputStream inputStream) throws IOException {
            StringBuilder builder = new StringBuilder();

            InputStreamReader isReader = null;
            BufferedReader reader = null;
            String line;
            try {
                isReader = new InputStreamReader(inputStream);
                reader = new BufferedReader(isReader);
                while ((line = reader.readLine()) != null) {
                    // Lines are joined without separators before being parsed as one JSON object.
                    builder.append(line);
                }
            } finally {
                if (isReader != null) {
                    isReader.close();
                }
                if (reader != null) {
                    reader.close();
                }
            }

            String responseText = builder.toString();
            DebugLog.d("responseText = " + responseText);
            JSONObject jObj;
            try {
                jObj = new JSONObject(responseText);
                // A reply that is not a JSON object is logged and yields null, which
                // handleCellforceResponse treats as a failure.
                return new CellforceResponse(jObj);
            } catch (JSONException e) {
                DebugLog.e(e);
            }
            return null;
        }

    }

    /**
     * reset posting info after one complete post
     */
    private void resetCurrentPost() {
        mCurPostAction = null;
    }

    /**
     * current post info used as post title for dialog display
     */
    private void setCurrentPost() {
        resetCurrentPost();

        // The label is "add", "update" or "remove" when the action parameter holds one of those.
        // Otherwise it is "location" when a non-empty location parameter exists, and "targets" in
        // every other case.
        String action = mHttpParams.getAsString("action");
        if ("add".equals(action) ||
                "update".equals(action) ||
                "remove".equals(action)) {
            mCurPostAction = action;
        } else if (AppUtility.isValidString(mHttpParams.getAsString("location"))) {
            mCurPostAction = "location";
        } else {
            mCurPostAction = "targets";
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this object, so
     * requests must be built on a thread with a Looper; delayed retries also run on that thread.
     */
    protected Handler mCellforceHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_MSG_SEND_POST:
                    sendCellforcePost();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows the post label, credentials, URL and the response's status, details and error code;
     * the response must be non-null because its fields are read directly.
     */
    protected void showCellforceResponseDlg(CellforceResponse response) {
        Context context = mContext;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(true)
                .setTitle("Response");
        String msg =
                String.format("Post=%s\nApiKey=%s\nAppId=%s\nDeviceId=%s\nURL=%s\nStatus=%s\nDetails=%s\nErrCode=%s",
                        mCurPostAction, mCellforceApiKey, mCellforceAppId, mCellforceDeviceId,
                        mCellforceURL, response.mStatus, response.mDetails, response.mErrCode);
        builder.setMessage(msg);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });
        
        // Dismisses this object's previous dialog if it is still showing, so only one response
        // dialog from this object is visible at a time.
        if (mResponseDlg != null
                && mResponseDlg.isShowing()) {
            mResponseDlg.dismiss();
        }

        mResponseDlg = builder.create();
        mResponseDlg.show();
    }

    /**
     * Constant keys of Cellforce posts
     * 
     */
    protected static class CellforceBaseParams {
        public static final String APIKEY = "apikey";
        public static final String APPLICATIONID = "applicationid";
        public static final String DEVICEID = "deviceid";
    }
}
