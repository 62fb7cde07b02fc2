package com.lormeno.mobileapp.modules;

import android.support.v4.app.Fragment;

import com.lormeno.mobileapp.config_json.application_config_json.ConfigJsonModuleData;

/**
 * The stages ModuleLoader reports while it loads a module, in the order they happen. An error
 * ends the load with the stage number that failed (14: permissions not granted).
 */
public interface OnModuleLoaderStateChange {

    void onModuleLoaderStart();

    void onModulePermissionsGranted();

    void onModuleConfigDataReady(ConfigJsonModuleData configJsonModuleData);

    void onModuleContentTableReady();

    void onModuleContentReady();

    void onModuleLoaderComplete(Fragment moduleLandingFragment);

    void onModuleLoaderError(int stage);
}
