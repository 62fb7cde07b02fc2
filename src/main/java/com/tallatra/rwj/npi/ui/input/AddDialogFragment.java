/*
 * Defines the generic tracker dialog in create mode, reusing the edit dialog unchanged except for
 * reporting that its data is new.
 */
package com.tallatra.rwj.npi.ui.input;

public class AddDialogFragment extends EditDialogFragment {
	public static AddDialogFragment newInstance() {
		return new AddDialogFragment();
	}

	@Override
	protected boolean isNewData() {
		// True switches the inherited doSave to posting a new tracker wrapper.
		return true;
	}
}
