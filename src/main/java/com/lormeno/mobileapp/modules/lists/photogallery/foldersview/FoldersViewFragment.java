/*
 * Shows a folder list for one mbo and parent folder, and wires its item clicks to the hosting
 * module. newInstance stores both ids in the argument bundle under "key_mboId" and "key_parentId",
 * and onAttach then looks up the fragment in R.id.module_layout and uses it as
 * mFoldersViewListener.
 */
package com.lormeno.mobileapp.modules.lists.photogallery.foldersview;

import android.content.Context;
import android.os.Bundle;

import com.lormeno.mobileapp.R;
import com.lormeno.mobileapp.modules.lists.FoldersListFragmentBase;
import com.lormeno.mobileapp.utilities.debug.DebugLog;

public class FoldersViewFragment extends FoldersListFragmentBase
{
    public FoldersViewFragment() {}

    public static FoldersViewFragment newInstance(String mboId, String parentId)
    {
        FoldersViewFragment fragment = new FoldersViewFragment();

        DebugLog.d("newInstance: mboId=" + mboId + ", parentId=" + parentId);
        Bundle args = new Bundle();
        args.putString("key_mboId", mboId);
        args.putString("key_parentId", parentId);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if(mSmartActivity != null) {
            try {
                // A failed cast is only logged, so the listener keeps whatever value it had
                // before.
                mFoldersViewListener = (OnFoldersViewClickListener)
                        mSmartActivity.getSupportFragmentManager().findFragmentById(R.id.module_layout);
            }
            catch(Exception e) {
                DebugLog.d(e);
            }
        }
    }

}
