package com.lormeno.mobileapp.components.backstacklistener;

import com.lormeno.mobileapp.activities.SmartModuleActivity;

/**
 * What SmartBackStackListener runs on every back stack change; the action itself decides what
 * to do about the fragment it listens for.
 */
public interface ListenerAction {

    void action(SmartModuleActivity activity, String fragmentName);
}
