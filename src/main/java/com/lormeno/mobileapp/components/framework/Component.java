/*
 * Declares what a REST page needs from each of its components: setting it up from a
 * ConfigRESTComponent, taking component bus events, switching between loading, empty and content
 * views, loading data, running click actions and giving back its values as ContentValues.
 */
package com.lormeno.mobileapp.components.framework;

import android.content.ContentValues;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lormeno.mobileapp.components.framework.events.ComponentEvent;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTActionTriggers;
import com.lormeno.mobileapp.config_json.page_config_json.ConfigRESTComponent;
import com.lormeno.mobileapp.ui.views.ComponentConstants;

/**
 * A part of a REST page (list, detail or input view). Every component is a support Fragment;
 * setArguments and getActivity are the Fragment's own.
 */
public interface Component
{
    void setConfiguration(ConfigRESTComponent config);

    /**
     * Takes the component bus events, each carrying its sender id, type and data.
     */
    void onEventMainThread(ComponentEvent event);

    void processDeleteAction();

    String getComponentId();

    void startLoading();

    void stopLoading();

    void showEmptyView();

    void showComponentView();

    void loadData();

    void performClickAction(ComponentConstants.ComponentType componentType, ConfigRESTActionTriggers actionTriggers);

    ContentValues getContentValues();

    ContentValues getArgumentContentValues();

    View getCanvas();

    Fragment getFragment();

    void reset();

    /**
     * A Fragment subclass fulfils this and getActivity with the methods it inherits, so
     * implementers add no code for them.
     */
    void setArguments(Bundle args);

    FragmentActivity getActivity();
}
