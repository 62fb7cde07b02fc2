/*
 * Defines a create-mode variant of the food dialog, with a factory and an override that reports
 * the dialog's data as new.
 */
package com.tallatra.rwj.npi.ui.input;

public class AddFoodDialogFragment extends EditFoodDialogFragment {

	public static AddFoodDialogFragment newInstance() {
		return new AddFoodDialogFragment();
	}

	@Override
	protected boolean isNewData() {
		// Overrides the inherited flag so this dialog reports its data as new.
		return true;
	}
}
