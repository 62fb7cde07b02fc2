/*
 * Checks which fix LastKnownLocationProvider picks from the platform's last known locations: the
 * passive fix when its accuracy is good enough, else the network fix, and nothing without the fine
 * location permission. One provider instance serves all three calls, so it reads the location
 * manager anew on each call rather than keeping its first answer.
 */
package com.ralrelix.proximity.core.location.provider;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.ralrelix.internal.platform.system.SystemServices;
import com.ralrelix.internal.util.PermissionChecker;
import com.ralrelix.proximity.core.location.LocationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LastKnownLocationProviderTest
{
    /**
     * Only provider and accuracy vary; accuracy is in meters, a larger value meaning a less
     * precise fix.
     */
    private static Location fix(String provider, float accuracy)
    {
        Location location = new Location(provider);
        location.setLatitude(40.0);
        location.setLongitude(-74.0);
        location.setAccuracy(accuracy);
        return location;
    }

    @Test
    public void takesAnAccuratePassiveFixElseTheNetworkFix()
    {
        Application app = RuntimeEnvironment.getApplication();
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location network = fix(LocationManager.NETWORK_PROVIDER, 800f);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, network);
        shadowOf(manager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, fix(LocationManager.PASSIVE_PROVIDER, 500f));
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);

        LocationProvider provider = LastKnownLocationProvider.getInstance(new SystemServices(app), new PermissionChecker(app));
        // A passive fix at 500 is passed over for the network fix, and assertSame shows that the
        // very object stored is returned.
        assertSame(network, provider.getLocation().location);

        Location passive = fix(LocationManager.PASSIVE_PROVIDER, 50f);
        shadowOf(manager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, passive);
        // At 50 the passive fix is taken, so the cut-off lies somewhere between 50 and 500.
        assertSame(passive, provider.getLocation().location);

        // Without the permission getLocation returns null rather than a wrapper with an empty
        // location.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertNull(provider.getLocation());
    }
}
