/*
 * Keeps the device location in a process-wide singleton. getLocation returns a cached Location for
 * up to sLocationCacheTimeout; after that it scans enabled providers for the most accurate last
 * known fix. startLocationManager can register a listener that refreshes the same cache as updates
 * arrive. Both paths write sCurrentLocation and sLastLocationUpdate and persist coordinates to
 * SharedPreferences, which getLastLongitude and getLastLatitude read. A context must first be
 * supplied through getInstance(Context), since the location manager and preferences are looked up
 * from that weakly held context. getDistance is an independent great-circle helper.
 */
package com.tallatra.android.library.utilities.location;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.tallatra.android.library.utilities.debug.DebugLog;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;
import java.util.Iterator;

public final class LocationController
{
	/**
	 * Digits are optional, so values print with at most two decimals and no trailing zeros, e.g.
	 * 37.0 as "37" and -122.41942 as "-122.42".
	 */
	public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("###.##");
	/**
	 * Mean earth radius in miles, so getDistance returns miles.
	 */
	public static final double EARTH_RADIUS = 3958.75;
	public static final String LOCATION_PREFS = "MOBILE_SMITH_LOCATION_PREFS";
	public static final String LON_SAVE_LOCATION = "saved_longitude";
	public static final String LAT_SAVE_LOCATION = "saved_latitude";
	
	/**
	 * Written both by the listener callback and by getLocation, and may hold a 0,0 placeholder
	 * when no provider had a fix.
	 */
	public static volatile Location sCurrentLocation = null;
	public static String sStartupLongitude = "";
	public static String sStartupLatitude = "";
	/**
	 * Zero until the first update, so locationCacheTimeOut reports true before any location is
	 * stored.
	 */
	public static long sLastLocationUpdate = 0;	
	public static long sLocationCacheTimeout = 10 * 60 * 1000; // 10 minutes
	
	public static long sLocationUpdateInterval = 10 * 60 * 1000; // 10 minutes
	/**
	 * Passed to requestLocationUpdates as meters: 5 x 1609 = 8045.
	 */
	public static long sLocationDistanceChange = 5 * 1609; 		// 5 miles
	
	private static LocationController sInstance;
	/**
	 * Weak, so the context can be collected; the lazy lookups below then throw and fall into their
	 * catch blocks.
	 */
	private static WeakReference <Context> sContextRef;
	
	private LocationManager mLocationManager;
	private SharedPreferences mPrefs;
	
	private LocationController() {}
	
	/**
	 * Each call replaces the stored context, so later service and preference lookups use the most
	 * recent caller's context.
	 */
	public static synchronized LocationController getInstance(Context ctx)
	{
		DebugLog.v("+++", "getInstance(" + ctx + ")", "---");
		
		if (sInstance == null)
		{			
			sInstance = new LocationController();
		}
			
		sContextRef = new WeakReference<Context>(ctx);
				
		DebugLog.v("---", "getInstance()", "---");
		
		return sInstance;
	}
	/**
	 * Returns null until getInstance(Context) has been called at least once.
	 */
	public static synchronized LocationController getInstance()
	{
		if (sContextRef != null)
		{			
			return sInstance;
		}
		return null;
	}
	
	/*
	 * Use this if you want location updates.
	 * 
	 * If you want, sCurrentLocation to always be the same as cache, use this.
	 * sCurrentLocation -> CURRENT LOCATION
	 * 
	 * Create a thread or timer and call getLocation every once in a while to 
	 * maintain an up to date location. 
	 */
	private LocationListener mLocationListener = new LocationListener()
	{
		public void onLocationChanged(Location location) 
		{			
			DebugLog.v("LOCATION", "+++", "onLocationChanged(" + location + ") +++ ");
			
	        // Null updates are ignored, leaving the cached location and its timestamp unchanged.
	        if (location != null) 
	        {
	        	sCurrentLocation = location;
	        	saveLocation(Double.toString(location.getLongitude()), Double.toString(location.getLatitude()));
	        	sLastLocationUpdate = System.currentTimeMillis();
	        }
	        
	        DebugLog.v("LOCATION", "---", "LOC onLocationChanged()", "---");
		}
		
		public void onStatusChanged(String provider, int status, Bundle   extras) 
		{
			DebugLog.v("LOCATION", "+++", "onStatusChanged(" + provider + ", " + status + ")", "---");
		}
	        
		public void onProviderEnabled(String  provider) 
		{
			DebugLog.v("LOCATION", "+++", "onProviderEnabled(" + provider + ")", "---");
		}
	        
		public void onProviderDisabled(String provider) 
		{
			DebugLog.v("LOCATION", "+++", "onProviderDisabled(" + provider + ")", "---");
		}
	};	
	
	public void startLocationManager (boolean preciseLocation)
	{	
		DebugLog.v("LOCATION", "+++", "startLocationManager()", "---");
		
		try
		{	 
			// A null sContextRef throws here and is only logged. If the context was collected,
			// mLocationManager stays null and getBestProvider throws into the same catch.
			if (mLocationManager == null && sContextRef.get() != null)
				mLocationManager = (LocationManager) sContextRef.get().getSystemService(Context.LOCATION_SERVICE);
			
			Criteria criteria = new Criteria();
			if (preciseLocation)
				criteria.setAccuracy(Criteria.ACCURACY_FINE);
			else
				criteria.setAccuracy(Criteria.ACCURACY_COARSE);
			
			// Only enabled providers are considered; null means none fits the accuracy criteria or
			// location is off, and then nothing is registered.
			String provider = mLocationManager.getBestProvider(criteria, true);			
			DebugLog.v("LOCATION", "Provider - " + provider + (provider != null ? 
					", registered for location" : ", no location provider or location turned off"));
			
	    	if (provider != null)
	    	{
	    		// 5 miles
	    		mLocationManager.requestLocationUpdates(provider, 
	    				sLocationUpdateInterval, sLocationDistanceChange, mLocationListener);
	    	}
		}catch(Exception e)
		{
			DebugLog.ex(e);
		}
		DebugLog.v("---", "LOC startLocationManager()", "---");
	}
	
	/**
	 * Does nothing if no location manager was ever obtained.
	 */
	public void stopLocationManager()
	{
		if (mLocationManager != null)
		{
			DebugLog.v("LOCATION", "Removing Location Updates");
			mLocationManager.removeUpdates(mLocationListener);
		}
	}
	
	/*
	 * This method is intended to get the best provider of location and cache it.
	 */
	public Location getLocation()
	{
		DebugLog.v("LOCATION", "+++", "getLocation()", "---");
		
		// A cached location younger than sLocationCacheTimeout is returned without querying any
		// provider.
		if (sCurrentLocation != null && !locationCacheTimeOut()) 	
		{
			DebugLog.v("LOCATION", "---", "getLocation() -> CACHED LOCATION = " + sCurrentLocation, "---");
			return sCurrentLocation;		
		}
		
		double longitude = 0;
		double latitude = 0;		
		float accuracy = Float.MAX_VALUE;
		boolean haveFix = false;
		
        Location bestLocation = new Location("");
        bestLocation.setLongitude(0);
        bestLocation.setLatitude(0);		
		
		// Returns null, leaving the cache untouched, when the context is gone or was never set.
		if (mLocationManager == null)
		{	
			try
			{
				mLocationManager = (LocationManager) sContextRef.get().getSystemService(Context.LOCATION_SERVICE);
			} catch(Exception e)
			{
				DebugLog.ex(e);
				return null;
		}
		}
		
		try
		{
			Iterator<String> itr = mLocationManager.getAllProviders().iterator();
			while(itr.hasNext()) 
			{
				String provider = itr.next();
				boolean isEnabled = mLocationManager.isProviderEnabled(provider);
				if (isEnabled)
				{
					Location location = mLocationManager.getLastKnownLocation(provider);
					DebugLog.v("Provider - " + provider + 
							", Location = " + (location != null ? location.toString() : "UNKOWN"));
					if (location != null)
					{
                        // A lower getAccuracy means a tighter fix, e.g. a GPS fix at 12 m beats a
                        // network fix at 40 m; any accuracy below Float.MAX_VALUE replaces the
                        // placeholder.
                        if (location.getAccuracy() < accuracy)
                        {
                            accuracy = location.getAccuracy();
							longitude = location.getLongitude();
							latitude = location.getLatitude();
                            bestLocation = location;
                            haveFix = true;
						}
					}
				}
			}
		}catch(Exception e)
		{
			// The coordinates and fix flag are reset, but bestLocation keeps whatever was chosen
			// before the failure.
			DebugLog.ex(e);		
			latitude = 0;
			longitude = 0;
			haveFix = false;
		}
		
		// Coordinates are saved only when a fix was found, so previously stored ones are kept otherwise.
		if (haveFix)
			saveLocation(Double.toString(longitude), Double.toString(latitude));
		// Set even without a fix, and the timestamp is renewed too, so the 0,0 placeholder is
		// served from cache for a full timeout period.
		sCurrentLocation = bestLocation;
		sLastLocationUpdate = System.currentTimeMillis();
		
		DebugLog.v("LOCATION", "---", "getLocation() -> " + longitude + ", " + latitude + " - " + bestLocation, "---");

        return bestLocation;
	}
	
	/**
	 * Each coordinate is skipped if empty, and commit, which writes synchronously, runs only when
	 * at least one value was put.
	 */
	public void saveLocation (String longitude, String latitude)
	{
		DebugLog.v("+++", "saveLocation(" + longitude + ", " + latitude + ")", "---");
		try
		{			
			if (mPrefs == null)
				mPrefs = sContextRef.get().getSharedPreferences(LOCATION_PREFS, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = mPrefs.edit();
			boolean doSaveLocation = false;
			if (!TextUtils.isEmpty(longitude))
			{
				editor.putString(LON_SAVE_LOCATION, longitude);
				doSaveLocation = true;
			}
			if (!TextUtils.isEmpty(latitude))
			{
				editor.putString(LAT_SAVE_LOCATION, latitude);
				doSaveLocation = true;
			}
			if (doSaveLocation)
				editor.commit();
		}catch(Exception e)
		{
			DebugLog.ex(e);
		}
		DebugLog.v("---", "saveLocation()", "---");
	}
	
	public String getLastLongitude ()
	{
		DebugLog.v("+++", "getLastLongitude()", "---");
		String longitude;
		try 
		{
			if (mPrefs == null)
				mPrefs = sContextRef.get().getSharedPreferences(LOCATION_PREFS, Context.MODE_PRIVATE);
			// Defaults to "0" when nothing was saved yet, but "" when the preferences cannot be
			// opened.
			longitude = mPrefs.getString(LON_SAVE_LOCATION, "0");
		} catch(Exception e)
		{
			DebugLog.ex(e);
			longitude = "";
		}
		DebugLog.v("---", "getLastLongitude() - " + longitude, "---");
		return longitude;
	}
	
	public String getLastLatitude ()
	{
		DebugLog.v("+++", "getLastLatitude()", "---");
		String latitude;
		try 
		{
			if (mPrefs == null)
				mPrefs = sContextRef.get().getSharedPreferences(LOCATION_PREFS, Context.MODE_PRIVATE);
			// Same defaults as getLastLongitude.
			latitude = mPrefs.getString(LAT_SAVE_LOCATION, "0");
		} catch(Exception e)
		{
			DebugLog.ex(e);
			latitude = "";
		}
		DebugLog.v("---", "getLastLatitude() - " + latitude, "---");
		return latitude;
	}
	
	/**
	 * May trigger a provider scan through getLocation; a null location formats as "0".
	 */
	public String getFormattedLongitude()
	{
		Location loc = getLocation();
		Double longitude = loc != null ? loc.getLongitude() : (double)0;
		return DECIMAL_FORMAT.format(longitude);
	}
	
	public String getFormattedLatitude()
	{
		Location loc = getLocation();
		Double latitude = loc != null ? loc.getLatitude() : (double)0;
		return DECIMAL_FORMAT.format(latitude);
	}
	
	/**
	 * Keeps full double precision, unlike the formatted variant; a null location from getLocation
	 * becomes "0" through the caught exception.
	 */
	public String getCurrentLongitude()
	{
		Location loc = getLocation();
		String longitude;
		try
		{
			longitude = Double.toString(loc.getLongitude());
		} catch(Exception e)
		{
			DebugLog.ex(e);
			longitude = "0";			
		}
		
		return longitude;
	}
	
	public String getCurrentLatitude()
	{
		Location loc = getLocation();
		String latitude;
		try
		{
			latitude = Double.toString(loc.getLatitude());
		} catch(Exception e)
		{
			DebugLog.ex(e);
			latitude = "0";			
		}
		
		return latitude;
	}	
	
	/**
	 * With the default 600000 ms timeout, an update stored 599999 ms ago is still fresh, and one
	 * stored 600000 ms ago has timed out.
	 */
	public static boolean locationCacheTimeOut()
	{
		DebugLog.v("+++", "locationCacheTimeOut()", "---");
		boolean timedOut = (System.currentTimeMillis() - sLastLocationUpdate ) >= sLocationCacheTimeout;
		DebugLog.v("---", "locationCacheTimeOut() - " + timedOut, "---");
		return timedOut;
	}
	
	/*
	 * Converts two longitude and latitude value into a distance
	 * using the Haversine formula. Returns the value in double
	 * of the longitude and latitude pairs in miles.
	 */
	public static double getDistance(double lat1, double lng1, double lat2, double lng2)
	{
	    // Arguments are degrees, latitude before longitude. Example: (0,0) to (0,1) gives dLng ≈
	    // 0.017453 rad, a ≈ 7.615e-5 and c ≈ 0.017453, so about 69.09 miles; identical points give
	    // 0.
	    double earthRadius = EARTH_RADIUS;
	    double dLat = Math.toRadians(lat2) - Math.toRadians(lat1);
	    double dLng = Math.toRadians(lng2) - Math.toRadians(lng1);
	    double a = Math.pow(Math.sin(dLat/2), 2) +
	               Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) *
	               Math.pow(Math.sin(dLng/2), 2);
	    double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
	    return (earthRadius * c);
	}	
}
