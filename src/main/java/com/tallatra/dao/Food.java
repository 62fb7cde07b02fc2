package com.tallatra.dao;

import com.tallatra.rwj.npi.ui.FoodTrackerFragment;

import java.util.Date;

/**
 * Custom class containing the essential information for a food item
 */
public class Food {
	/**
	 * Plain public-field holder with no persistence mapping of its own.
	 */
	public String name;
	public long carbs;
	public FoodTrackerFragment.MealGroup meal;
	public long calories;
	public Date date;

}
