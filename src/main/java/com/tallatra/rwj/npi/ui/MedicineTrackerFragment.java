/*
 * Hosts the medicine screens inside one container and starts them with the medicine list.
 * GoToEvent fragments replace whatever is shown there. A TAKE_PHOTO ImageEvent asks for camera
 * permission and launches image capture. onActivityResult then posts the captured thumbnail as a
 * sticky ImageEvent tagged with the sender that asked for it. readJson loads the empty-list text
 * from the shared JSON configuration.
 */
package com.tallatra.rwj.npi.ui;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;

import com.tallatra.android.library.ui.BasePluginFragment;
import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.events.BaseEvent;
import com.tallatra.rwj.npi.events.DataServiceEvent;
import com.tallatra.rwj.npi.events.EventType;
import com.tallatra.rwj.npi.events.GoToEvent;
import com.tallatra.rwj.npi.events.ImageEvent;
import com.tallatra.rwj.npi.ui.medicine.MedicineDetailFragment;
import com.tallatra.rwj.npi.ui.medicine.MedicineFragment;
import com.tbruyelle.rxpermissions.RxPermissions;

import org.json.JSONObject;

import rx.Subscriber;

public class MedicineTrackerFragment extends BaseFragment {

    /**
     * Static, so all instances share the container id used by the first transaction and every
     * navigation call.
     */
    protected static int sReplacementViewId;
    /**
     * Holds a single pending requester, so a second takePhoto before a result arrives redirects
     * that result to the newer sender.
     */
    protected String mImageSenderId;

    public static MedicineTrackerFragment newInstance(int containerViewId, JSONObject jobj) {
        MedicineTrackerFragment fragment = new MedicineTrackerFragment();
        Bundle args = BasePluginFragment.getBundle(containerViewId, jobj);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        sReplacementViewId = R.id.medicine_view;
        mTrackerName = getString(R.string.medicine_tracker_name);
        super.onCreate(savedInstanceState);
        // The list is the tracker's first screen, so it takes no back stack entry of its own: back
        // from it leaves the tracker.
        if (savedInstanceState == null)
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(sReplacementViewId, MedicineFragment.newInstance(sContainerViewId)).commit();
    }

    @Override
    protected int getViewId() {
        return R.layout.medicine_tracker_layout;
    }

    @Override
    protected void loadData() {

    }

    @Override
    protected void processDataServiceEvent(DataServiceEvent event) {

    }

    @Override
    protected void setupViews(View view) {

    }

    /**
     * Both navigation methods replace the content of the medicine_view container and pass
     * sContainerViewId to the new fragment.
     */
    protected void goToMedicationsView() {
        Fragment fragment = MedicineFragment.newInstance(sContainerViewId);
        goToFragment(sReplacementViewId, fragment);
    }

    protected void goToMedicationDetails(long ID) {
        Fragment fragment = MedicineDetailFragment.newInstance(sContainerViewId, ID);
        goToFragment(sReplacementViewId, fragment);
    }


    public void onEventMainThread(BaseEvent event) {
        // A GoToEvent whose data is not a Fragment is ignored, and among image events only
        // TAKE_PHOTO is handled.
        if (event instanceof GoToEvent) {
            if (event.data instanceof Fragment) {
                goToFragment(sReplacementViewId, (Fragment) event.data);
            }
        }
        else if (event instanceof ImageEvent) {
            switch (event.type) {
                case TAKE_PHOTO:
                    takePhoto(event.senderId);
                    break;
            }
        }
    }

    protected void takePhoto(String senderId) {
        mImageSenderId = senderId;
        RxPermissions.getInstance(getActivity())
                .request(Manifest.permission.CAMERA)
                .subscribe(new Subscriber<Boolean>() {
                               @Override
                               public void onCompleted() {
                               }

                               @Override
                               public void onError(Throwable e) {
                                   showError("Camera Access Error");
                               }

                               @Override
                               public void onNext(Boolean granted) {
                                   if (granted) {
                                       Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                       // When no app can handle the capture intent, nothing is
                                       // launched and no error is shown.
                                       if (takePictureIntent.resolveActivity(getActivity().getPackageManager()) != null) {
                                           getActivity().startActivityForResult(takePictureIntent, 1906);
                                       }
                                   }
                                   else {
                                       showError("Camera Access Not Granted");
                                   }
                               }
                           }
                );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The request code must match the one passed to startActivityForResult. Only a Bitmap
        // under data, the capture thumbnail, is forwarded. The sticky post lets a subscriber that
        // registers later still receive it, and the event carries this fragment's id as text.
        if (requestCode == 1906 && resultCode == getActivity().RESULT_OK) {
            Bundle extras = data != null ? data.getExtras() : null;
            if (extras != null && extras.get("data") instanceof Bitmap) {
                ImageEvent event = new ImageEvent(mImageSenderId, String.valueOf(getId()), EventType.IMAGE_CAPTURE, extras.get("data"));
                mEventBus.postSticky(event);
            }
        }
    }

    @Override
    protected void readJson() {
        super.readJson();
        // A missing key yields the empty default, so the result is always the configured text or
        // an empty string.
        String emptyListText = BasePluginFragment.sJsonObject.optString("emptyMedicineListText", "");
        if (!TextUtils.isEmpty(emptyListText)) {
            emptyMedicineListText = emptyListText;
        }
        else {
            emptyMedicineListText = "";
        }
    }
}
