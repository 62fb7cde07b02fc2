package com.tallatra.dao;

import android.content.Context;

import com.tallatra.rwj.npi.utilities.DateUtilities;

import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Singleton class managing access to database. Most methods return boolean (true = success/false = failure) to indicate status.
 * Calling application will need to qualify operation as necessary to support UIs
 */
public class DatabaseManager {

	/**
	 * Shared state behind the singleton. mDb and mDaoMaster are set once by the first getInstance
	 * call; mDaoSession and bSessionStarted track the one session that all methods reuse.
	 */
	private static DaoMaster mDaoMaster = null;
	private static DaoSession mDaoSession = null;
	private static DaoMaster.DevOpenHelper mDb = null;
	private static boolean bSessionStarted = false;

	private static DatabaseManager ourInstance = new DatabaseManager();

	/**
	 * Only the first call's context is used to open the database. Later calls ignore their context
	 * and return the same instance.
	 */
	public static DatabaseManager getInstance(Context context) {
		if (mDb == null) {
			mDb = new DaoMaster.DevOpenHelper(context, "rwj-npi-db", null);
			mDaoMaster = new DaoMaster(mDb.getWritableDatabase());
		}
		return ourInstance;
	}

	private DatabaseManager() {
	}

	/**
	 * Deletes all records from the database. Starts a session if none is running, then ends it when finished
	 */
	public synchronized void clearDatabase() {
		// This call owns the session only if none was running. A session started by the caller is
		// left open for the caller to end.
		boolean bEndSession = !bSessionStarted;

		DaoSession daoSession = mDaoSession;
		if (bEndSession) {
			daoSession = startSession();
		}
		if (daoSession != null) {
			// Uses the field, which holds the same session as daoSession at this point because
			// startSession assigns it.
			mDaoSession.deleteAll(TrackerTypes.class);
			mDaoSession.deleteAll(Trackers.class);
			mDaoSession.deleteAll(TrackerValues.class);
			mDaoSession.deleteAll(DailyTargets.class);
			mDaoSession.deleteAll(Medicines.class);
			// The session is ended only when this method started it.
			if (bEndSession) {
				endSession();
			}
		}
	}

	/**
	 * Creates the database session if it is not already started.
	 * 
	 * @return DaoSession instance
	 */
	public synchronized DaoSession startSession() {
		// Calling this again while a session is flagged as started returns the same session.
		// Without a DaoMaster (getInstance never called) it returns null and leaves the flag
		// false, so a later call tries again.
		if (!bSessionStarted) {
			if (mDaoMaster != null) {
				mDaoSession = mDaoMaster.newSession();
			} else {
				mDaoSession = null;
			}
			if (null != mDaoSession) {
				bSessionStarted = true;
			}
		}
		return mDaoSession;
	}

	/**
	 * Closes the database session
	 */
	public synchronized void endSession() {
		// clear() empties the session's cache. The session object stays in mDaoSession until the
		// next startSession replaces it.
		if (bSessionStarted) {
			if (mDaoSession != null) {
				mDaoSession.clear();
			}
			bSessionStarted = false;
		}
	}

	/**
	 * Saves specified entity into database
	 * 
	 * @param entity
	 * @return true = success / false = failure
	 */
	public synchronized <T> boolean create(T entity) {
		boolean bSuccess = false;
		// The session is left running after this call; later calls reuse it until endSession.
		AbstractDaoSession abstractDaoSession = startSession();
		if (abstractDaoSession != null && entity != null) {
			long nId = 0;
			// The tracker is inserted first so that its generated id exists before the values are
			// linked to it. Success depends only on the tracker's row id; the value inserts are
			// not checked.
			if (entity instanceof TrackerWrapper) {
				TrackerWrapper wrapper = (TrackerWrapper) entity;
				nId = abstractDaoSession.insert(wrapper.tracker);
				for (TrackerValues item : wrapper.values) {
					item.setTrackerId(wrapper.tracker.getId());
					abstractDaoSession.insert(item);
				}
			} else {
				nId = abstractDaoSession.insert(entity);
			}
			if (nId > 0)
				bSuccess = true;
		}
		return bSuccess;
	}

	/**
	 * Finds/reads entity from datbase that matches parameter specified
	 * 
	 * @param entity
	 * @return array containing each match
	 */
	public synchronized <T> List<T> read(T entity) {
		// A start and end of 0 means no date filter.
		return read(entity, 0, 0);
	}

	/**
	 * Finds/reads entity from datbase that matches specified parameter that is within the date range specified
	 * 
	 * @param entity
	 * @param dateStart
	 *            - starting date of the range
	 * @param dateEnd
	 *            - ending date of the range
	 * @return array containing each match
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> read(T entity, long dateStart, long dateEnd) {
		List<T> list = null;
		DaoSession daoSession = startSession();

		if (daoSession != null) {
			if (entity instanceof Trackers) {
				// The date filter applies only when both bounds are non-zero. between is inclusive
				// at both ends, and results come newest first.
				if (dateStart != 0 && dateEnd != 0) {
					QueryBuilder<Trackers> queryBuilder = daoSession.getTrackersDao().queryBuilder();
					queryBuilder.where(TrackersDao.Properties.TrackerTypeId.eq(((Trackers) entity).getTrackerTypeId()),
							TrackersDao.Properties.Date.between(dateStart, dateEnd));
					queryBuilder.orderDesc(TrackersDao.Properties.Date);
					list = (List<T>) queryBuilder.list();

				} else {
					QueryBuilder<Trackers> queryBuilder = daoSession.getTrackersDao().queryBuilder();
					queryBuilder.where(TrackersDao.Properties.TrackerTypeId.eq(((Trackers) entity).getTrackerTypeId()));
					queryBuilder.orderDesc(TrackersDao.Properties.Date);
					list = (List<T>) queryBuilder.list();
				}
				// The return values are discarded. The calls are made so each tracker's values and
				// type are fetched before the list is returned.
				for (T item : list) {
					if (item instanceof Trackers) {
						Trackers tracker = (Trackers) item;
						tracker.getValues();
						tracker.getTrackerTypes();
					}
				}

			} else if (entity instanceof TrackerTypes) {
				TrackerTypes type = (TrackerTypes) entity;
				QueryBuilder<TrackerTypes> queryBuilder = daoSession.getTrackerTypesDao().queryBuilder();
				// Tracker types are matched by name only.
				queryBuilder.where(TrackerTypesDao.Properties.TypeName.eq(type.getTypeName()));
				list = (List<T>) queryBuilder.list();
				for (T item : list) {
					if (item instanceof TrackerTypes) {
						TrackerTypes trackerType = (TrackerTypes) item;
						trackerType.getTargetValues();
					}
				}

			} else if (entity instanceof TrackerValues) {
				// For TrackerValues and DailyTargets the argument only selects the table. Every
				// row is returned whatever its fields hold.
				list = (List<T>) daoSession.getTrackerValuesDao().loadAll();
			} else if (entity instanceof DailyTargets) {
				list = (List<T>) daoSession.getDailyTargetsDao().loadAll();
			} else if (entity instanceof Medicines) {
				Medicines medicines = (Medicines) entity;
				// The non-persisted loadAll flag chooses between all medicines and a lookup by id.
				if (medicines.loadAll) {
					list = (List<T>) daoSession.getMedicinesDao().loadAll();
				} else {
					QueryBuilder<Medicines> queryBuilder = daoSession.getMedicinesDao().queryBuilder();
					queryBuilder.where(MedicinesDao.Properties.Id.eq(medicines.getId()));
					list = (List<T>) queryBuilder.list();
				}
			}
		}
		// Returns null when there is no session or the entity type is not handled.
		return list;
	}

	/**
	 * Attempts to find/read entity. If not found, entity is created and then re-read
	 * 
	 * @param entity
	 * @return List<T> with results
	 */
	public synchronized <T> List<T> readOrInsert(T entity) {
		// A null entity gives an empty list. The create result is not checked, so the second read
		// can still be empty or null.
		List<T> list = new ArrayList<T>();
		if (entity != null) {
			list = read(entity);
			if (list == null || list.size() < 1) {
				create(entity);
				list = read(entity);
			}
		}
		return list;
	}

	/**
	 * Finds the specified TrackerType. If it cannot be found it is created, then found
	 * 
	 * @param trackerType
	 * @return TrackerType from database
	 */
	public synchronized TrackerTypes readTrackerType(TrackerTypes trackerType) {
		List<TrackerTypes> trackers = readOrInsert(trackerType);
		// Falls back to the passed-in object when nothing could be read back.
		return (trackers != null && trackers.size() > 0) ? trackers.get(0) : trackerType;
	}

	/**
	 * Returns current daily total of the first value of each tracker for specified TrackerType
	 * 
	 * @param item
	 *            - TrackerType to check
	 * @return total
	 */
	public synchronized <T> float getDailyTotal(T item) {
		DaoSession daoSession = startSession();
		float total = 0f;
		if (daoSession != null) {
			if (item instanceof TrackerTypes) {
				// The two where calls are ANDed: the tracker date must fall inside the day bounds
				// from DateUtilities, and the tracker must be of this type.
				Calendar calendar = DateUtilities.getCurrentCalendar();
				QueryBuilder<Trackers> queryBuilder = daoSession.getTrackersDao().queryBuilder();
				queryBuilder.where(
						TrackersDao.Properties.Date.between(DateUtilities.getDateStart(calendar, Calendar.DAY_OF_WEEK, null),
								DateUtilities.getDateEnd(calendar, Calendar.DAY_OF_WEEK, null)));
				queryBuilder.where(TrackersDao.Properties.TrackerTypeId.eq(((TrackerTypes) item).getId()));
				List<Trackers> trackers = queryBuilder.list();
				for (Trackers tracker : trackers) {
					if (tracker instanceof Trackers) {
						if ((tracker).getValues() != null && (tracker).getValues().size() > 0) {
							// Blood sugar is not summed; only a single reading is kept
							if (((TrackerTypes) item).getTypeName().equals("Blood Sugar")) {
								total = 0;
							}
							// Trackers without values are skipped, and a null first value counts
							// as 0.
							total += (tracker).getValues().get(0) != null ? (tracker).getValues().get(0).getValue() : 0f;
						}
					}
				}
			}
		}
		return total;
	}

	/**
	 * Returns current daily total of the second value (carbs) of each tracker for specified TrackerType
	 * 
	 * @param item
	 *            - TrackerType to check
	 * @return total
	 */
	public synchronized <T> float getDailyTotalCarbs(T item) {
		DaoSession daoSession = startSession();
		float total = 0f;
		if (daoSession != null) {
			if (item instanceof TrackerTypes) {
				Calendar calendar = DateUtilities.getCurrentCalendar();
				QueryBuilder<Trackers> queryBuilder = daoSession.getTrackersDao().queryBuilder();
				queryBuilder.where(
						TrackersDao.Properties.Date.between(DateUtilities.getDateStart(calendar, Calendar.DAY_OF_WEEK, null),
								DateUtilities.getDateEnd(calendar, Calendar.DAY_OF_WEEK, null)));
				queryBuilder.where(TrackersDao.Properties.TrackerTypeId.eq(((TrackerTypes) item).getId()));
				List<Trackers> trackers = queryBuilder.list();
				for (Trackers tracker : trackers) {
					if (tracker instanceof Trackers) {
						if ((tracker).getValues() != null && (tracker).getValues().size() > 0) {
							// Blood sugar is not summed; only a single reading is kept
							if (((TrackerTypes) item).getTypeName().equals("Blood Sugar")) {
								total = 0;
							}
							// Each tracker with any values needs at least two of them here,
							// because get(1) on a one-element list throws.
							total += (tracker).getValues().get(1) != null ? (tracker).getValues().get(1).getValue() : 0f;
						}
					}
				}
			}
		}
		return total;
	}

	/**
	 * Updates the specified entity
	 * 
	 * @param item
	 * @return true = success / false = failure
	 */
	public synchronized <T> boolean update(T item) {
		AbstractDaoSession daoSession = startSession();
		if (daoSession != null) {
			// Returns true whenever a session exists. The outcome of the update itself is not
			// reflected.
			daoSession.update(item);
			return true;
		}
		return false;
	}

	/**
	 * Deletes the specified entity
	 *
	 * @param item
	 * @return true = success / false = failure
	 */
	public synchronized <T> boolean delete(T item) {
		AbstractDaoSession daoSession = startSession();
		if (daoSession != null) {
			// A tracker's values are deleted one by one before the tracker row. Other types delete
			// only their own row.
			if (item instanceof Trackers) {
				if (((Trackers) item).getValues() != null) {
					for (TrackerValues trackerValue : ((Trackers) item).getValues()) {
						daoSession.delete(trackerValue);
					}
				}
			}
			daoSession.delete(item);
			return true;
		}
		return false;
	}

	/**
	 * Removes old entries of the specified tracker type. For step 7 or 9 entries older than 9 weeks are removed, for step 12
	 * entries older than 12 months and 9 weeks; for any other step entries older than now are removed.
	 * 
	 * @param trackerType
	 *            - trackerType ID of entries to remove
	 * @param stepsToMonths
	 *            step incrementor for determining when to delete entries
	 * @return true = success / false = failure
	 */
	public synchronized boolean removeOldItems(long trackerType, int stepsToMonths) {

		DaoSession daoSession = startSession();
		if (daoSession != null) {
			Trackers trackers = new Trackers();
			trackers.setTrackerTypeId(trackerType);

			Calendar calendar = DateUtilities.getCurrentCalendar();

			// Steps 7 and 9 put the cutoff 9 weeks back. Step 12 goes back 12 months and then a
			// further 63 days. Any other step keeps the cutoff at the current time, so every entry
			// dated before now is removed.
			switch (stepsToMonths) {
				case 7:
				case 9:
					calendar.add(Calendar.WEEK_OF_YEAR, -9);
					break;
				case 12:
					// twelve months and nine weeks prior
					calendar.add(Calendar.MONTH, -12);
					calendar.add(Calendar.WEEK_OF_YEAR, -9);
					break;
				default:
					break;
			}
			long nStartTime = calendar.getTimeInMillis();
			// A read without dates returns every tracker of this type. Entries with a null date
			// are never deleted.
			List<Trackers> list = read(trackers);
			if (list != null) {
				for (Trackers item : list) {
					if (item.getDate() != null && item.getDate().getTime() < nStartTime) {
						delete(item);
					}
				}
			}
			// Returns true even when nothing was deleted.
			return true;
		}
		return false;
	}

	/**
	 * Inserts/Updates item. Trackers are matched against existing entries of the same day
	 * 
	 * @param item
	 *            object containing tracker information
	 * @return true = success / false = unsupported item
	 */
	public synchronized <T> boolean upsert(T item) {
		// The result is false only for unsupported item types.
		boolean bSuccess = true;
		int i = 0;
		if (item instanceof TrackerWrapper) {
			TrackerWrapper wrapper = (TrackerWrapper) item;
			if (wrapper.tracker != null) {
				// Each calendar is set to the tracker's own date, giving the start and end of that
				// day as the match window.
				Calendar start = DateUtilities.getCurrentCalendar();
				Calendar end = DateUtilities.getCurrentCalendar();
				start.setTime(wrapper.tracker.getDate());
				end.setTime(wrapper.tracker.getDate());

				List<Trackers> list = read(wrapper.tracker, DateUtilities.getDateStart(start, Calendar.DAY_OF_WEEK, null).getTime(),
						DateUtilities.getDateEnd(end, Calendar.DAY_OF_WEEK, null).getTime());
				// read sorts newest first, so the tracker updated is the latest one of that day
				// and type.
				if (list != null && list.size() > 0) {
					Trackers trackers = list.get(0);
					trackers.setDate(wrapper.tracker.getDate());
					// Values are matched by position. Extra wrapper values are ignored, and stored
					// values past the wrapper's size keep their old numbers.
					for (TrackerValues value : trackers.getValues()) {
						if (wrapper.values.size() > i) {
							value.setValue(wrapper.values.get(i).getValue());
							update(value);
						}
						i++;
					}
					update(trackers);
				} else {
					// The id is cleared so the insert creates a new key instead of reusing the one
					// passed in.
					wrapper.tracker.setId(null);
					create(wrapper);
				}
			}
		}
		else if (item instanceof TrackerTypes) {
			TrackerTypes trackerTypes = (TrackerTypes) item;
			List<TrackerTypes> list = read(trackerTypes);
			if (list != null && list.size() > 0) {
				TrackerTypes temp = list.get(0);
				// A stored type without target values reads no targets. read on a DailyTargets returns
				// every stored target, and bFound is set if any of them shares the first target's
				// tracker type id.
				List<DailyTargets> listDailyTargets = temp.getTargetValues().isEmpty() ? new ArrayList<DailyTargets>()
						: read(temp.getTargetValues().get(0));
				boolean bFound = false;
				for (DailyTargets target : listDailyTargets) {
					if (temp.getTargetValues().get(0).getTrackerTypeId() == target.getTrackerTypeId()) {
						bFound = true;
						break;
					}
				}
				// When a match was found every target is updated. Otherwise each target is linked
				// to this type and inserted.
				for (DailyTargets target : temp.getTargetValues()) {
					if (bFound)
						update(target);
					else {
						target.setTrackerTypeId(temp.getId());
						create(target);
					}
				}
				update(temp);
			} else {
				trackerTypes.setId(null);
				create(trackerTypes);
			}
		} else if ((item instanceof Medicines) || (item instanceof Trackers) || (item instanceof TrackerValues)) {
			// For these types upsert only updates and never inserts.
			update(item);
		} else {
			bSuccess = false;
		}

		return bSuccess;
	}

}
