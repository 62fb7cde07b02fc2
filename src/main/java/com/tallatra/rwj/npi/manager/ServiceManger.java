/*
 * Singleton that listens on the default EventBus for service events that have no receiver id. For
 * each DataServiceEvent it runs the requested database action inside a SimpleWorker, then posts a
 * reply DataServiceEvent addressed to the sender's id, carrying the same type and action.
 * Date-windowed reads gather one-week, nine-week and one-year ranges into a WeightWrapper, and
 * calorie tracker lists are regrouped into day sections holding meal subsections. Before each
 * operation the DatabaseManager is fetched again from the last context given to getInstance, so
 * getInstance must run first. A synchronous lookup of today's weight is also exposed.
 */
package com.tallatra.rwj.npi.manager;

import android.content.Context;
import android.util.Log;

import com.taldavo.zorn.interfaces.IWork;
import com.taldavo.zorn.workers.SimpleWorker;
import com.tallatra.dao.DaoUtilities;
import com.tallatra.dao.DatabaseManager;
import com.tallatra.dao.TrackerTypes;
import com.tallatra.dao.TrackerValues;
import com.tallatra.dao.Trackers;
import com.tallatra.dao.WeightWrapper;
import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.events.Action;
import com.tallatra.rwj.npi.events.BaseEvent;
import com.tallatra.rwj.npi.events.DataServiceEvent;
import com.tallatra.rwj.npi.events.EventType;
import com.tallatra.rwj.npi.events.ServiceEvent;
import com.tallatra.rwj.npi.models.TableSection;
import com.tallatra.rwj.npi.ui.FoodTrackerFragment;
import com.tallatra.rwj.npi.utilities.DateUtilities;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

public class ServiceManger {

	/**
	 * References to interrelated objects
	 */
	private static Context         sContext;
   /**
    * Reassigned by createDatabaseManager before most uses; the worker bodies read whatever value
    * it holds when they run.
    */
   private static DatabaseManager sDatabaseManager;

	/**
	 * References to objects personal to this class
	 */
	private static ServiceManger   sInstance;
	/**
	 * Tracks the registration state so that register and unregister each run only when the state
	 * actually changes.
	 */
	private boolean            bBusConnected;
   private EventBus mEventBus = EventBus.getDefault();

	/**
	 * Private Constructor
	 */
	private ServiceManger() {
		// Registering in the constructor means the singleton receives bus events as soon as it
		// exists.
		connectToBus();
	}

   public static ServiceManger getInstance(Context context) {
      // Overwritten on every call, even when the instance already exists; later database fetches
      // and the string lookup in getWeightToday use the latest context.
      sContext = context;
      // Created on the first call; every later call returns the same instance.
      if (sInstance == null) {
         sInstance = new ServiceManger();
      }
      return sInstance;
   }

	/**
	 * Method to connect the Event Bus
	 */	
	public void connectToBus() {
		if (mEventBus != null && !bBusConnected) {
			mEventBus.register(this);
			bBusConnected = true;
		}
	}
	
	/**
	 * Method to disconnect the Event Bus
	 */
	public void disconnectFromBus() {
		if (mEventBus != null && bBusConnected) {
			mEventBus.unregister(this);
			bBusConnected = false;
		}
	}

   private boolean createDatabaseManager() {
      // Fetches the manager for the current sContext on each call; a false return makes every
      // caller skip its database work.
      sDatabaseManager = DatabaseManager.getInstance(sContext);
      return (sDatabaseManager != null);
   }
   
   public void startSession() {
      if (createDatabaseManager()) {
         sDatabaseManager.startSession();
      }
   }
   
   public void endSession() {
      if (createDatabaseManager()) {
         sDatabaseManager.endSession();
      }
   }

   public void cleanupDatabase(long start, int numberOfDays) {
      if (createDatabaseManager()) {
         sDatabaseManager.removeOldItems(start, numberOfDays);
      }
   }
   
   public void onEvent(ServiceEvent event) {
      // Replies carry the request's senderId as their receiverId, so a reply to a request with a
      // non-null sender fails this test and is not handled again.
      if (event != null && event.receiverId == null) {
         // Plain ServiceEvents that are not DataServiceEvents pass through with no effect.
         if (event instanceof DataServiceEvent) {
            if (createDatabaseManager()) {
               DataServiceEvent dataEvent = (DataServiceEvent)event;
               // dataAction must not be null, because switching on a null enum throws a
               // NullPointerException.
               switch (dataEvent.dataAction) {
                  case CREATE:
                     createData(dataEvent);
                     break;
                  case UPDATE:
                     updateData(dataEvent);
                     break;
                  case DELETE:
                     deleteData(dataEvent);
                     break;
                  case UPSERT:
                     upsertData(dataEvent);
                     break;
                  // Reached by READ and CLEAN_DB, so CLEAN_DB is served as a read.
                  default:
                     readData(dataEvent);
               }
            }
         }
      }
   }

   /**
    * Runs synchronously on the caller's thread and returns null when no DatabaseManager is
    * available.
    */
   public TrackerTypes readTrackerType(TrackerTypes type) {
      TrackerTypes loaded = null;
      if (createDatabaseManager()) {
         loaded = sDatabaseManager.readTrackerType(type);
      }
      return loaded;
   }

   /**
    * Uses the class's simple name as senderId; the receiverId decides who the reply is for.
    */
   private DataServiceEvent createDataServiceEvent(String receiverId, EventType type,
                                                   Action action, Object data) {
      return new DataServiceEvent(
            receiverId,
            ServiceManger.class.getSimpleName(),
            type, action, data);
   }

   /**
    * The reply keeps the request's type and action and swaps sender into receiver, so a requester
    * can match its answer; write actions pass null data as a bare completion signal.
    */
   private void sendReplyDataServiceEvent(DataServiceEvent event, Object data) {
      DataServiceEvent replyEvent = createDataServiceEvent(
         event.senderId, event.type, event.dataAction, data);
      mEventBus.post(replyEvent);
   }

   /**
    * Wraps the create call and its completion reply in a SimpleWorker and starts it with
    * process(); update, delete and upsert below follow the same pattern.
    */
   private void createData(final DataServiceEvent dataServiceEvent) {
      SimpleWorker worker = new SimpleWorker(new IWork() {
         @Override
         public void work() {
            sDatabaseManager.create(dataServiceEvent.data);
            sendReplyDataServiceEvent(dataServiceEvent, null);
         }
      });
      worker.process();
   }
   
   /**
    * Chooses a query by event type; any type outside DAILY_TOTAL, DAILY_TOTAL_CARBS,
    * TRACKER_VALUES, TRACKER and MEDICINE leaves returnObject null, and the reply then carries
    * null.
    */
   private void readData(final DataServiceEvent dataServiceEvent) {
      SimpleWorker worker = new SimpleWorker(new IWork() {
         @Override
         public void work() {
            Object returnObject = null;
            switch (dataServiceEvent.type) {
               case DAILY_TOTAL:
                  returnObject = sDatabaseManager.getDailyTotal(dataServiceEvent.data);
                  break;
               case DAILY_TOTAL_CARBS:
                  returnObject = sDatabaseManager.getDailyTotalCarbs(dataServiceEvent.data);
                  break;
               case TRACKER_VALUES:
               case TRACKER:
               case MEDICINE:
                  // All three windows end at the close of today and differ only in their start:
                  // one week, nine weeks and one year back.
                  if (dataServiceEvent.loadByDate) {
                     Calendar today = DateUtilities.getCurrentCalendar();
                     long end = DateUtilities.getDateEndTime(today);

                     List readObjects;
                     WeightWrapper weightWrapper = new WeightWrapper();
                     // Assigned before any read, so the reply is an empty wrapper even when every
                     // read returns null.
                     returnObject = weightWrapper;

                     // The first window feeds the daily list; for TRACKER_VALUES, yesterday's
                     // weight is also pulled out of these rows.
                     long start = DateUtilities.getOneWeekTime(DateUtilities.getCurrentCalendar());
                     readObjects = sDatabaseManager.read(dataServiceEvent.data, start, end);
                     if (readObjects != null) {
                        weightWrapper.dailyWeightTracker = readObjects;
                        if (dataServiceEvent.type == EventType.TRACKER_VALUES) {
                           // Pull out yesterdays weight
                           weightWrapper.yesterdayWeight = DaoUtilities.getYesterdayWeight(weightWrapper.dailyWeightTracker);
                        }
                     }

                     // Moves the calendar back by nine weeks
                     Calendar calendar = DateUtilities.getCurrentCalendar();
                     // The return value is unused and start is then read from calendar, so this
                     // call is relied on to move calendar itself.
                     DateUtilities.getPreviousWeeksTime(calendar, -9);
                     start = calendar.getTimeInMillis();
                     readObjects = sDatabaseManager.read(dataServiceEvent.data, start, end);
                     if (readObjects != null) {
                        if (dataServiceEvent.type == EventType.TRACKER_VALUES) {
                           // For TRACKER_VALUES the nine-week rows are reduced to per-week
                           // averages; the other types keep the raw rows.
                           weightWrapper.weeklyWeightTracker = DateUtilities.getAveragesPerWeek(readObjects, DateUtilities.getCurrentCalendar());
                           weightWrapper.currentWeekAverage = DaoUtilities.getCurrentWeekAverage(weightWrapper.weeklyWeightTracker);
                           // The weekly averages come newest first, so the second is last week's.
                           if (weightWrapper.weeklyWeightTracker.size() > 1)
                              weightWrapper.lastWeekWeight = DaoUtilities.getValueFromTracker(weightWrapper.weeklyWeightTracker.get(1));
                        } else {
                           weightWrapper.weeklyWeightTracker = readObjects;
                        }
                     }

                     // The one-year window works the same way, but with per-month averages and the
                     // current month's average.
                     start = DateUtilities.getOneYearTime(DateUtilities.getCurrentCalendar());
                     readObjects = sDatabaseManager.read(dataServiceEvent.data, start, end);
                     if (readObjects != null) {
                        if (dataServiceEvent.type == EventType.TRACKER_VALUES) {
                           weightWrapper.monthlyWeightTracker = DateUtilities.getAveragesPerMonth(readObjects, DateUtilities.getCurrentCalendar());
                           weightWrapper.currentMonthAverage = DaoUtilities.getCurrentMonthAverage(weightWrapper.monthlyWeightTracker);
                        } else {
                           weightWrapper.monthlyWeightTracker = readObjects;
                        }
                     }
                  } else {
                     // Returns the raw read result; when it is a List, it can feed the calorie
                     // section build below.
                     returnObject = sDatabaseManager.read(dataServiceEvent.data, 0L, 0L);
                  }
                  break;
            }

            Log.d("FOOD TRACKER", String.valueOf(returnObject));
            // Build a list of sections for the food table
            if (returnObject instanceof List<?>
                  && dataServiceEvent.type == EventType.TRACKER_VALUES
                  && dataServiceEvent.data instanceof Trackers) {

               // Reached only on the non-loadByDate path, because the date-window path returns a
               // WeightWrapper and not a List; the cast to List<Trackers> is unchecked.
               Trackers trackerType = (Trackers) dataServiceEvent.data;
               List<Trackers> items = (List<Trackers>) returnObject;
               if (items.size() > 0) {
                  Trackers trackerItem = items.get(0);
                  if (trackerItem != null && trackerItem.getTrackerTypes() != null) {
                     // Only when the first item's type name is Calories, in any letter case, is
                     // the list regrouped; otherwise the raw list is sent as the reply.
                     if ("Calories".equalsIgnoreCase(trackerItem.getTrackerTypes().getTypeName())) {

                        // Build our sections
                        GregorianCalendar today = new GregorianCalendar();
                        List<TableSection> dateSections = new ArrayList<>();
                        TableSection section = null;
                        Date lastUsedDate = null;
                        for (Trackers trackers : items) {
                           Log.d("FOOD  ITEM", trackers.toString());
                           // A new day section starts whenever an item's computed date differs
                           // from the previous item's, so only adjacent equal dates are merged:
                           // dates A, A, B, A give sections A(2), B(1), A(1).
                           Date date = DateUtilities.getDateStart(today, Calendar.DAY_OF_WEEK, trackers.getDate());
                           if (!date.equals(lastUsedDate)) {
                              section = new TableSection();
                              section.name = DateUtilities.getDateString(date);
                              dateSections.add(section);
                           }
                           // On the first item lastUsedDate is null, so a section has always been
                           // created before this add.
                           section.objects.add(trackers);
                           lastUsedDate = date;
                        }

                        List<Object> tableSections = new ArrayList<>();

                        // Process by date
                        for (TableSection dateSection : dateSections) {
                           Log.d("FOOD TABLE SECTION", dateSection.toString() + "\n");

                           // A fresh output section per day, whose objects are meal subsections
                           // and not trackers.
                           section = new TableSection();
                           section.name = dateSection.name;

                           TableSection breakStart = null;
                           TableSection lunchStart = null;
                           TableSection dinnerStart = null;
                           TableSection snackStart = null;

                           // Process each object in this section and create a section for each of these
                           for (Object sectionObject : dateSection.objects) {
                              if (sectionObject instanceof Trackers) {
                                 Trackers trackersItem = (Trackers) sectionObject;
                                 List<TrackerValues> trackerValues = trackersItem.getValues();
                                 // Each value's group is compared with MealGroup ordinals. A
                                 // tracker joins every meal its values name, at most once per meal
                                 // because of the contains checks, and values with other groups
                                 // are ignored.
                                 for (TrackerValues values : trackerValues) {
                                    int group = (int) values.getGroup();
                                    if (FoodTrackerFragment.MealGroup.Breakfast.ordinal() == group) {
                                       // Each meal subsection is created on its first match and
                                       // added to the day section right away, so until the sort
                                       // its position follows first appearance.
                                       if (breakStart == null) {
                                          breakStart = new TableSection();
                                          breakStart.name = "Breakfast";
                                          // The order fields 1 to 4 drive the sort below.
                                          breakStart.order = 1;
                                          section.objects.add(breakStart);
                                       }
                                       if (!breakStart.objects.contains(trackersItem)) {
                                          breakStart.objects.add(trackersItem);
                                       }
                                    } else if (FoodTrackerFragment.MealGroup.Lunch.ordinal() == group) {
                                       if (lunchStart == null) {
                                          lunchStart = new TableSection();
                                          lunchStart.name = "Lunch";
                                          lunchStart.order = 2;
                                          section.objects.add(lunchStart);
                                       }
                                       if (!lunchStart.objects.contains(trackersItem)) {
                                          lunchStart.objects.add(trackersItem);
                                       }
                                    } else if (FoodTrackerFragment.MealGroup.Dinner.ordinal() == group) {
                                       if (dinnerStart == null) {
                                          dinnerStart = new TableSection();
                                          dinnerStart.name = "Dinner";
                                          dinnerStart.order = 3;
                                          section.objects.add(dinnerStart);
                                       }
                                       if (!dinnerStart.objects.contains(trackersItem)) {
                                          dinnerStart.objects.add(trackersItem);
                                       }
                                    } else if (FoodTrackerFragment.MealGroup.Snack.ordinal() == group) {
                                       if (snackStart == null) {
                                          snackStart = new TableSection();
                                          snackStart.name = "Snack";
                                          snackStart.order = 4;
                                          section.objects.add(snackStart);
                                       }
                                       if (!snackStart.objects.contains(trackersItem)) {
                                          snackStart.objects.add(trackersItem);
                                       }
                                    }
                                 }
                              }
                           }
                           // Sort these
                           Collections.sort(section.objects,
                              new Comparator<Object>() {
                                 @Override
                                 public int compare(Object lhs, Object rhs) {
                                    if (lhs instanceof TableSection && rhs instanceof TableSection) {
                                       // Sorts by order, ascending: if Dinner (3) appeared before
                                       // Breakfast (1), the result is Breakfast then Dinner.
                                       // Non-section pairs compare as equal, though only sections
                                       // are added here.
                                       return ((TableSection) lhs).order - ((TableSection) rhs).order;
                                    }
                                    return 0;
                                 }
                              }
                           );
                           tableSections.add(section);
                        }
                        // Reply to the sender
                        sendReplyDataServiceEvent(dataServiceEvent, tableSections);
                        // The return skips the generic reply below, so the sender gets only the
                        // sectioned list.
                        return;
                     }
                  }
               }
            }
            // Reply to the sender
            sendReplyDataServiceEvent(dataServiceEvent, returnObject);
         }
      });
      worker.process();
   }

   /**
    * Same pattern as createData: the update runs in the worker, followed by a reply with null
    * data.
    */
   private void updateData(final DataServiceEvent dataServiceEvent) {
      SimpleWorker worker = new SimpleWorker(new IWork() {
         @Override
         public void work() {
            sDatabaseManager.update(dataServiceEvent.data);
            sendReplyDataServiceEvent(dataServiceEvent, null);
         }
      });
      worker.process();
   }
   
   /**
    * Deletes inside a worker, then posts a completion reply with null data.
    */
   private void deleteData(final DataServiceEvent dataServiceEvent) {
      SimpleWorker worker = new SimpleWorker(new IWork() {
         @Override
         public void work() {
            sDatabaseManager.delete(dataServiceEvent.data);
            sendReplyDataServiceEvent(dataServiceEvent, null);
         }
      });
      worker.process();
   }
   
   /**
    * Upserts inside a worker, then posts a completion reply with null data.
    */
   private void upsertData(final DataServiceEvent dataServiceEvent) {
      SimpleWorker worker = new SimpleWorker(new IWork() {
         @Override
         public void work() {
            sDatabaseManager.upsert(dataServiceEvent.data);
            sendReplyDataServiceEvent(dataServiceEvent, null);
         }
      });
      worker.process();
   }

   /**
    * Runs on the caller's thread, unlike the worker-based handlers, and needs getInstance to have
    * set sContext.
    */
   public float getWeightToday() {
      // Fetches the manager only when none is held, unlike the other paths, which fetch it again
      // every time.
      if (sDatabaseManager == null) {
         createDatabaseManager();
      }
      // First we need to get the tracker type id by querying with the type name
      TrackerTypes type = new TrackerTypes();
      type.setTypeName(sContext.getString(R.string.weight_tracker_value_type));
      // An unknown type name yields null here, and the method then returns 0f.
      type = readTrackerType(type);
      if (type != null) {

         Trackers trackers = new Trackers();
         trackers.setTrackerTypeId(type.getId());

         // start and end dates for our daily fetch
         Calendar today = DateUtilities.getCurrentCalendar();
         // The window covers today only, from its start to its end.
         long start = DateUtilities.getDateStart(today, Calendar.DAY_OF_WEEK, null).getTime();
         long end = DateUtilities.getDateEndTime(today);

         List<Trackers> results = sDatabaseManager.read(trackers, start, end);
         if (results != null && results.size() > 0) {
            // Only the first row is used; when there is no type or no row the method returns 0f,
            // which matches a stored weight of zero.
            trackers = results.get(0);
            return DaoUtilities.getTrackerValueNumber(trackers);
         }
      }
      return 0f;
   }
}
