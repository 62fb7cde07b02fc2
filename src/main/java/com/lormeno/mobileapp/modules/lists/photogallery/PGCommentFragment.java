/*
 * Shows a picked image, collects a comment and uploads both with JSON metadata through
 * PGImageUpload. Calls happen in lifecycle order. onAttach creates the uploader bound to
 * mUploadProgressHandler. onCreateView reads the arguments, parses classOptions from the config
 * JSON and starts a background category load, with submit disabled. onActivityCreated decodes and
 * shows the image and enables submit. Submit disables itself, builds JSON (address, coordinates,
 * category, annotation, package and object ids) and uploads. The handler's message 3 reads the
 * response; on "Success" it pops two back stack entries, refreshes the list or detail screen and
 * deletes the image, and it always re-enables submit.
 */
package com.lormeno.mobileapp.modules.lists.photogallery;

import android.content.Context;
import android.graphics.Bitmap;
import android.location.Address;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.SmartApplication;
import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionData;
import com.lormeno.mobileapp.config_json.ConfigJsonClassOptionsData;
import com.lormeno.mobileapp.global.AppConstants;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.modules.FragmentBase;
import com.lormeno.mobileapp.modules.ModuleUtilities;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;
import com.lormeno.mobileapp.utilities.imagemanager.ImageManager;
import com.lormeno.mobileapp.utilities.imagemanager.ImageUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PGCommentFragment extends FragmentBase
        implements View.OnClickListener {

    /**
     * Stays null when the config has no classOptions array or fails to parse, and then no
     * categories are loaded.
     */
    private ConfigJsonClassOptionsData classOptionsData;
    /**
     * Filled from the AsyncTask's background thread by DataCollector.
     */
    private List<Category> categories = new ArrayList<>();

    /**
     * Compared exactly, case included, with the response's "STATUS" value.
     */
    private static final String KEY_STATUS_SUCCESS = "Success";
    private Button mBtnSubmit;
    private ImageView mImage;
    private EditText mComments;
    private String mImagePath;
    /**
     * Replaced only when location is enabled during a submit. If location is off on a later
     * submit, the address list from the earlier submit is still used.
     */
    private List<Address> mAddressList;
    /**
     * Comes from the image-path argument or from ImageManager.sOutputFileUri; the static value
     * wins when both are set.
     */
    private Uri mSelectedImageUri;

    /**
     * Protected so PGCameraFragment, in the same package, can build matching arguments.
     */
    protected static final String KEY_MBOID = "key_mboId";
    protected static final String KEY_MODULE_CONFIGJSON = "key_configJson";
    protected static final String KEY_UPLOAD_URL = "key_uploadUrl";
    protected static final String KEY_IMAGE_PATH = "key_imagePath";
    protected static final String KEY_CLASSIFICATION_ID = "key_classification";

    private String mboId, mUploadUrl, configJson, mClassificationId;

    private PGImageUpload mImageUpload;

    /**
     * fileUri is stored under KEY_IMAGE_PATH and may be either a content URI string or a local
     * file path.
     */
    public static PGCommentFragment newInstance(String mboid, String configJson, String uploadUrl, String fileUri, String classificationId) {
        PGCommentFragment commentFragment = new PGCommentFragment();
        Bundle args = new Bundle();
        args.putString(KEY_MBOID, mboid);
        args.putString(KEY_MODULE_CONFIGJSON, configJson);
        args.putString(KEY_UPLOAD_URL, uploadUrl);
        args.putString(KEY_IMAGE_PATH, fileUri);
        args.putString(KEY_CLASSIFICATION_ID, classificationId);
        commentFragment.setArguments(args);
        return commentFragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If mSmartActivity is null at this point, no uploader is created and mImageUpload stays
        // null.
        if (null != mSmartActivity)
            mImageUpload = new PGImageUpload(mSmartActivity, mUploadProgressHandler);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Needed for the toolbar home item to reach onOptionsItemSelected.
        setHasOptionsMenu(true);

        final View view = inflater.inflate(R.layout.layout_pg_comment, null);

        mImage = (ImageView) view.findViewById(R.id.pg_caption_image);
        mComments = (EditText) view.findViewById(R.id.pg_caption_comments);
        mBtnSubmit = (Button) view.findViewById(R.id.pg_caption_submit);
        mBtnSubmit.setOnClickListener(this);

        Bundle args = getArguments();
        if (null != args) {
            mboId = args.getString(KEY_MBOID);
            mUploadUrl = args.getString(KEY_UPLOAD_URL);
            configJson = args.getString(KEY_MODULE_CONFIGJSON);
            mClassificationId = args.getString(KEY_CLASSIFICATION_ID);
        }

        try {
            // Malformed JSON is caught below and only printed, leaving classOptionsData null.
            JSONObject jsonObject = new JSONObject(configJson);
            if (jsonObject.has("classOptions")) {
                JSONArray jsonArray = jsonObject.getJSONArray("classOptions");
                if (null != jsonArray) {
                    classOptionsData = new ConfigJsonClassOptionsData(jsonArray);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Must follow the mBtnSubmit lookup, because it disables that button.
        setupPhotoCapture();

        configureModuleContainerSize();

        return view;
    }

    @Override
    protected void logAnalytics() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (null != mSmartToolbar && mSmartToolbar.isShownInAppConfig()) {
            mSmartToolbar.setToolbarTitle(R.string.Comment);
        }

        // Decoding and showing the image here also enables submit once an image is present.
        displayRetrievedImage();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        DebugLog.d();

        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                mSmartActivity.getSupportFragmentManager().popBackStackImmediate();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Copies the id and name of option i. A bad index throws an exception that DataCollector's
     * catch-all turns into an error toast.
     */
    private class Category {
        public String id;
        public String name;

        public Category(ConfigJsonClassOptionData[] mClassOptionDataArr, int i) throws JSONException {
            id = "";
            name = "";
            id = mClassOptionDataArr[i].mId;
            name = mClassOptionDataArr[i].mName;
        }
    }

    private class DataCollector extends AsyncTask<Void, Void, Void> {
        /**
         * Set on the background thread and read in onPostExecute on the main thread.
         */
        private boolean isErrorOccured;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                if (classOptionsData != null) {
                    // For example, a count of 3 adds indexes 0, 1 and 2. An exception part-way
                    // stops the loop, and the categories already added remain.
                    for (int i = 0; i < classOptionsData.getClassOptionCount(); i++) {
                        Category category = new Category(classOptionsData.mClassOptionDataArr, i);
                        categories.add(category);
                    }
                }
            } catch (Exception e) {
                isErrorOccured = true;
                e.printStackTrace();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Only a failure produces feedback, and only while the activity is not finishing;
            // success does nothing visible.
            if (!mSmartActivity.isFinishing()) {
                if (!isErrorOccured) {
                } else {
                    Toast.makeText(mSmartActivity, "Error occured", Toast.LENGTH_SHORT).show();
                }
            }
        }

    }

    private void setupPhotoCapture() {
        // Submit stays disabled until the image is shown; class options load in the background.
        mBtnSubmit.setEnabled(false);
        DataCollector dc = new DataCollector();
        dc.execute();

    }

    private JSONObject generateCommentJson() {

        JSONObject object = new JSONObject();
        // Starting with six empty strings keeps every address field in the payload even when no
        // location or address is available.
        JSONObject address = new JSONObject();

        try {
            address.put("city", "");
            address.put("country", "");
            address.put("postalCode", "");
            address.put("state", "");
            address.put("street", "");
            address.put("streetNumber", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If no LocationManager instance is returned, nothing is populated and an empty object is
        // uploaded, without category, annotation, package or object id.
        LocationManager locationManager = LocationManager.getInstance();
        if (null != locationManager)
            populateJsonObjects(locationManager, object, address);

        System.out.println(object);
        return object;
    }

    private void populateJsonObjects(LocationManager locationManager, JSONObject object, JSONObject address) {
        try {
            // Defaults of 0.0 are never sent. Coordinates are written only when location is
            // enabled, so with location off they are left out rather than sent as zero.
            double latitude = 0.0;
            double longitude = 0.0;

            if (null != locationManager
                    && locationManager.isLocationEnabled()) {
                latitude = locationManager.getCurrentLatitude();
                longitude = locationManager.getCurrentLongitude();

                mAddressList = locationManager.getLocationList(mSmartActivity);
            }

            if (null != mAddressList && mAddressList.size() > 0) {
                // Only the first address is used. Address getters can return null, and
                // JSONObject.put with a null value removes the key, so that field then drops out
                // instead of staying "".
                address.put("city", mAddressList.get(0).getLocality());
                address.put("country", mAddressList.get(0).getCountryName());
                address.put("postalCode", mAddressList.get(0).getPostalCode());
                address.put("state", mAddressList.get(0).getAdminArea());
                address.put("street", mAddressList.get(0).getThoroughfare());
                address.put("streetNumber", mAddressList.get(0).getFeatureName());
            }

            object.put("address", address);
            // An invalid classification id is sent as an empty categoryId, so the key is always
            // present.
            if (AppUtility.isValidString(mClassificationId))
                object.put("categoryId", mClassificationId);
            else
                object.put("categoryId", "");
            if (null != mComments) {
                object.put("Annotation", mComments.getText().toString());
            } else {
                object.put("Annotation", "");
            }

            if (null != locationManager && locationManager.isLocationEnabled()) {
                object.put("latitude", latitude);
                object.put("longitude", longitude);
            }
            object.put("packageId", SmartApplication.sAppCredentials.getBackOfficeCredentials().backOfficePackageId);

            object.put("mboId", mboId);

            DebugLog.d("object=" + object.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void displayRetrievedImage() {
        Bundle args = getArguments();
        if (null != args) {
            String fileUri = args.getString(KEY_IMAGE_PATH);
            if (AppUtility.isValidString(fileUri))
                mSelectedImageUri = Uri.parse(fileUri);
        }

        // The static ImageManager.sOutputFileUri takes priority and is cleared after being read,
        // so each value is used only once.
        if (null != mSelectedImageUri || null != ImageManager.sOutputFileUri) {
            if (null != ImageManager.sOutputFileUri) {
                mSelectedImageUri = ImageManager.sOutputFileUri;
                ImageManager.sOutputFileUri = null;
            }

            try {
                // The resolved file path is both decoded for display here and uploaded later from
                // onClick.
                mImagePath = ImageUtils.convertMediaUriToPath(mSmartActivity, mSelectedImageUri);

                // Decoded at a reduced medium size for the preview only; the upload uses the file
                // at mImagePath.
                Bitmap bitmap = ImageManager.decodeSampledBitmapFromFile(
                        mSmartActivity,
                        mImagePath,
                        AppConstants.imageMediumSize,
                        AppConstants.imageMediumSize);

                mImage.setImageBitmap(bitmap);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                Toast.makeText(mSmartActivity, "Phone's memory exceeded. Try Again", Toast.LENGTH_SHORT).show();
                FragmentTransaction transaction = mSmartActivity.getSupportFragmentManager().beginTransaction();
                transaction.remove(this);
                transaction.commit();
                mSmartActivity.getSupportFragmentManager().popBackStack();
            }
            mBtnSubmit.setEnabled(true);
        } else {
            // Without an image, submit stays disabled from setupPhotoCapture, so no upload can
            // start.
            Toast.makeText(mSmartActivity, R.string.Select_local_image, Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.pg_caption_submit:
                // Disabling the button blocks duplicate uploads until the handler re-enables it on
                // message 3.
                view.setEnabled(false);

                // Create JSONObject
                JSONObject obj = generateCommentJson();

                // mImagePath is set only in displayRetrievedImage, so a submit uploads whichever
                // image was last decoded there.
                mImageUpload.uploadImage(mUploadUrl, mImagePath, obj);

                break;

            default:
                break;
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment, so
     * toasts and navigation below run on that thread.
     */
    private Handler mUploadProgressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // only message 3 carries the finished upload's response
            if (msg.what == 3) {
                if (null != mImageUpload) {
                    JSONObject jsonObject = mImageUpload.getHttpResponse();
                    int httpResponseCode = mImageUpload.getHttpResponseCode();
                    // The body is parsed only for HTTP 200 with a non-null JSON response. Anything
                    // else just re-enables submit so the user can retry.
                    if (null != jsonObject && httpResponseCode == 200) {
                        try {
                            String status = jsonObject.getString("STATUS");
                            // For example, a status of "Success" is shown as the Submit label,
                            // then ": Success".
                            status = mSmartActivity.getString(R.string.Submit) + ": " + status;
                            Toast.makeText(mSmartActivity, status, Toast.LENGTH_SHORT).show();

                            if (KEY_STATUS_SUCCESS.equals(jsonObject.getString("STATUS"))) {
                                // Two back stack entries are popped, one for this comment screen
                                // and one for the entry beneath it.
                                mSmartActivity.smartPopBackStackImmediate(true);
                                mSmartActivity.smartPopBackStackImmediate(true);

                                mSmartActivity.setNeedsContentUpdate(true);

                                // A list screen found by tag is reloaded. Only when none is found
                                // is a detail screen looked up and refreshed instead.
                                PGListFragment fragment = (PGListFragment) ModuleUtilities.getFragmentByTag(mSmartActivity, "PGListFragment");
                                if (null != fragment) {
                                    fragment.reloadListContent();
                                } else {
                                    PGDetailFragment detailFragment = (PGDetailFragment) ModuleUtilities.getFragmentByTag(mSmartActivity, "PGDetailFragment");
                                    if (null != detailFragment) {
                                        detailFragment.downloadPGContent();
                                    }
                                }

                                // The local image is deleted only after a successful submit. On
                                // failure it is kept, so a retry can upload it again.
                                mImageUpload.deleteImage();
                            }

                        } catch (JSONException e) {
                            DebugLog.ex(e);
                        }
                    }
                }
                // Runs for every message 3 whatever the outcome, so submit is always usable again
                // after a response.
                if (null != mBtnSubmit)
                    mBtnSubmit.setEnabled(true);
            }
        }
    };

}
