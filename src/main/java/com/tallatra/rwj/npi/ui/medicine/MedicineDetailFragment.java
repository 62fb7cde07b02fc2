/*
 * Shows one medicine in a form, reads it by id through a data service event, and saves or deletes
 * it through the base class's createData, updateData and deleteData. onCreate takes the id that
 * newInstance put in the arguments. setupViews binds whatever mMedicine holds, and
 * processDataServiceEvent binds again when the read reply arrives. Once saveMedicine sets bSaved,
 * loadData dismisses the screen instead of reading. Photos arrive as sticky ImageEvents, are kept
 * in mMedicine as Base64 PNG text and are shown through RoundedImageView.
 */
package com.tallatra.rwj.npi.ui.medicine;

import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;

import com.tallatra.android.library.ui.BasePluginFragment;
import com.tallatra.dao.Medicines;
import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.events.Action;
import com.tallatra.rwj.npi.events.DataServiceEvent;
import com.tallatra.rwj.npi.events.EventType;
import com.tallatra.rwj.npi.events.ImageEvent;
import com.tallatra.rwj.npi.ui.BaseFragment;

import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Edits one medicine: its name, reason, dosage, doctor and photo. Saving or deleting it returns
 * to the list.
 */
public class MedicineDetailFragment extends BaseFragment {

    /**
     * Argument key under which newInstance stores the id and onCreate reads it back.
     */
    protected static final String MEDICINE_ID = "medicine_id";

    /**
     * The id of the medicine shown, 0 for a new one.
     */
    protected long mMedicineId;
    /**
     * Starts with a null id: saveMedicine then creates rather than updates, and loadData still
     * reads. It is replaced by the first Medicines of a read reply.
     */
    protected Medicines mMedicine = new Medicines();
    /**
     * Set by saveMedicine before the create or update is posted; from then on loadData dismisses
     * instead of reading.
     */
    protected boolean bSaved;

    protected EditText mNameEditText;
    protected EditText mReasonEditText;
    protected EditText mDosageEditText;
    protected EditText mDoctorEditText;
    protected RoundedImageView mPhotoImageView;

    public static Fragment newInstance(int containerViewId, long id) {
        MedicineDetailFragment fragment = new MedicineDetailFragment();
        Bundle args = BasePluginFragment.getBundle(containerViewId);
        args.putLong(MEDICINE_ID, id);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        mTrackerName = getString(R.string.medicine_tracker_name);
        // Read before super.onCreate runs; a missing argument gives 0, the new-medicine case.
        mMedicineId = getArguments().getLong(MEDICINE_ID, 0);
        super.onCreate(savedInstanceState);
    }

    /**
     * Registers for sticky events too, so that a photo taken while this screen was stopped still
     * reaches it.
     */
    @Override
    protected void registerWithBus() {
        // Checked first, so a repeated call does not register this fragment a second time.
        if (!mEventBus.isRegistered(this))
            mEventBus.registerSticky(this);
    }

    @Override
    protected int getViewId() {
        return R.layout.medicine_detail_layout;
    }

    @Override
    protected void setupViews(View view) {
        mNameEditText = (EditText) view.findViewById(R.id.medicineNameEditText);
        mReasonEditText = (EditText) view.findViewById(R.id.medicineReasonEditText);
        mDosageEditText = (EditText) view.findViewById(R.id.medicineDosageEditText);
        mDoctorEditText = (EditText) view.findViewById(R.id.medicineDoctorEditText);
        mPhotoImageView = (RoundedImageView) view.findViewById(R.id.medicineImageView);
        mPhotoImageView.getBackground().setColorFilter(medicineColor, PorterDuff.Mode.SRC_ATOP);

        view.findViewById(R.id.takePhotoButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tags the photo request with this fragment's id as text, the key the captured
                // image must carry to pass isThisEventForMe.
                postToBus(new ImageEvent(String.valueOf(getId()), EventType.TAKE_PHOTO, null));
            }
        });
        view.findViewById(R.id.saveButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMedicine();
            }
        });
        View deleteButton = view.findViewById(R.id.deleteButton);
        // Only a stored medicine (id above 0) can be deleted; for a new one the button is removed
        // from the layout.
        deleteButton.setVisibility(mMedicineId > 0 ? View.VISIBLE : View.GONE);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteData(mMedicine);
            }
        });

        // Covers a reply that arrived before the views existed: processDataServiceEvent then only
        // replaced mMedicine.
        bindMedicine();
    }

    /**
     * Reads the medicine once; after a save the reply brings the user back to the list.
     */
    @Override
    protected void loadData() {
        if (bSaved) {
            dismiss();
        } else if (mMedicineId > 0 && mMedicine.getId() == null) {
            super.loadData();
            postToBus(createDataServiceEvent(EventType.MEDICINE, Action.READ, new Medicines(mMedicineId), false));
        }
    }

    @Override
    protected void processDataServiceEvent(DataServiceEvent event) {
        // Takes only the first element of a non-empty list of Medicines; other event types, empty
        // lists and other data leave the form as it is.
        if (event.type == EventType.MEDICINE && event.data instanceof List<?>) {
            List<?> medicines = (List<?>) event.data;
            if (!medicines.isEmpty() && medicines.get(0) instanceof Medicines) {
                mMedicine = (Medicines) medicines.get(0);
                bindMedicine();
            }
        }
    }

    protected void bindMedicine() {
        // The fields are null until setupViews runs; in that case only mMedicine holds the data
        // until then.
        if (mNameEditText != null) {
            mNameEditText.setText(mMedicine.getMedicineName());
            mReasonEditText.setText(mMedicine.getMedicineReason());
            mDosageEditText.setText(mMedicine.getMedicineDosage());
            mDoctorEditText.setText(mMedicine.getMedicineDoctorName());
            // An empty photo leaves the image view unchanged instead of clearing it.
            if (!TextUtils.isEmpty(mMedicine.getMedicinePhoto())) {
                mPhotoImageView.setEncodedImage(mMedicine.getMedicinePhoto());
            }
        }
    }

    /**
     * A medicine needs a name; the other fields may stay empty.
     */
    protected void saveMedicine() {
        String name = mNameEditText.getText().toString();
        // With an empty name nothing is posted and bSaved stays false, so the screen stays open.
        if (TextUtils.isEmpty(name)) {
            showError("Invalid Input");
            return;
        }
        mMedicine.setMedicineName(name);
        mMedicine.setMedicineReason(mReasonEditText.getText().toString());
        mMedicine.setMedicineDosage(mDosageEditText.getText().toString());
        mMedicine.setMedicineDoctorName(mDoctorEditText.getText().toString());

        // Set before posting, so that loadData closes the screen afterwards.
        bSaved = true;
        // A null id means the medicine was never stored, so it is created; otherwise the stored
        // one is updated.
        if (mMedicine.getId() == null) {
            createData(mMedicine);
        } else {
            updateData(mMedicine);
        }
    }

    @Override
    protected void itemDeleted() {
        dismiss();
    }

    /**
     * Keeps a photo taken for this screen as Base64 text, the form in which Medicines stores it.
     */
    @Override
    protected void loadImage(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 does not change the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        mMedicine.setMedicinePhoto(Base64.encodeToString(stream.toByteArray(), Base64.DEFAULT));
        mPhotoImageView.setEncodedImage(mMedicine.getMedicinePhoto());
    }

    public void onEventMainThread(ImageEvent event) {
        if (isThisEventForMe(event) && event.type == EventType.IMAGE_CAPTURE && event.data instanceof Bitmap) {
            // The sticky copy is removed before use, so a later sticky registration does not
            // deliver the same photo twice.
            mEventBus.removeStickyEvent(event);
            loadImage((Bitmap) event.data);
        }
    }
}
