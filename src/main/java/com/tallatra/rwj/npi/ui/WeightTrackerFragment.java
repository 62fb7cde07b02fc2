package com.tallatra.rwj.npi.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.jjoe64.graphview.GridLabelRenderer;
import com.jjoe64.graphview.helper.DateAsXAxisLabelFormatter;
import com.jjoe64.graphview.series.DataPoint;
import com.tallatra.android.library.ui.BasePluginFragment;
import com.tallatra.dao.DailyTargets;
import com.tallatra.dao.DaoUtilities;
import com.tallatra.dao.TrackerTypes;
import com.tallatra.dao.Trackers;
import com.tallatra.dao.WeightWrapper;
import com.tallatra.rwj.npi.R;
import com.tallatra.rwj.npi.events.Action;
import com.tallatra.rwj.npi.events.EventType;
import com.tallatra.rwj.npi.ui.graph.WeightDataPoint;
import com.tallatra.rwj.npi.ui.graph.WeightGraphView;
import com.tallatra.rwj.npi.ui.graph.WeightLineGraph;
import com.tallatra.rwj.npi.ui.input.EditWeightDialogFragment;
import com.tallatra.rwj.npi.ui.input.WeightEditTargetDialogFragment;
import com.tallatra.rwj.npi.ui.weight.WeightChangeDialogFragment;
import com.tallatra.rwj.npi.utilities.DateUtilities;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * A screen that controls accessing the weight tracker input and output data.
 */
public class WeightTrackerFragment extends BaseTrackerFragment
{
	View mMainView;
	View mYesterdayWeightView;

	Button mDailyButton;
	Button mWeeklyButton;
	Button mMonthlyButton;
	TextView mYesterdayTextView;
	View mSeparatorView;
	View mAverageTextView;
	TextView mAverageValueTextView;
	View mAveragesView;

	WeightGraphView mGraph;
	WeightGraphView mDailyGraph;
	WeightGraphView mWeeklyGraph;
	WeightGraphView mMonthlyGraph;

	boolean bLoaded;

	int mCurrentActive;
	float mYesterdayWeight;
	float mCurrentWeekAverage;
	float mCurrentMonthAverage;

	static final double MULTIPLIER = 10.0;
	static final int Y_VALUE_PADDING = 20;
	static final String SHOW_WEIGHT_KEY = "show_weight";

	List<Trackers> dailyTrackers;
	List<Trackers> weeklyTrackers;
	List<Trackers> monthlyTrackers;
	SharedPreferences mPreferences;

	public static WeightTrackerFragment newInstance(int trackerId, JSONObject jsonObject)
	{
		WeightTrackerFragment fragment = new WeightTrackerFragment();
		fragment.setArguments(getBundle(trackerId, jsonObject));
		return fragment;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		mTrackerName = getString(R.string.weight_tracker_name);
		mDescriptionLabel = getString(R.string.weight_description_label);
		mValueLabel = getString(R.string.weight_tracker_value_type);
		mValueTypeLabel = getString(R.string.weight_value_type);
		mHeaderBackgroundResourceId = weightHeaderColor;
		mEmptyIconResourceId = R.drawable.ic_weight_transparent;
		mAddButtonText = getString(R.string.weight_btn_add_string);
		bLoadByDate = true;
		// 12 = delete by month
		mDeleteDateType = 12;

		super.onCreate(savedInstanceState);

		mTargetLabelText = getString(R.string.weight_target_label);

		// This private file keeps the time the last weight alert was shown.
		mPreferences = getActivity().getSharedPreferences("weight_tracker", Context.MODE_PRIVATE);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Clearing the menu leaves this screen with no options items.
		if(menu != null)
		{
			menu.clear();
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected int getViewId()
	{
		return R.layout.weight_tracker_layout;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	protected void setupViews(final View view)
	{
		super.setupViews(view);

		TextView dateTextView = (TextView) view.findViewById(R.id.mainCurrentDateTextView);
		dateTextView.setBackgroundColor(dateColor);
		dateTextView.setText(DateUtilities.getDateString(new Date()));

		mDailyButton = (Button) view.findViewById(R.id.dailyButton);
		mDailyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Clicking the chart that is already shown does nothing, so it is not rebuilt.
				if(!mDailyButton.isSelected())
				{
					showDailyChart();
				}
			}
		});

		mWeeklyButton = (Button) view.findViewById(R.id.weeklyButton);
		mWeeklyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!mWeeklyButton.isSelected())
				{
					showWeeklyChart();
				}
			}
		});

		mMonthlyButton = (Button) view.findViewById(R.id.monthlyButton);
		mMonthlyButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				if(!mMonthlyButton.isSelected())
				{
					showMonthlyChart();
				}
			}
		});

		mDailyGraph = (WeightGraphView) view.findViewById(R.id.dailyGraph);
		mWeeklyGraph = (WeightGraphView) view.findViewById(R.id.weeklyGraph);
		mMonthlyGraph = (WeightGraphView) view.findViewById(R.id.monthlyGraph);

		mEmptyView = view.findViewById(R.id.emptyView);
		mMainView = view.findViewById(R.id.mainView);
		mYesterdayTextView = (TextView) view.findViewById(R.id.yesterdayWeightTextView);
		mSeparatorView = view.findViewById(R.id.view_separator);
		mAverageTextView = view.findViewById(R.id.averageTextView);
		mAverageValueTextView = (TextView) view.findViewById(R.id.averageValueTextView);
		mAveragesView = view.findViewById(R.id.averagesView);

		// Both values show a formatted zero until data is bound.
		mYesterdayTextView.setText(DaoUtilities.getFormattedValue(0f));
		mAverageValueTextView.setText(DaoUtilities.getFormattedValue(0f));
	}

	/**
	 * Toggle between the empty view and the main view; the daily chart is shown the first time data is available.
	 *
	 * @param visible - flag indicating whether the empty view should be visible or not.
	 */
	@Override
	protected void setEmptyViewVisible(boolean visible)
	{
		// bLoaded makes this happen only once, so later reloads keep whichever chart the user
		// picked.
		if(!visible && !bLoaded)
		{
			showDailyChart();
			bLoaded = true;
		}

		if(mEmptyView != null)
		{
			if(visible)
			{
				mEmptyView.setVisibility(View.VISIBLE);
				mMainView.setVisibility(View.GONE);
			}
			else
			{
				mEmptyView.setVisibility(View.GONE);
				mMainView.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Initialize the series data.
	 *
	 * @param diff - difference in days, weeks, or months.
	 * @param direction - the grouping of the data (7 = daily, 9 = weekly, 12 = monthly).
	 * @return - List<DataPoint> - a list of the initial series data.
	 */
	protected List<DataPoint> initSeries(int diff, int direction)
	{
		int calendarField = Calendar.DAY_OF_MONTH;
		int numItems = 0;

		switch(direction)
		{
			case 7:
				numItems = 7;
				// Calendar.add on DAY_OF_YEAR carries into the year, so stepping back from January
				// 1 reaches December 31 of the year before.
				calendarField = Calendar.DAY_OF_YEAR;
				break;

			case 9:
				numItems = 9;
				calendarField = Calendar.WEEK_OF_YEAR;
				break;

			case 12:
				numItems = 12;
				calendarField = Calendar.MONTH;
				break;
		}

		List<DataPoint> series = new ArrayList<DataPoint>();
		Calendar calendar = DateUtilities.getCurrentCalendar();

		// With diff of -1 the points step backwards from now: 7 days, 9 weeks or 12 months, newest
		// first. An unknown direction leaves numItems at 0 and returns an empty list.
		for(int i = 0; i < numItems; i++)
		{
			// Weekly points are moved to the date getDateEnd returns for that week before they are
			// recorded.
			if(direction == 9)
			{
				calendar.setTime(DateUtilities.getDateEnd(calendar, direction, null));
			}

			Date date = calendar.getTime();
			WeightDataPoint dataPoint = new WeightDataPoint(date, 0d);
			// A clone is stored because the same calendar keeps moving with each add below.
			dataPoint.setCalendar((Calendar) calendar.clone());
			series.add(dataPoint);
			calendar.add(calendarField, diff);
		}

		return series;
	}

	/**
	 * Configure the series.
	 *
	 * @param series - the {@link WeightLineGraph} object.
	 */
	private void setupSeries(WeightLineGraph<DataPoint> series)
	{
		series.setDrawDataPoints(true);
		series.setDataPointsRadius(getResources().getDimensionPixelSize(R.dimen.weight_chart_circle_size));
		series.setThickness(getResources().getDimensionPixelSize(R.dimen.weight_chart_line_thickness));
		series.setColor(Color.RED);

		mGraph.addSeries(series);

		// Manual bounds make the graph use the minimum and maximum Y set in setupViewport instead
		// of fitting the data.
		mGraph.getViewport().setXAxisBoundsManual(true);
		mGraph.getViewport().setMinX(series.getLowestValueX());
		mGraph.getViewport().setMaxX(series.getHighestValueX());
		mGraph.getViewport().setYAxisBoundsManual(true);

	}

	/**
	 * Update the viewport.
	 *
	 * @param series - the {@link WeightLineGraph} object.
	 */
	private void setupViewport(WeightLineGraph<DataPoint> series)
	{
		// The Y range is kept in steps of 10 and is at least 40 tall. Example: values from 142 to
		// 183 give a top of ceil(18.3) * 10 = 190 and a first bottom of 150. Since 142 is below
		// that, the bottom becomes round(14.2) * 10 - 20 = 120. When the highest value is under
		// 100, the top is fixed at 100.
		int negativeValues = 0;
		double highestY;
		double lowestY;
		double offset = 40;

		// The 20 of padding below the lowest point is only added when that point is 20 or more, so
		// a series that holds 0 gets a bottom of 0 rather than -20.
		if(series.getLowestValueY() >= Y_VALUE_PADDING)
		{
			negativeValues = Y_VALUE_PADDING;
		}

		highestY = series.getHighestValueY() >= 100 ? series.getHighestValueY() : 100;
		highestY = (Math.ceil(highestY / MULTIPLIER) * MULTIPLIER);
		// MULTIPLIER * (offset / MULTIPLIER) is just offset, so the default bottom sits 40 below
		// the top.
		lowestY = highestY - (MULTIPLIER * (offset/MULTIPLIER));

		if(series.getLowestValueY() < lowestY )
		{
			lowestY = (Math.round(series.getLowestValueY()/MULTIPLIER) * MULTIPLIER) - negativeValues;
		}

		mGraph.getViewport().setMinY(lowestY);
		mGraph.getViewport().setMaxY(highestY);
		// There is one horizontal label per point: 7, 9 or 12.
		mGraph.getGridLabelRenderer().setNumHorizontalLabels(series.getSize());
	}

	/**
	 * Toggle the active view.
	 *
	 * @param active - constant indicating which chart should be in view (9 = weekly, 12 = monthly, otherwise daily).
	 */
	protected void setActive(int active)
	{
		// mCurrentActive is remembered so that bindTrackerValueData redraws the same period.
		// mGraph is picked below, so the show chart methods must call this before they set a label
		// formatter or add a series.
		mCurrentActive = active;

		// The default branch sits between the cases but still only catches values other than 9 and
		// 12, so 7 or any unknown value selects the daily chart.
		switch(active)
		{
			case 9:
				mDailyButton.setSelected(false);
				mDailyButton.setTextColor(getResources().getColor(R.color.black));

				mWeeklyButton.setSelected(true);
				mWeeklyButton.setTextColor(getResources().getColor(R.color.weight_button_text_color));

				mMonthlyButton.setSelected(false);
				mMonthlyButton.setTextColor(getResources().getColor(R.color.black));

				mGraph = mWeeklyGraph;

				mGraph.setVisibility(View.VISIBLE);
				mMonthlyGraph.setVisibility(View.GONE);
				mDailyGraph.setVisibility(View.GONE);
				mSeparatorView.setVisibility(View.VISIBLE);
				mAveragesView.setVisibility(View.VISIBLE);

				mAverageValueTextView.setText(DaoUtilities.getFormattedValue(mCurrentWeekAverage));
				break;

			default:

				mDailyButton.setSelected(true);
				mDailyButton.setTextColor(getResources().getColor(R.color.weight_button_text_color));

				mWeeklyButton.setSelected(false);
				mWeeklyButton.setTextColor(getResources().getColor(R.color.black));

				mMonthlyButton.setSelected(false);
				mMonthlyButton.setTextColor(getResources().getColor(R.color.black));

				mGraph = mDailyGraph;

				mGraph.setVisibility(View.VISIBLE);
				mWeeklyGraph.setVisibility(View.GONE);
				mMonthlyGraph.setVisibility(View.GONE);

				mSeparatorView.setVisibility(View.GONE);
				mAveragesView.setVisibility(View.GONE);
				break;

			case 12:
				mDailyButton.setSelected(false);
				mDailyButton.setTextColor(getResources().getColor(R.color.black));

				mWeeklyButton.setSelected(false);
				mWeeklyButton.setTextColor(getResources().getColor(R.color.black));

				mMonthlyButton.setSelected(true);
				mMonthlyButton.setTextColor(getResources().getColor(R.color.weight_button_text_color));

				mGraph = mMonthlyGraph;

				mGraph.setVisibility(View.VISIBLE);
				mWeeklyGraph.setVisibility(View.GONE);
				mDailyGraph.setVisibility(View.GONE);
				mSeparatorView.setVisibility(View.VISIBLE);
				mAveragesView.setVisibility(View.VISIBLE);

				mAverageValueTextView.setText(DaoUtilities.getFormattedValue(mCurrentMonthAverage));
				break;
		}

		mGraph.getGridLabelRenderer().setGridStyle(GridLabelRenderer.GridStyle.HORIZONTAL);
		mGraph.getGridLabelRenderer().setGridColor(Color.GRAY);
		mGraph.getGridLabelRenderer().setLabelsSpace(20);

		mGraph.getGridLabelRenderer().setTextSize(getResources().getDimensionPixelSize(R.dimen.weight_chart_text_size));

		mGraph.getGridLabelRenderer().setHorizontalLabelsColor(Color.GRAY);
		mGraph.getGridLabelRenderer().setVerticalLabelsColor(Color.RED);
		mGraph.getGridLabelRenderer().setHighlightZeroLines(true);

		// This clears the previous series so the one added next by setupSeries is the only line
		// drawn; setActive must therefore run before setupSeries.
		mGraph.removeAllSeries();
		mGraph.invalidate();
	}

	/**
	 * Streamlines creation of the Daily chart.
	 */
	private void showDailyChart()
	{
		int num = -1;

		setActive(7);

		// This gives labels such as 3/14. The formatter is set after setActive because that is
		// where mGraph is chosen.
		SimpleDateFormat sdf = new SimpleDateFormat("M/d", Locale.US);
		mGraph.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(getActivity(), sdf));

		// A diff of -1 builds the days going back from today.
		List<DataPoint> dailySeries = initSeries(num, 7);
		DateUtilities.updateData(dailySeries, dailyTrackers, 7);
		WeightLineGraph<DataPoint> series = new WeightLineGraph<DataPoint>(DateUtilities.convertToDataPointsArray(dailySeries));
		setupSeries(series);
		setupViewport(series);
	}

	/**
	 * Streamlines creation of the Weekly chart.
	 */
	private void showWeeklyChart()
	{
		int num = -1;

		setActive(9);

		SimpleDateFormat sdf = new SimpleDateFormat("M/d", Locale.US);
		mGraph.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(getActivity(), sdf));

		List<DataPoint> weeklySeries = initSeries(num, 9);
		DateUtilities.updateData(weeklySeries, weeklyTrackers, 9);
		WeightLineGraph<DataPoint> series = new WeightLineGraph<DataPoint>(DateUtilities.convertToDataPointsArray(weeklySeries));
		setupSeries(series);
		setupViewport(series);
	}

	/**
	 * Streamlines creation of the Monthly chart.
	 */
	private void showMonthlyChart()
	{
		int num = -1;

		setActive(12);

		// Locale.US fixes the labels to English month abbreviations such as Mar, whatever the
		// device language.
		SimpleDateFormat sdf = new SimpleDateFormat("MMM", Locale.US);
		mGraph.getGridLabelRenderer().setLabelFormatter(new DateAsXAxisLabelFormatter(getActivity(), sdf));


		List<DataPoint> monthlySeries = initSeries(num, 12);
		DateUtilities.updateData(monthlySeries, monthlyTrackers, 12);
		WeightLineGraph<DataPoint> series = new WeightLineGraph<DataPoint>(DateUtilities.convertToDataPointsArray(monthlySeries));
		setupSeries(series);
		setupViewport(series);
	}

	/**
	 * Bind the daily total data to the target text edit.
	 *
	 * @param dailyTotal - the Object based daily total.
	 */
	@Override
	protected void bindDailyTotalData(Object dailyTotal)
	{
		// Anything other than a Float leaves the text unchanged.
		if(dailyTotal instanceof Float)
		{
			mDailyTotalTextView.setText(DaoUtilities.getFormattedFloatValue((Float) dailyTotal));
		}
	}

	/**
	 * Bind the tracker type object to the UI.
	 */
	@Override
	protected void updateTrackerType()
	{
		if(mTrackerType != null)
		{
			List<DailyTargets> dailyTargets = mTrackerType.getTargetValues();
			float target = 0;

			// Only the last target's value is kept; an empty list shows 0.
			for(DailyTargets dt : dailyTargets)
			{
				target = dt.getValue();
			}

			mDailyTargetTextView.setText(DaoUtilities.getFormattedFloatValue(target));
		}
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void addData()
	{
		EditWeightDialogFragment weightEditDialogFragment = EditWeightDialogFragment.newInstance();
		weightEditDialogFragment.show(getFragmentManager(), mTrackerName);
		weightEditDialogFragment.onEventMainThread(getDialogEvent(null));
	}

	/**
	 * Show the {@link WeightEditTargetDialogFragment} to edit the target data.
	 *
	 * @param postObjectList - the target data passed to the dialog.
	 */
	@Override
	protected void editTargetData(final Object postObjectList)
	{
		WeightEditTargetDialogFragment dialogFragment = WeightEditTargetDialogFragment.newInstance();
		dialogFragment.show(getFragmentManager(), mTrackerName);

		dialogFragment.onEventMainThread(getDialogEvent(postObjectList));
	}

	/**
	 * Update the data; tracker types are handled by the parent, any other non null object is posted
	 * to the bus as a tracker upsert.
	 *
	 * @param object - the object to update.
	 */
	@Override
	protected <T> void updateData(final T object)
	{
		if(object instanceof TrackerTypes)
		{
			super.updateData(object);
		}
		else
		{
			if(object != null)
			{
				postToBus(createDataServiceEvent(EventType.TRACKER, Action.UPSERT, object, false));
			}
		}
	}

	/**
	 * Show a the go to the doctor or hospital dialog.
	 *
	 * @param value1 - the current days weight.
	 * @param value2 - the yesterday, or one week ago, weight.
	 */
	private void showGoToHospitalMessage(final float value1, final float value2)
	{
		// SHOW_WEIGHT_KEY is shared with showCallDoctorMessage, so at most one weight dialog of
		// either kind is shown per day. 0 is read when no alert time has been stored yet.
		long lastSaved = mPreferences.getLong(SHOW_WEIGHT_KEY, 0L);

		if(!DateUtilities.isToday(lastSaved))
		{
			WeightChangeDialogFragment.newInstance(value1, value2, true).show(getFragmentManager(), mTrackerName);

			//Update the preferences so we don't bother the user again.
			SharedPreferences.Editor weightEditor = mPreferences.edit();
			weightEditor.putLong(SHOW_WEIGHT_KEY, DateUtilities.getCurrentCalendar().getTimeInMillis());
			weightEditor.apply();
		}
	}

	/**
	 * Show a the call the doctor or hospital dialog.
	 *
	 * @param value1 - the current days weight.
	 * @param value2 - the yesterday, or one week ago, weight.
	 */
	private void showCallDoctorMessage(final float value1, final float value2)
	{
		// This uses the same once-a-day gate and key as showGoToHospitalMessage. The time is
		// written only when the dialog is actually shown.
		long lastSaved = mPreferences.getLong(SHOW_WEIGHT_KEY, 0L);
		SharedPreferences.Editor weightEditor = mPreferences.edit();

		if(!DateUtilities.isToday(lastSaved))
		{
			WeightChangeDialogFragment.newInstance(value1, value2, false).show(getFragmentManager(), mTrackerName);

			//Update the preferences so we don't bother the user again.
			weightEditor.putLong(SHOW_WEIGHT_KEY, DateUtilities.getCurrentCalendar().getTimeInMillis());
			weightEditor.apply();
		}
	}

	/**
	 * Check the this days weight against yesterdays and a week ago and if necessary tell the
	 * user to see the doctor or go to the hospital...
	 *
	 * @param currentDayWeight - the current day weight.
	 * @param yesterdayWeight  - the weight from yesterday.
	 * @param weeklyWeight     - a week ago.
	 */
	private void checkWeight(final float currentDayWeight, final float yesterdayWeight, final float weeklyWeight)
	{
		// checkDailyWeight returns true whenever a threshold is crossed, even when the once-a-day
		// gate kept the dialog from showing, so in that case the weekly check is skipped as well.
		boolean didShow = checkDailyWeight(currentDayWeight, yesterdayWeight);

		if(!didShow)
		{
			checkWeeklyWeight(currentDayWeight, weeklyWeight);
		}
	}

	/**
	 * Check the weight between yesterday and today.
	 * <p/>
	 * If the gain is 5 (or more) pounds or kilograms you should go to the hospital, or call the doctor
	 * if the gain is 2 or more but less than 5.
	 *
	 * @param currentDayWeight - todays weight.
	 * @param yesterdayWeight  - the weight from yesterday
	 * @return boolean - true if a dialog was requested, false other wise.
	 */
	protected boolean checkDailyWeight(final float currentDayWeight, final float yesterdayWeight)
	{
		// A weight of 0 or below is taken as no reading, so no alert is raised. Example: 182.5
		// today against 180 yesterday is a gain of 2.5 and asks the user to call the doctor; 185
		// against 180 asks them to go to the hospital. Values are compared as stored, with no unit
		// conversion.
		if(currentDayWeight <= 0 || yesterdayWeight <= 0)
		{
			return false;
		}

		float diff = currentDayWeight - yesterdayWeight;

		if(diff >= 5.0f)
		{
			showGoToHospitalMessage(currentDayWeight, yesterdayWeight);
		}
		else if(diff >= 2.0f)
		{
			showCallDoctorMessage(currentDayWeight, yesterdayWeight);
		}
		else
		{
			return false;
		}
		return true;
	}

	/**
	 * Check the weight between One week ago and today.
	 * <p/>
	 * If the gain is 5 (or more) pounds, or kilograms then tell the user to go to the hospital.
	 *
	 * @param currentDayWeight - todays weight.
	 * @param weeklyWeight     - the weight from one week ago.
	 * @return boolean - true if a dialog was requested, false other wise.
	 */
	protected boolean checkWeeklyWeight(final float currentDayWeight, final float weeklyWeight)
	{
		if(currentDayWeight <= 0 || weeklyWeight <= 0)
		{
			return false;
		}

		float diff = currentDayWeight - weeklyWeight;

		// Only a gain of 5 or more counts here; a weekly gain between 2 and 5 shows nothing.
		if(diff >= 5.0f)
		{
			showGoToHospitalMessage(currentDayWeight, weeklyWeight);
		}
		else
		{
			return false;
		}

		return true;
	}

	/**
	 * bind the value data from the DB into the UI.
	 *
	 * @param valueData - the value data that will be used to populate the main data list.
	 */
	@Override
	protected void bindTrackerValueData(Object valueData)
	{
		if(valueData instanceof WeightWrapper)
		{
			WeightWrapper wrapper = (WeightWrapper) valueData;

			// Data counts as present if any of the three lists has entries; otherwise the empty
			// view is shown.
			if((wrapper.dailyWeightTracker != null && wrapper.dailyWeightTracker.size() > 0) || (wrapper.weeklyWeightTracker != null && wrapper.weeklyWeightTracker.size() > 0)
					|| (wrapper.monthlyWeightTracker != null && wrapper.monthlyWeightTracker.size() > 0))
			{
				dailyTrackers = wrapper.dailyWeightTracker;
				weeklyTrackers = wrapper.weeklyWeightTracker;
				monthlyTrackers = wrapper.monthlyWeightTracker;
				mYesterdayWeight = wrapper.yesterdayWeight;
				mCurrentWeekAverage = wrapper.currentWeekAverage;
				mCurrentMonthAverage = wrapper.currentMonthAverage;
				mYesterdayTextView.setText(DaoUtilities.getFormattedValue(mYesterdayWeight));

				float lastWeekWeight = wrapper.lastWeekWeight;
				// The period that is already active is redrawn, so a reload does not jump back to
				// the daily chart.
				switch(mCurrentActive)
				{
					default:
						showDailyChart();
						break;

					case 9:
						showWeeklyChart();
						break;

					case 12:
						showMonthlyChart();
						break;
				}

				//If the weight alerts are empty or on, check the daily tracker to see if it is from today and if it is
				//then check the day's weight against yesterday's and last week's weight.
				if(TextUtils.isEmpty(BaseFragment.weightAlerts))
				{
					// An empty setting behaves like "on", and only "off" skips the checks. Only
					// the first daily entry is checked, and only when its date is today.
					if(dailyTrackers != null && dailyTrackers.size() > 0)
					{
						Trackers trackers = dailyTrackers.get(0);
						boolean isToday = DateUtilities.isToday(trackers.getDate().getTime());
						if(isToday)
						{
							float valueFromTracker = DaoUtilities.getValueFromTracker(trackers);
							checkWeight(valueFromTracker, mYesterdayWeight, lastWeekWeight);

						}
					}
				}
				else if(BaseFragment.weightAlerts.equalsIgnoreCase("on"))
				{
					if(dailyTrackers != null && dailyTrackers.size() > 0)
					{
						Trackers trackers = dailyTrackers.get(0);
						boolean isToday = DateUtilities.isToday(trackers.getDate().getTime());
						if(isToday)
						{
							float valueFromTracker = DaoUtilities.getValueFromTracker(trackers);
							checkWeight(valueFromTracker, mYesterdayWeight, lastWeekWeight);
						}
					}

				}

				setEmptyViewVisible(false);

			}
			else
			{
				setEmptyViewVisible(true);
			}
		}
		else
		{
			setEmptyViewVisible(true);
		}

		//LAST THING TO DO.
		super.bindTrackerValueData(valueData);
	}

	/**
	 * Read the plugin json object that is passed in.
	 */
	@Override
	protected void readJson()
	{
		super.readJson();

		// Any value other than on or off, in any case, is stored as empty, which
		// bindTrackerValueData treats the same as on.
		String weightAlerts = BasePluginFragment.sJsonObject.optString("weightAlerts", "");

		if(!TextUtils.isEmpty(weightAlerts))
		{
			if(weightAlerts.equalsIgnoreCase("on") || weightAlerts.equalsIgnoreCase("off"))
			{
				BaseFragment.weightAlerts = weightAlerts;
			}
			else
			{
				BaseFragment.weightAlerts = "";
			}
		}
		else
		{
			BaseFragment.weightAlerts = "";
		}
	}
}
