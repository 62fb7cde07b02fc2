/*
 * Static helpers for screens: they open a calendar editor for an appointment, turn medicine or
 * food records into HTML text for sharing, and parse hex colour strings.
 */
package com.tallatra.rwj.npi.utilities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.tallatra.dao.Medicines;
import com.tallatra.dao.TrackerValues;
import com.tallatra.dao.Trackers;
import com.tallatra.rwj.npi.ui.FoodTrackerFragment;

import java.text.SimpleDateFormat;
import java.util.List;

public class Utilities {
	private Utilities(){}

	/**
	 * Opens the system event editor with the title filled in; a null activity does nothing.
	 */
	public static void addToCalendar(Activity activity, String appointmentTitle) {
		if (activity != null) {
			Intent intent = new Intent(Intent.ACTION_EDIT);
			intent.setType("vnd.android.cursor.item/event");
			intent.putExtra("title", appointmentTitle);
			activity.startActivity(intent);
		}
	}

	/**
	 * Builds one paragraph per Medicines item and skips other types; a null or empty list gives
	 * empty styled text.
	 */
	public static <T> Spanned getSharingData(List<T> input){
		String content = "";
		if(input != null){
			for(T obj : input){
				if(obj instanceof Medicines){
					Medicines data = (Medicines)obj;
					content += "<p>Medicine:  " + data.getMedicineName() + "  " ;
					content += "Reason:  " + data.getMedicineReason() + "  ";
					content += "Dosage:  " + data.getMedicineDosage() + "  ";
					content += "Doctor:  " + data.getMedicineDoctorName() + "</p>";
				}
			}
		}
		return Html.fromHtml(content);
	}
	
	/**
	 * Each Trackers needs at least two values: the first holds calories and the meal group used as
	 * an index into MealGroup, and the second holds carbs. Each item is also passed to
	 * FoodTrackerFragment.addToCSV.
	 */
	public static <T> Spanned getFoodSharingData(List<T> input){
		SimpleDateFormat sim = new SimpleDateFormat("EEE, MMM d, yyyy");
		SimpleDateFormat time = new SimpleDateFormat("h:mm a");
		String finalCSVString = "";
		if(input != null){
			for(T obj : input){
				if(obj instanceof Trackers){
					Trackers tracker = (Trackers)obj;
					finalCSVString += "<p>Food Name:  " + tracker.getDescription() + ", ";
					finalCSVString += "Calories:  " + tracker.getValues().get(0).getValue() + ", ";
					finalCSVString += "Carbs:  " + tracker.getValues().get(1).getValue() + ", ";
					finalCSVString += "Meal Type: " + FoodTrackerFragment.MealGroup.values()[(int)tracker.getValues().get(0).getGroup()].toString() + ", ";
					finalCSVString += "Date:  " + sim.format(tracker.getDate()) + ", ";
					finalCSVString += "Time:  " + time.format(tracker.getDate()) + "</p>";
					FoodTrackerFragment.addToCSV(tracker);
				}
			}
		}
		return Html.fromHtml(finalCSVString);
	}

	public static int parseColor(String hex) {
		// Adds a missing leading '#', so ff0000 becomes #ff0000; empty or null input is passed on
		// unchanged.
		if (!TextUtils.isEmpty(hex) && hex.charAt(0) != '#') {
			hex = "#" + hex;
		}

		return Color.parseColor(hex);
	}
}
