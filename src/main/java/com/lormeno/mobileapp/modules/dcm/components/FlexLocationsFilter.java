/*
 * Adds a distance in miles from the user's position to each location row and orders rows by it.
 * updateProximity takes the position from the location service when it is enabled, otherwise from
 * a saved zip code or city and state looked up in the locations database. It then writes a
 * Proximity string into each row with coordinates and can drop distant rows. getSortedList parses
 * that string back, so rows need updateProximity first.
 */
package com.lormeno.mobileapp.modules.dcm.components;

import android.content.ContentValues;
import android.content.Context;
import android.location.Location;
import android.text.TextUtils;

import com.lormeno.mobileapp.database.LocationsDbOpenHelper;
import com.lormeno.mobileapp.managers.location.LocationManager;
import com.lormeno.mobileapp.managers.location.LocationUtilities;
import com.lormeno.mobileapp.preferences.SettingsPrefs;
import com.lormeno.mobileapp.utilities.AppUtility;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class FlexLocationsFilter
{
	/**
	 * Row key holding text like "3.27 mi"; ProximityComparator strips MILES and parses the number
	 * back.
	 */
	private static final String PROXIMITY = "Proximity";
	private static final String MILES = " mi";
	private static final String PROXIMITY_FORMAT = "%.2f" + MILES;
	private static final double METERS2MILES = 0.00062137119223733;
	
	/**
	 * Returns the input list unchanged when no valid position is found. Otherwise it returns a new
	 * list of the rows with both coordinates non-empty and, if maxProximity is above 0, at most
	 * that many miles away. Rows are modified in place, and the list must be non-empty because
	 * keys come from its first row.
	 */
	public static List<ContentValues> updateProximity(Context context, List<ContentValues> dataSetList, int maxProximity)
	{
		DebugLog.startPerformance();
		
		// Get current location from GPS or user preference
		double latitude = Double.NaN;
		double longitude = Double.NaN;
		
		if (LocationManager.getInstance().isLocationEnabled())
		{
			latitude 	= LocationManager.getInstance().getCurrentLatitude();
			longitude 	= LocationManager.getInstance().getCurrentLongitude();
		}
		else
		{
			// Get location from user preference
			String cityZip = SettingsPrefs.getFlexLocationCityZip(context);
			DebugLog.d("cityZip=" + cityZip);
			if (!TextUtils.isEmpty(cityZip))
			{
				LocationsDbOpenHelper db = new LocationsDbOpenHelper(context);
				int flexLocation = SettingsPrefs.getFlexLocationSettings(context);
				// Other settings leave latitude and longitude at NaN; for 2 and 3 the first
				// matching database row supplies the position.
				switch(flexLocation)
				{
				case 2: // zip code
					ArrayList<ContentValues> data = db.queryLatLngByZip(cityZip.trim());
					if (AppUtility.isValidArrayList(data))
					{
						latitude = data.get(0).getAsDouble("Latitude");
						longitude = data.get(0).getAsDouble("Longitude");
					}
					break;
				case 3: // city and state
					data = db.queryLatLngByCityState(cityZip, false);
					if (AppUtility.isValidArrayList(data))
					{
						latitude = data.get(0).getAsDouble("Latitude");
						longitude = data.get(0).getAsDouble("Longitude");
					}
					break;
				}
			}
		}
		
		DebugLog.d("lat=" + latitude, "lng=" + longitude);
		
		if (!LocationUtilities.isValidLatLng(latitude, longitude))
		{
			DebugLog.endPerformance();
			return dataSetList;
		}
					
		List<ContentValues> resultList = new ArrayList<ContentValues>();
		float[] location = new float[1];
		
		// Key names are found once, case-insensitively, from the first row and reused for every
		// row.
		LatitudeLongitudeKeys ll = new LatitudeLongitudeKeys(dataSetList.get(0));
		DebugLog.d("Keys=" + ll.mLatitudeKey + ", " + ll.mLongitudeKey);
		
		if (ll.isValid())
		{
			// A coordinate string Double.valueOf cannot parse throws and ends the loop, so rows
			// already collected are returned and the rest are dropped.
			try
			{
				for (ContentValues values : dataSetList)
				{
					// Get location lat/lng and calculate distance from current location
					String latStr = values.getAsString(ll.mLatitudeKey);
					String lngStr = values.getAsString(ll.mLongitudeKey);
					
					DebugLog.d("latStr=" + latStr, "lngStr=" + lngStr);
					
					if (!TextUtils.isEmpty(latStr) && !TextUtils.isEmpty(lngStr))
					{
						Location.distanceBetween(latitude, longitude, 
								Double.valueOf(latStr), Double.valueOf(lngStr), location);
						double proximity = location[0] * METERS2MILES;
						
						// Locale.US keeps a dot as decimal separator so the comparator can parse
						// it; for example 8046.72 m becomes "5.00 mi" and is kept when
						// maxProximity is 5, because the test is <=.
						values.put(PROXIMITY, String.format(Locale.US, PROXIMITY_FORMAT, proximity));
						
						if (maxProximity > 0)
						{
							if (proximity <= maxProximity)
								resultList.add(values);
						}
						else
						{
							resultList.add(values);
						}
					}
				}
			}
			catch(Exception e)
			{
				DebugLog.ex(e);
			}
		}
		else
		{
			DebugLog.d("Latitude or Longitude not found.");
		}
		
		DebugLog.endPerformance();
		
		return resultList;
	}
	
	/**
	 * Sorts in place, nearest first. With maxRows above 0 and at least that many rows, it returns
	 * a new list of the first maxRows, so 10 rows with maxRows 3 give the 3 nearest; otherwise it
	 * returns the same list.
	 */
	public static List<ContentValues> getSortedList(List<ContentValues> dataList, int maxRows)
	{
		DebugLog.startPerformance();
		if (AppUtility.isValidArrayList(dataList))
		{
			Collections.sort(dataList, new ProximityComparator());
			if (maxRows > 0 && dataList.size() >= maxRows)
			{
				List<ContentValues> subList = dataList.subList(0, maxRows);
				if (subList != null)
					dataList = new ArrayList<ContentValues>(subList);
			}
		}
		DebugLog.endPerformance();
		return dataList;
	}
	
	private static class LatitudeLongitudeKeys
	{
		private static final String LATITUDE = "Latitude";
		private static final String LONGITUDE = "Longitude";
		
		String mLatitudeKey;
		String mLongitudeKey;
		
		LatitudeLongitudeKeys(ContentValues values)
		{
			for (String key : values.keySet())
			{
				if (TextUtils.isEmpty(mLatitudeKey) && LATITUDE.equalsIgnoreCase(key))
				{
					mLatitudeKey = key;
				}
				else if (TextUtils.isEmpty(mLongitudeKey) && LONGITUDE.equalsIgnoreCase(key))
				{
					mLongitudeKey = key;
				}
				
				if (isValid())
					break;
			}
		}
		
		public boolean isValid()
		{
			return !TextUtils.isEmpty(mLatitudeKey) && !TextUtils.isEmpty(mLongitudeKey);
		}
	}
	
	private static class ProximityComparator implements Comparator<ContentValues>
	{
		/**
		 * A missing or unparseable Proximity leaves result at 0, so that row compares equal to any
		 * other.
		 */
		@Override
		public int compare(ContentValues lhs, ContentValues rhs)
		{
			int result = 0;
			try
			{
				String lhsProx = ((String)lhs.get(PROXIMITY)).replace(MILES, "");
				String rhsProx = ((String)rhs.get(PROXIMITY)).replace(MILES, "");
				result = Double.compare(Double.valueOf(lhsProx), Double.valueOf(rhsProx));
			}
			catch (Exception e)
			{
				DebugLog.ex(e);
			}
			return result;
		}
	}
}
