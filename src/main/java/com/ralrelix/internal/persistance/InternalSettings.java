package com.ralrelix.internal.persistance;

/**
 * The SDK's own switches, read from a settings store.
 */
public class InternalSettings {
    private final SettingsStore settings;

    public InternalSettings(SettingsStore settings) {
        this.settings = settings;
    }

    public boolean isLoggingEnabled() {
        return this.settings.getBoolean("logging_enabled", false);
    }
}
