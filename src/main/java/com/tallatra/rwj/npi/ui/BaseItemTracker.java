/*
 * Tracker list fragment that shows no options menu, by clearing whatever menu it receives.
 */
package com.tallatra.rwj.npi.ui;

import android.view.Menu;
import android.view.MenuInflater;

public abstract class BaseItemTracker extends BaseListTrackerFragment {

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (menu != null) {
            menu.clear();
        }
    }
}
