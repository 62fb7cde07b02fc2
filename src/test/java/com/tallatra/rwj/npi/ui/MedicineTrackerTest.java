/*
 * Drives the medicine tracker through its screens in a bare FragmentActivity: the tracker fragment
 * puts its list and detail screens into the activity's R.id.medicine_view container, and shown
 * finds them there. The screens wait on the data service's worker threads, so each click is
 * followed by settle. The camera round trip is faked by handing a thumbnail straight to the
 * tracker's onActivityResult.
 */
package com.tallatra.rwj.npi.ui;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.tallatra.dao.DatabaseManager;
import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.manager.ServiceManger;
import com.tallatra.rwj.npi.ui.medicine.MedicineDetailFragment;
import com.tallatra.rwj.npi.ui.medicine.MedicineFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The medicine tracker as its host starts it: the list, a new medicine with a photo, and the list
 * again with it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MedicineTrackerTest {

    private FragmentActivity mActivity;

    @Before
    public void setUp() throws Exception {
        // The static singletons are reset so each run opens a fresh database and the list starts
        // empty.
        ServiceManger previous = (ServiceManger) setStatic(ServiceManger.class, "sInstance", null);
        if (previous != null) {
            previous.disconnectFromBus();
        }
        setStatic(DatabaseManager.class, "mDb", null);
        setStatic(DatabaseManager.class, "bSessionStarted", false);
        // The camera permission is granted up front, so the photo button finds it already held.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void aMedicineAddedWithItsPhotoIsListed() throws Exception {
        // The JSON config sets the empty-list text that the first screen shows.
        Fragment tracker = MedicineTrackerFragment.newInstance(android.R.id.content,
                new JSONObject().put("emptyMedicineListText", "No medicines yet"));
        // commitNow adds the tracker at once, but its first screen still needs settle to load.
        mActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tracker).commitNow();
        settle();

        Fragment list = shown();
        assertTrue(list instanceof MedicineFragment);
        assertEquals("No medicines yet", ((TextView) list.getView().findViewById(R.id.emptyView)).getText().toString());
        // Add opens the detail screen in the same container.
        list.getView().findViewById(R.id.addButton).performClick();
        settle();

        Fragment details = shown();
        assertTrue(details instanceof MedicineDetailFragment);
        ((EditText) details.getView().findViewById(R.id.medicineNameEditText)).setText("Aspirin");
        ((EditText) details.getView().findViewById(R.id.medicineDosageEditText)).setText("100 mg");
        // The platform delivers no photo result here; the next lines pass the tracker an 8×8
        // bitmap as the data extra, the form a camera thumbnail result takes, under request code
        // 1906.
        details.getView().findViewById(R.id.takePhotoButton).performClick();
        settle();
        Bitmap thumbnail = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        tracker.onActivityResult(1906, Activity.RESULT_OK, new Intent().putExtra("data", thumbnail));
        settle();
        // Saving returns to the list, which reads the new medicine back.
        details.getView().findViewById(R.id.saveButton).performClick();
        settle();

        list = shown();
        assertTrue(list instanceof MedicineFragment);
        ListView listView = (ListView) list.getView().findViewById(android.R.id.list);
        assertEquals(1, listView.getAdapter().getCount());
        android.view.View row = listView.getAdapter().getView(0, null, listView);
        // The row joins name and dosage with a space, and the photo shows as the row's image.
        assertEquals("Aspirin 100 mg", ((TextView) row.findViewById(R.id.medicineTextView)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.medicineImageView)).getDrawable());
    }

    /**
     * The fragment now in the tracker's container, either the list or the detail screen.
     */
    private Fragment shown() {
        return mActivity.getSupportFragmentManager().findFragmentById(R.id.medicine_view);
    }

    /** Lets the data service's workers answer and the main thread take their replies. */
    private static void settle() throws Exception {
        // Twenty rounds of 25 ms give the worker threads about half a second in all; each round
        // runs the tasks queued on the main looper, so replies slower than that make the test
        // fail.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Sets a static field by reflection and returns its previous value, so setUp can disconnect
     * the old ServiceManger.
     */
    private static Object setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object previous = field.get(null);
        field.set(null, value);
        return previous;
    }
}
