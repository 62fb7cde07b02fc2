/*
 * Gives the generic one-value tracker dialog in edit mode a factory, with all behavior inherited
 * from the base tracker dialog.
 */
package com.tallatra.rwj.npi.ui.input;

public class EditDialogFragment extends BaseTrackerDialogFragment {
	public static EditDialogFragment newInstance() {
		return new EditDialogFragment();
	}
}
