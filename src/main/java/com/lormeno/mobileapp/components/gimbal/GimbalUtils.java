/*
 * Static helpers for the Gimbal feature: formatting timestamps, building place notification text,
 * reverse-geocoding a coordinate into a short address, and deciding from app credentials and
 * stored prefs whether Gimbal should run.
 */
package com.lormeno.mobileapp.components.gimbal;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import com.lormeno.mobileapp.SmartApplication;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class GimbalUtils {
	public static String getDateTime(long timestamp) {
		// "hh" is the 12-hour clock with no AM/PM marker, so a local time of 13:05:07.042 prints
		// its time part as 01:05:07:042.
		String DATE_FORMAT = "yyyy/MM/dd hh:mm:ss:SSS";
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT);
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		return sdf.format(cal.getTime());
	}
	
	public static String formDateTime(long timestamp) {
		// Uses the default locale's date-time style, so the output differs from getDateTime and
		// varies by device.
		DateFormat dateFormat = DateFormat.getDateTimeInstance();
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp);
		return dateFormat.format(cal.getTime());
	}
	
	/**
	 * Builds a message from the given type and name for the initial 
	 * toast/notification that shows in tray.
	 */
	public static String formPlaceSummary(String name, String type) {
		// Type comes first, e.g. name "Lobby" with type "Entry" gives "Entry Lobby".
		return type +" " +name;
	}
	
	/**
	 * Builds a message from the given parameters for the body of the 
	 * notification, displayed when the user clicks the tray notification.
	 */
	public static String formPlaceMessage(String name, String identifier,
			String type, String eventType) {
		String format = "eventType=%s\nplaceName=%s\nplaceId=%s" +
				"\nplaceType=%s";
		// The arguments are reordered to match the pattern, eventType first, unlike the parameter
		// order.
		return String.format(format, eventType, name,
				identifier, type);
	}
	
	/**
	 * Only the first geocoder result is read, whatever maxResults is; street and city join with ",
	 * " and country with a space, and null parts are skipped, e.g. street "S", no city and country
	 * "K" give "S K". Returns null when there is no result, all three parts are null, or the
	 * lookup throws IOException.
	 */
	public static String getAddressFromLatLong(Context context, double lat, double lng, int maxResults) {
		String addressString = null;
		Geocoder gcd = new Geocoder(context, Locale.getDefault());
		try {
			List<Address> addresses = gcd.getFromLocation(lat, lng, maxResults);
			if (addresses != null && !addresses.isEmpty()) {
				String street = addresses.get(0).getAddressLine(0);
				String city = addresses.get(0).getLocality();
				String country = addresses.get(0).getCountryName();
				if (street != null) {
					addressString = street;
				}
				if (city != null) {
					if (addressString == null) {
						addressString = city;
					}
					else {
						addressString += ", " + city;
					}
				}
				if (country != null) {
					if (addressString == null) {
						addressString = country;
					}
					else {
						addressString += " " + country;
					}
				}
			}
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return addressString;
	}
	
	public static boolean isGimbalEnabledInApp() {
		return SmartApplication.sAppCredentials.isGimbalEnabledInApp();
	}
	
	public static boolean isUsingCustomOptIn() {
		return SmartApplication.sAppCredentials.isUsingGimbalCustomOptIn();
	}
	
	public static boolean shouldGimbalActive(Context context) {
		boolean defVal = false;
		// With custom opt-in the default stays false, so Gimbal runs only once the active flag has
		// been stored; otherwise the app's enabled flag is the default.
		if (!isUsingCustomOptIn()) {
			defVal = isGimbalEnabledInApp();
		}
		return GimbalPrefs.isGimbalActive(context, defVal);
	}
}
