package com.tallatra.rwj.npi.ui.input;

import com.tallatra.rwj.npi.R;

/**
 * Weight target dialog. Only the layout differs from EditTargetDialogFragment, which saves a
 * single daily target.
 */
public class WeightEditTargetDialogFragment extends EditTargetDialogFragment {

    public WeightEditTargetDialogFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment WeightEditTargetDialogFragment.
     */
    public static WeightEditTargetDialogFragment newInstance() {
        return new WeightEditTargetDialogFragment();
    }

    @Override
    protected int getViewId() {
        return R.layout.weight_target_fragment_dialog;
    }
}
