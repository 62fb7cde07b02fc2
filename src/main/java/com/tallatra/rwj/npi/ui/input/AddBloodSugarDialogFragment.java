/*
 * Defines a blood sugar dialog that works in create mode: it inherits every view and save step
 * from the edit dialog and only reports new data, so saving builds a fresh tracker entry.
 */
package com.tallatra.rwj.npi.ui.input;

public class AddBloodSugarDialogFragment extends EditBloodSugarDialogFragment {

	public static AddBloodSugarDialogFragment newInstance() {
		return new AddBloodSugarDialogFragment();
	}
	
	@Override
	protected boolean isNewData() {
		// True makes the inherited save path build and post a new tracker entry.
		return true;
	}
}
