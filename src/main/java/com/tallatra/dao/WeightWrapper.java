package com.tallatra.dao;

import java.util.List;

/**
 * The weight tracker's readings by period: the entries of the last week, the weekly averages and
 * the monthly averages (newest first), with the figures shown beside the charts.
 */
public class WeightWrapper {

    public List<Trackers> dailyWeightTracker;
    public List<Trackers> weeklyWeightTracker;
    public List<Trackers> monthlyWeightTracker;

    public float yesterdayWeight;
    public float currentWeekAverage;
    public float currentMonthAverage;
    public float lastWeekWeight;

}
