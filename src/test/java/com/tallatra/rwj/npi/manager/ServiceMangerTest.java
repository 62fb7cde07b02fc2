/*
 * Drives ServiceManger only through the event bus: request posts a DataServiceEvent naming SENDER,
 * onEvent keeps the replies addressed to it in a blocking queue, and request takes the next one,
 * waiting up to ten seconds. Each test starts from a fresh ServiceManger and database, because
 * setUp clears the static singletons by reflection before getInstance builds a new one. Tracker
 * types come straight from readTrackerType, entries and targets go in as CREATE or UPSERT
 * requests, and the reads check what was stored, the daily totals and how results are grouped.
 */
package com.tallatra.rwj.npi.manager;

import android.app.Application;

import com.tallatra.dao.DailyTargets;
import com.tallatra.dao.DatabaseManager;
import com.tallatra.dao.TrackerTypes;
import com.tallatra.dao.TrackerValues;
import com.tallatra.dao.TrackerWrapper;
import com.tallatra.dao.Trackers;
import com.tallatra.dao.WeightWrapper;
import com.tallatra.rwj.npi.events.Action;
import com.tallatra.rwj.npi.events.DataServiceEvent;
import com.tallatra.rwj.npi.events.EventType;
import com.tallatra.rwj.npi.models.TableSection;
import com.tallatra.rwj.npi.ui.FoodTrackerFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import de.greenrobot.event.EventBus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The plug-in's data service as its fragments use it: requests go out on the bus and the replies
 * come back addressed to the sender.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ServiceMangerTest {

    /**
     * Replies to other receivers are ignored, so only answers to this test's own requests land in
     * the queue.
     */
    private static final String SENDER = "42";
    /**
     * One day in milliseconds: 24 × 60 × 60 × 1000 = 86 400 000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    /**
     * A blocking queue because the reply may be posted from another thread than the one waiting in
     * request.
     */
    private final BlockingQueue<DataServiceEvent> mReplies = new LinkedBlockingQueue<>();
    private ServiceManger mServiceManger;

    @Before
    public void setUp() throws Exception {
        // The singletons outlive a test: drop the ones that hold the previous test's database.
        ServiceManger previous = (ServiceManger) setStatic(ServiceManger.class, "sInstance", null);
        // The old instance is taken off the bus so it cannot also answer requests and put a second
        // reply in the queue.
        if (previous != null) {
            previous.disconnectFromBus();
        }
        setStatic(DatabaseManager.class, "mDb", null);
        setStatic(DatabaseManager.class, "bSessionStarted", false);

        mServiceManger = ServiceManger.getInstance(RuntimeEnvironment.getApplication());
        // Registered after the new service exists, and unregistered in tearDown so a finished test
        // gets no later events.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /**
     * The de.greenrobot EventBus finds this handler by its onEvent name and its DataServiceEvent
     * parameter.
     */
    public void onEvent(DataServiceEvent event) {
        if (SENDER.equals(event.receiverId)) {
            mReplies.add(event);
        }
    }

    @Test
    public void storesATrackerWithItsValuesAndReadsThemBack() throws Exception {
        // The type returned carries the id that the entries and queries below refer to.
        TrackerTypes exercise = trackerType("Minutes");
        request(EventType.TRACKER, Action.CREATE, entry(exercise, "Walking", new Date(), 30f), false);

        List<Trackers> entries = readEntries(exercise);

        assertEquals(1, entries.size());
        Trackers walking = entries.get(0);
        assertEquals("Walking", walking.getDescription());
        assertEquals(1, walking.getValues().size());
        assertEquals(30f, walking.getValues().get(0).getValue(), 0f);
        assertEquals("Minutes", walking.getTrackerTypes().getTypeName());
    }

    @Test
    public void dailyTotalsCountTodaysEntriesOnly() throws Exception {
        TrackerTypes sodium = trackerType("Sodium");
        create(entry(sodium, "Soup", new Date(), 300f));
        create(entry(sodium, "Bread", new Date(), 200f));
        // Yesterday's 400 is outside today's total, so sodium comes to 300 + 200 = 500.
        create(entry(sodium, "Chips", new Date(System.currentTimeMillis() - DAY), 400f));

        TrackerTypes food = trackerType("Calories");
        create(foodEntry(food, "Toast", new Date(), 250f, 30f, FoodTrackerFragment.MealGroup.Breakfast));
        create(foodEntry(food, "Salad", new Date(), 100f, 10f, FoodTrackerFragment.MealGroup.Lunch));

        assertEquals(500f, request(EventType.DAILY_TOTAL, Action.READ, sodium, false));
        // For food the daily total sums calories only, 250 + 100 = 350, and DAILY_TOTAL_CARBS sums
        // carbs, 30 + 10 = 40.
        assertEquals(350f, request(EventType.DAILY_TOTAL, Action.READ, food, false));
        assertEquals(40f, request(EventType.DAILY_TOTAL_CARBS, Action.READ, food, false));
    }

    @Test
    public void bloodSugarTotalIsOneReadingNotASum() throws Exception {
        TrackerTypes bloodSugar = trackerType("Blood Sugar");
        create(entry(bloodSugar, "Fasting", new Date(), 120f));
        create(entry(bloodSugar, "After Meal", new Date(), 95f));

        // The total is the second reading, 95, not the sum 215.
        assertEquals(95f, request(EventType.DAILY_TOTAL, Action.READ, bloodSugar, false));
    }

    @Test
    public void targetsAreStoredOnceAndThenChanged() throws Exception {
        TrackerTypes weight = trackerType("Weight");
        weight.setDailyTargetValue(180f);
        // Two UPSERTs of one type leave a single weight target holding the later value, 175.
        request(EventType.TRACKER, Action.UPSERT, weight, false);
        weight.setDailyTargetValue(175f);
        request(EventType.TRACKER, Action.UPSERT, weight, false);

        TrackerTypes food = trackerType("Calories");
        // Food carries one target per category, here calories and carbohydrates, stored as two
        // rows whose target types are checked below.
        food.setDailyTargetValue(2000f, FoodTrackerFragment.FoodCategory.CALORIES.ordinal(), 0);
        food.setDailyTargetValue(180f, FoodTrackerFragment.FoodCategory.CARBOHYDRATES.ordinal(), 1);
        request(EventType.TRACKER, Action.UPSERT, food, false);

        mServiceManger.endSession();
        // storedType reads the type back over the bus rather than using the objects set above.
        List<DailyTargets> weightTargets = storedType("Weight").getTargetValues();
        assertEquals(1, weightTargets.size());
        assertEquals(175f, weightTargets.get(0).getValue(), 0f);

        List<DailyTargets> foodTargets = storedType("Calories").getTargetValues();
        assertEquals(2, foodTargets.size());
        assertEquals(2000f, foodTargets.get(0).getValue(), 0f);
        assertEquals(0, foodTargets.get(0).getTargetType().intValue());
        assertEquals(180f, foodTargets.get(1).getValue(), 0f);
        assertEquals(1, foodTargets.get(1).getTargetType().intValue());
    }

    @Test
    public void aSecondWeightOnTheSameDayReplacesTheFirst() throws Exception {
        TrackerTypes weight = trackerType("Weight");
        request(EventType.TRACKER, Action.UPSERT, weightEntry(weight, new Date(), 180f), false);
        // Both entries are dated today and carry id -1, and the second replaces the first instead
        // of adding a row.
        request(EventType.TRACKER, Action.UPSERT, weightEntry(weight, new Date(), 182f), false);

        List<Trackers> entries = readEntries(weight);
        assertEquals(1, entries.size());
        assertEquals(182f, entries.get(0).getValues().get(0).getValue(), 0f);
    }

    @Test
    public void weightReadByDateGivesYesterdayAndLastWeek() throws Exception {
        TrackerTypes weight = trackerType("Weight");
        long now = System.currentTimeMillis();
        request(EventType.TRACKER, Action.UPSERT, weightEntry(weight, new Date(now - 7 * DAY), 175f), false);
        request(EventType.TRACKER, Action.UPSERT, weightEntry(weight, new Date(now - DAY), 179f), false);
        request(EventType.TRACKER, Action.UPSERT, weightEntry(weight, new Date(now), 181f), false);

        Trackers query = new Trackers();
        query.setTrackerTypeId(weight.getId());
        // With loadByDate true the reply is a WeightWrapper: all three entries, plus
        // yesterdayWeight 179 and lastWeekWeight 175 from the entries one and seven days back.
        WeightWrapper wrapper = (WeightWrapper) request(EventType.TRACKER_VALUES, Action.READ, query, true);

        assertEquals(3, wrapper.dailyWeightTracker.size());
        assertEquals(179f, wrapper.yesterdayWeight, 0f);
        assertEquals(175f, wrapper.lastWeekWeight, 0f);
    }

    @Test
    public void foodEntriesComeGroupedByDayThenMeal() throws Exception {
        TrackerTypes food = trackerType("Calories");
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        // set changes only the hour, so the minutes stay as now; Pasta lands six hours later and
        // Toast four hours earlier, both today, and Apple a day earlier.
        long midday = noon.getTimeInMillis();
        create(foodEntry(food, "Pasta", new Date(midday + 6 * 3600000L), 600f, 70f, FoodTrackerFragment.MealGroup.Dinner));
        create(foodEntry(food, "Toast", new Date(midday - 4 * 3600000L), 250f, 30f, FoodTrackerFragment.MealGroup.Breakfast));
        create(foodEntry(food, "Apple", new Date(midday - DAY), 80f, 20f, FoodTrackerFragment.MealGroup.Snack));

        Trackers query = new Trackers();
        query.setTrackerTypeId(food.getId());
        // Food reads come back as day sections, today first, each holding meal sections in meal
        // order: Breakfast comes before Dinner though Pasta was stored first.
        List<?> days = (List<?>) request(EventType.TRACKER_VALUES, Action.READ, query, false);

        assertEquals(2, days.size());
        List<Object> today = ((TableSection) days.get(0)).objects;
        assertEquals("Breakfast", ((TableSection) today.get(0)).name);
        assertEquals("Toast", ((Trackers) ((TableSection) today.get(0)).objects.get(0)).getDescription());
        assertEquals("Dinner", ((TableSection) today.get(1)).name);
        assertEquals("Snack", ((TableSection) ((TableSection) days.get(1)).objects.get(0)).name);
    }

    /**
     * Any reply to SENDER is taken, whatever its type, so requests must run one at a time; a
     * missing reply fails after 10 seconds, and a reply with another action fails the equality
     * check.
     */
    private Object request(EventType type, Action action, Object data, boolean loadByDate) throws Exception {
        EventBus.getDefault().post(new DataServiceEvent(SENDER, type, action, data, loadByDate));
        DataServiceEvent reply = mReplies.poll(10, TimeUnit.SECONDS);
        assertNotNull("no reply to " + type + " " + action, reply);
        assertEquals(action, reply.dataAction);
        return reply.data;
    }

    private void create(TrackerWrapper wrapper) throws Exception {
        request(EventType.TRACKER, Action.CREATE, wrapper, false);
    }

    /**
     * For a non-food type, a READ of TRACKER_VALUES without loadByDate gives a flat list of
     * entries.
     */
    @SuppressWarnings("unchecked")
    private List<Trackers> readEntries(TrackerTypes type) throws Exception {
        Trackers query = new Trackers();
        query.setTrackerTypeId(type.getId());
        return (List<Trackers>) request(EventType.TRACKER_VALUES, Action.READ, query, false);
    }

    private TrackerTypes trackerType(String name) {
        return mServiceManger.readTrackerType(new TrackerTypes(null, name));
    }

    /**
     * Takes the first stored type matching the name, so an empty reply throws
     * IndexOutOfBoundsException.
     */
    @SuppressWarnings("unchecked")
    private TrackerTypes storedType(String name) throws Exception {
        return ((List<TrackerTypes>) request(EventType.TRACKER, Action.READ, new TrackerTypes(null, name), false)).get(0);
    }

    /**
     * Builds a new entry with a null id, dated and typed as given, holding a single value.
     */
    private static TrackerWrapper entry(TrackerTypes type, String description, Date date, float value) {
        TrackerWrapper wrapper = new TrackerWrapper();
        wrapper.tracker = new Trackers(null, description, date, type.getId());
        TrackerValues trackerValue = new TrackerValues();
        trackerValue.setValue(value);
        wrapper.values.add(trackerValue);
        return wrapper;
    }

    /** As EditWeightDialogFragment makes it. */
    private static TrackerWrapper weightEntry(TrackerTypes type, Date date, float value) {
        TrackerWrapper wrapper = entry(type, "", date, value);
        // The -1 id is what the UPSERT requests in the weight tests send.
        wrapper.tracker.setId(-1L);
        return wrapper;
    }

    /** As EditFoodDialogFragment makes it: calories, then carbs, both in the meal's group. */
    private static TrackerWrapper foodEntry(TrackerTypes type, String name, Date date, float calories, float carbs,
                                            FoodTrackerFragment.MealGroup meal) {
        TrackerWrapper wrapper = entry(type, name, date, calories);
        // Calories stay at index 0 and carbs follow at index 1, both tagged with the meal's
        // ordinal as their group.
        wrapper.values.get(0).setCategory(FoodTrackerFragment.FoodCategory.CALORIES.ordinal());
        wrapper.values.get(0).setGroup(meal.ordinal());
        TrackerValues carbValue = new TrackerValues();
        carbValue.setValue(carbs);
        carbValue.setCategory(FoodTrackerFragment.FoodCategory.CARBOHYDRATES.ordinal());
        carbValue.setGroup(meal.ordinal());
        wrapper.values.add(carbValue);
        return wrapper;
    }

    /**
     * Swaps a static field by reflection and returns its old value, which setUp needs in order to
     * disconnect the previous ServiceManger; a renamed field makes getDeclaredField throw
     * NoSuchFieldException.
     */
    private static Object setStatic(Class<?> owner, String name, Object value) throws Exception {
        Field field = owner.getDeclaredField(name);
        field.setAccessible(true);
        Object previous = field.get(null);
        field.set(null, value);
        return previous;
    }
}
