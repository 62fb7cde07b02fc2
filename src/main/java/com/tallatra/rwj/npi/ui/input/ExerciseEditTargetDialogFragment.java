package com.tallatra.rwj.npi.ui.input;

import com.tallatra.rwj.npi.R;

/**
 * Exercise target dialog. Only the layout differs from EditTargetDialogFragment, so saving stores
 * a single daily target.
 */
public class ExerciseEditTargetDialogFragment extends EditTargetDialogFragment {

    public ExerciseEditTargetDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment ExerciseEditTargetDialogFragment.
     */
    public static ExerciseEditTargetDialogFragment newInstance() {
        return new ExerciseEditTargetDialogFragment();
    }

    @Override
    protected int getViewId() {
        return R.layout.exercise_target_fragment_dialog;
    }
}
