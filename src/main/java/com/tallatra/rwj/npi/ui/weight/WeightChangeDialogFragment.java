/*
 * Shows a dialog that compares a previous weight with a current weight and adds a warning message.
 * Callers build it through newInstance, which stores both weights and the emergency flag in the
 * fragment arguments. onCreate copies them into fields, and onCreateView reads those fields to
 * fill the inflated layout, so the arguments must be set before onCreate runs.
 */
package com.tallatra.rwj.npi.ui.weight;

import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tallatra.rwj.npi.R;

public class WeightChangeDialogFragment extends DialogFragment {

	/**
	 * Argument keys that newInstance writes and onCreate reads back, so both sides must use the
	 * same key.
	 */
	protected static final String CURRENT_WEIGHT = "current_weight";
	protected static final String LAST_WEIGHT = "last_weight";
	protected static final String GO_TO_ER = "go_to_er";

	protected float mCurrentWeight;
	protected float mLastWeight;
	protected boolean bGoToEr;

	public static WeightChangeDialogFragment newInstance(float currentWeight, float lastWeight, boolean goToEr) {
		WeightChangeDialogFragment weightChangeDialogFragment = new WeightChangeDialogFragment();

		Bundle args = new Bundle();
		args.putFloat(CURRENT_WEIGHT, currentWeight);
		args.putFloat(LAST_WEIGHT, lastWeight);
		args.putBoolean(GO_TO_ER, goToEr);
		weightChangeDialogFragment.setArguments(args);

		return weightChangeDialogFragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fragment created without newInstance has no arguments, so the fields keep their
		// defaults of 0 and false.
		Bundle args = this.getArguments();
		if (args != null) {
			mCurrentWeight = args.getFloat(CURRENT_WEIGHT, 0);
			mLastWeight = args.getFloat(LAST_WEIGHT, 0);
			bGoToEr = args.getBoolean(GO_TO_ER, false);
		}

		setStyle(DialogFragment.STYLE_NO_TITLE, 0);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View root = inflater.inflate(R.layout.weight_change_fragment_dialog, container, false);

		TextView lastWeightTextView = (TextView) root.findViewById(R.id.lastWeightTextView);
		// The float's default text form is used, so 180.5 shows as 180.5 followed by a space and
		// the unit string.
		lastWeightTextView.setText(mLastWeight + " " + getString(R.string.weight_value_type));

		TextView currentWeightTextView = (TextView) root.findViewById(R.id.currentWeightTextView);
		currentWeightTextView.setText(mCurrentWeight + " " + getString(R.string.weight_value_type));

		int warningTextResourceId;
		// The go-to-ER flag picks the emergency alert text; otherwise the plain weight gain alert
		// is shown.
		if (bGoToEr) {
			warningTextResourceId = R.string.weight_gain_emergency_alert_message;
		} else {
			warningTextResourceId = R.string.weight_gain_alert_message;
		}
		TextView warningTextView = (TextView) root.findViewById(R.id.warningTextView);
		warningTextView.setText(getString(warningTextResourceId));

		return root;
	}

}
