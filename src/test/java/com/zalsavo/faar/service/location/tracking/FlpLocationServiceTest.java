/*
 * Runs under Robolectric with fine location granted and the GPS provider enabled. It checks that
 * geofencing stays off while FlpLocationService is only constructed, starts once an activity comes
 * up, and stops when the geofence setting is written as false.
 */
package com.zalsavo.faar.service.location.tracking;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.location.LocationManager;

import com.ralrelix.internal.persistance.SettingsStore;
import com.zalsavo.faar.service.location.sensors.LocationSensor;
import com.zalsavo.faar.service.location.sensors.SensorContext;
import com.zalsavo.faar.service.location.sensors.playservices.GeofenceLocationService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FlpLocationServiceTest
{
    @Test
    public void foregroundStartsGeofencingAndTheSettingStopsIt()
    {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        GeofenceLocationService geofence = GeofenceLocationService.getInstance();
        // The geofence service comes from a shared getInstance, so it is stopped first; otherwise
        // the first assertion could depend on state left by other code.
        geofence.stop();

        // The service is not kept in a variable; the test observes it only through the geofence's
        // running state.
        new FlpLocationService(app, new SensorContext(), new SettingsStore(app, "FlpLocationServiceTest"), new LocationSensor(app));
        assertFalse(geofence.isRunning());

        // setup drives a plain activity through its lifecycle to the resumed state, so the app
        // counts as in the foreground.
        Robolectric.buildActivity(Activity.class).setup();
        assertTrue(geofence.isRunning());

        // The file name matches the name given to the SettingsStore above. commit writes
        // synchronously, so the next check sees the new value without waiting.
        app.getSharedPreferences("FlpLocationServiceTest", Context.MODE_PRIVATE).edit()
                .putBoolean("android_place_geofence_enabled", false).commit();
        assertFalse(geofence.isRunning());
    }
}
