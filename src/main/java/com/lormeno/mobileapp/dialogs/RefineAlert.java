/*
 * Extends the search dialog with a match-all or match-any choice for refining a module's results.
 * The constructor finds the match radios and restores them from the activity's current refine
 * setting. On OK the selected keywords and the match mode are stored on the activity before the
 * listener is told. The match area is shown or hidden together with the keyword views.
 */
package com.lormeno.mobileapp.dialogs;

import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.activities.SmartModuleActivity;
import com.lormeno.mobileapp.components.KeywordProperty;
import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;

// this class extends the Search Alert functionality for the refine property search
public class RefineAlert extends SearchAlert
{
    private RelativeLayout mMatchArea = null;
    private RadioButton mMatchAllRadio = null;
    private RadioButton mMatchAnyRadio = null;

    public RefineAlert(SmartModuleActivity activity, SearchAlert.SearchRefineDialogListener searchRefineDialogListener, ConfigJsonModuleData curJsonModuleData)
    {
        super(activity, searchRefineDialogListener, curJsonModuleData, R.layout.dialog_serch_refine_layout, R.string.Refine, R.drawable.ic_filter);

        mMatchArea = (RelativeLayout) mAlertDlgView.findViewById(R.id.SearchRefineDlg_Match_AreaId);
        mMatchAllRadio = (RadioButton) mAlertDlgView.findViewById(R.id.SearchRefineDlg_Match_All_RadioId);
        mMatchAnyRadio = (RadioButton) mAlertDlgView.findViewById(R.id.SearchRefineDlg_Match_Any_RadioId);

        restorePrevRadioButtons();
    }

    @Override
    protected void onClickOK(KeywordProperty[] selKeywords)
    {
        RadioGroup matchGroup = (RadioGroup)mAlertDlgView.findViewById(R.id.SearchRefineDlg_Match_RadioGrpId);
        int matchId = matchGroup.getCheckedRadioButtonId();
        // Any checked id other than match-all, including nothing checked, means match any.
        boolean bMatchAll = (matchId == R.id.SearchRefineDlg_Match_All_RadioId) ? true : false;

        mSmartActivity.setCurModuleRefineKeywords(selKeywords, bMatchAll); // sets the keywords that we want to filter the query on

        // The listener is notified only after the activity holds the new keywords and mode, so its
        // handler can read them.
        mSearchRefineListener.handleOKClick();
    }

    /**
     * Checks exactly one of the two radios from the stored flag. It is skipped when the match-all
     * radio is absent from the layout.
     */
    protected void restorePrevRadioButtons()
    {
        boolean bMatchAll = mSmartActivity.isCurModuleRefineMatchAll();
        if(mMatchAllRadio != null)
        {
            mMatchAllRadio.setChecked(bMatchAll);
            mMatchAnyRadio.setChecked(!bMatchAll);
        }
    }

    @Override
    protected void setKeywordsFoundViews(boolean bShow)
    {
        super.setKeywordsFoundViews(bShow);

        int visibility = View.GONE;
        if(bShow)
            visibility = View.VISIBLE;

        // Follows the same visibility as the keyword views handled by the superclass call above.
        mMatchArea.setVisibility(visibility);
    }
}
