package com.lormeno.mobileapp;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts started and resumed activities to tell whether the app is visible and which activity
 * started or resumed last.
 */
public class AppLifecycleManager implements Application.ActivityLifecycleCallbacks {

    private int activitiesStarted = 0;
    private int activitiesResumed = 0;

    private static AppLifecycleManager instance = null;
    private static Activity activeActivity;

    private AppLifecycleManager(){

    }

    public static AppLifecycleManager getInstance(){
        if(instance == null){
            instance = new AppLifecycleManager();
        }
        return instance;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        activitiesStarted++;
        // The most recently started activity becomes the active one.
        activeActivity = activity;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        activitiesResumed++;
        // An activity that comes back from under a translucent one (a permission prompt) is
        // resumed without being started again, and is the active one again.
        activeActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        activitiesResumed--;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        activitiesStarted--;
        // Cleared only when the stopping activity is the active one, so a late stop of an older
        // activity keeps a newer one active.
        if (activeActivity == activity) {
            activeActivity = null;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    public int getActivitiesStarted(){
        return activitiesStarted;
    }

    public int getActivitiesResumed(){
        return activitiesResumed;
    }

    /**
     * Uses started, not resumed, so a visible but paused activity still counts as foreground.
     */
    public boolean isInForeground(){
        return (activitiesStarted > 0);
    }

    public Activity getActiveActivity(){
        return activeActivity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
