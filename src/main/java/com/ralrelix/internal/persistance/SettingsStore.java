/*
 * Wraps one named private SharedPreferences file and fans its change callbacks out to per-key
 * listener lists. The constructor registers a single change listener. addListener fills a map from
 * keys to listeners. On each change, the listeners for that key are copied under the map's lock
 * and then called outside it, with the value read through getAll. Reads go straight to the
 * preferences.
 */
package com.ralrelix.internal.persistance;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings kept in the shared preferences of the given name. Listeners added for a key hear every
 * change of that key, with the new value (null once it is removed).
 */
public class SettingsStore {

    public interface SettingListener {
        void onSettingChanged(String settingKey, Object newOrDefaultValue);
    }

    private final SharedPreferences preferences;
    private final Map<String, List<SettingListener>> listeners = new HashMap<String, List<SettingListener>>();

    // kept in a field: the preferences hold their change listeners only weakly
    private final SharedPreferences.OnSharedPreferenceChangeListener changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            List<SettingListener> keyListeners;
            // Copying under the lock lets addListener run on other threads while callbacks run,
            // without a ConcurrentModificationException or holding the lock during callbacks.
            synchronized (listeners) {
                List<SettingListener> l = listeners.get(key);
                if (l == null) {
                    return;
                }
                keyListeners = new ArrayList<SettingListener>(l);
            }
            // getAll returns a value of whatever type was stored, so no typed getter has to be
            // chosen here.
            Object value = sharedPreferences.getAll().get(key);
            for (SettingListener listener : keyListeners) {
                listener.onSettingChanged(key, value);
            }
        }
    };

    public SettingsStore(Context context, String name) {
        this.preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        // Registered once in the constructor, so a listener added later hears only changes made
        // after it is added.
        this.preferences.registerOnSharedPreferenceChangeListener(this.changeListener);
    }

    public void addListener(SettingListener listener, String settingKey) {
        synchronized (this.listeners) {
            List<SettingListener> l = this.listeners.get(settingKey);
            if (l == null) {
                l = new ArrayList<SettingListener>();
                this.listeners.put(settingKey, l);
            }
            // Adding the same listener twice makes it run twice per change; nothing in this class
            // removes listeners.
            l.add(listener);
        }
    }

    public boolean getBoolean(String settingKey, boolean defaultValue) {
        return this.preferences.getBoolean(settingKey, defaultValue);
    }
}
