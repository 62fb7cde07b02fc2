package com.lormeno.mobileapp.modules.settings.preference;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lormeno.mobileapp.utilities.debug.DebugLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * A support-library Fragment that shows platform preferences from XML, stored in the default
 * SharedPreferences. The platform's PreferenceManager inflates them (its constructor and
 * inflateFromResource are not in the SDK, so they are reached by reflection) and the screen binds
 * itself to a ListView.
 */
public class PreferenceFragment extends Fragment
{
    /** Same first request code as the platform PreferenceFragment */
    private static final int FIRST_REQUEST_CODE = 100;

    private PreferenceManager mPreferenceManager;
    private PreferenceScreen mPreferenceScreen;

    /**
     * Inflates the given XML and adds its preferences to the screen; call from onCreate or later.
     */
    public void addPreferencesFromResource(int preferencesResId)
    {
        try
        {
            if (mPreferenceManager == null)
            {
                Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
                constructor.setAccessible(true);
                mPreferenceManager = constructor.newInstance(getActivity(), FIRST_REQUEST_CODE);
            }

            Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
            inflate.setAccessible(true);
            mPreferenceScreen = (PreferenceScreen) inflate.invoke(mPreferenceManager, getActivity(), preferencesResId, mPreferenceScreen);
        }
        catch (Exception e)
        {
            DebugLog.ex(e);
        }
    }

    /**
     * @return the preference with this key, or null
     */
    public Preference findPreference(CharSequence key)
    {
        if (mPreferenceScreen == null)
        {
            return null;
        }
        return mPreferenceScreen.findPreference(key);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        ListView listView = new ListView(getActivity());
        if (mPreferenceScreen != null)
        {
            mPreferenceScreen.bind(listView);
        }
        return listView;
    }
}
