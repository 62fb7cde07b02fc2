/*
 * Defines an exercise dialog that works in create mode: it keeps the edit dialog's spinner and
 * value field, but reports new data so saving creates an entry.
 */
package com.tallatra.rwj.npi.ui.input;

public class AddExerciseDialogFragment extends EditExerciseDialogFragment {

	public static AddExerciseDialogFragment newInstance() {
		return new AddExerciseDialogFragment();
	}
	
	@Override
	protected boolean isNewData() {
		// True sends the inherited save down the create branch with a NEW_DIALOG_DATA event.
		return true;
	}
}
