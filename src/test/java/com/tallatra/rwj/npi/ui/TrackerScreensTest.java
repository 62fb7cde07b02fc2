/*
 * Shows the exercise, weight and food tracker fragments in a bare FragmentActivity and enters data
 * as a user would: the add button opens a dialog, found by the tracker's name as its fragment tag,
 * then the fields are filled and save is clicked. Each step that waits on the data service is
 * followed by settle, since replies come from worker threads and reach the views through the main
 * looper. Each test starts from an empty database, because setUp clears the static ServiceManger
 * and DatabaseManager state.
 */
package com.tallatra.rwj.npi.ui;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.jjoe64.graphview.GraphView;
import com.tallatra.dao.DatabaseManager;
import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.manager.ServiceManger;
import com.tallatra.rwj.npi.models.BaseSectionAdapter;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tracker screens as the host shows them: an entry made in a tracker's own dialog comes back
 * in its list or chart and in its daily total.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TrackerScreensTest {

    private FragmentActivity mActivity;

    @Before
    public void setUp() throws Exception {
        ServiceManger previous = (ServiceManger) setStatic(ServiceManger.class, "sInstance", null);
        if (previous != null) {
            previous.disconnectFromBus();
        }
        setStatic(DatabaseManager.class, "mDb", null);
        setStatic(DatabaseManager.class, "bSessionStarted", false);
        mActivity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    @Test
    public void exerciseEntryAddedThroughItsDialogIsListed() throws Exception {
        // An empty config is enough for the exercise tracker.
        Fragment tracker = show(ExerciseTrackerFragment.newInstance(android.R.id.content, new JSONObject()));
        tracker.getView().findViewById(R.id.addButton).performClick();
        settle();

        // Only the value is typed; the description is left as the dialog gives it, which the row
        // below shows as Walking.
        DialogFragment dialog = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(getString(R.string.exercise_tracker_name));
        ((EditText) dialog.getView().findViewById(R.id.valueEditText)).setText("30");
        dialog.getView().findViewById(R.id.saveButton).performClick();
        settle();

        ListView list = (ListView) tracker.getView().findViewById(android.R.id.list);
        // Two list items: one before the entry, then the entry's row at index 1.
        assertEquals(2, list.getAdapter().getCount());
        BaseSectionAdapter.RowItem row = (BaseSectionAdapter.RowItem) list.getAdapter().getItem(1);
        assertEquals("Walking", com.tallatra.dao.DaoUtilities.getDescription(row.item));
        // The daily total shows 30, with no decimal part.
        assertEquals("30", ((TextView) tracker.getView().findViewById(R.id.dailyTotalTextView)).getText().toString());
    }

    @Test
    public void weightEntryShowsOnTheChart() throws Exception {
        Fragment tracker = show(WeightTrackerFragment.newInstance(android.R.id.content, new JSONObject().put("weightAlerts", "off")));
        tracker.getView().findViewById(R.id.addButton).performClick();
        settle();

        DialogFragment dialog = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(getString(R.string.weight_tracker_name));
        ((EditText) dialog.getView().findViewById(R.id.valueEditText)).setText(".");
        // A lone dot is rejected with a toast and the dialog stays open, so the same dialog is
        // used again with 181.5.
        dialog.getView().findViewById(R.id.saveButton).performClick();
        assertEquals("Invalid Input", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.getView().findViewById(R.id.valueEditText)).setText("181.5");
        dialog.getView().findViewById(R.id.saveButton).performClick();
        settle();

        // The total keeps the decimal, 181.5.
        assertEquals("181.5", ((TextView) tracker.getView().findViewById(R.id.dailyTotalTextView)).getText().toString());
        GraphView graph = (GraphView) tracker.getView().findViewById(R.id.dailyGraph);
        assertEquals(View.VISIBLE, graph.getVisibility());
        assertEquals(181.5, graph.getSeries().get(0).getHighestValueY(), 0.01);
        // The series peaks at 181.5, while the viewport's maximum sits at 190.
        assertEquals("the chart's top is above the highest weight", 190, graph.getViewport().getMaxY(false), 0.01);
        // Laying out and drawing on a bitmap canvas checks that the chart renders without an
        // exception.
        graph.layout(0, 0, 600, 400);
        graph.draw(new Canvas(Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void foodEntryIsListedUnderItsMeal() throws Exception {
        Fragment tracker = show(FoodTrackerFragment.newInstance(android.R.id.content, new JSONObject()));
        tracker.getView().findViewById(R.id.addButton).performClick();
        settle();

        DialogFragment dialog = (DialogFragment) mActivity.getSupportFragmentManager().findFragmentByTag(getString(R.string.food_tracker_name));
        ((EditText) dialog.getView().findViewById(R.id.descriptionEditText)).setText("Toast");
        ((EditText) dialog.getView().findViewById(R.id.valueEditText)).setText("250");
        // With only calories filled, save is refused with the same toast until the carbs field,
        // valueEditText2, is set.
        dialog.getView().findViewById(R.id.saveButton).performClick();
        assertEquals("Invalid Input", ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.getView().findViewById(R.id.valueEditText2)).setText("30");
        dialog.getView().findViewById(R.id.saveButton).performClick();
        settle();

        ListView list = (ListView) tracker.getView().findViewById(android.R.id.list);
        // Three items: one before the Breakfast section at index 1, then the Toast row at index 2;
        // no meal was picked in the dialog.
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("Breakfast", ((BaseSectionAdapter.Section) list.getAdapter().getItem(1)).text);
        assertEquals("250", ((TextView) tracker.getView().findViewById(R.id.dailyTotalTextView)).getText().toString());
        // Calories and carbs have separate daily totals, 250 and 30.
        assertEquals("30", ((TextView) tracker.getView().findViewById(R.id.dailyTotalTextView2)).getText().toString());
        View row = list.getAdapter().getView(2, null, list);
        // The row shows the calorie value with a cal suffix.
        assertEquals("250 cal", ((TextView) row.findViewById(R.id.valueTextView)).getText().toString());
    }

    private String getString(int id) {
        return mActivity.getString(id);
    }

    /**
     * Adds the fragment, settles, and checks that its view exists before the test uses it.
     */
    private Fragment show(Fragment fragment) throws Exception {
        mActivity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        settle();
        assertNotNull(fragment.getView());
        return fragment;
    }

    /** Lets the data service's workers answer and the main thread take their replies. */
    private static void settle() throws Exception {
        // Twenty rounds of a 25 ms sleep, each followed by running what the main looper has
        // queued, give the workers about half a second; replies slower than that leave the views
        // unfilled.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Sets a static field by reflection and returns its old value, which setUp uses to disconnect
     * the previous ServiceManger.
     */
    private static Object setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object previous = field.get(null);
        field.set(null, value);
        return previous;
    }
}
