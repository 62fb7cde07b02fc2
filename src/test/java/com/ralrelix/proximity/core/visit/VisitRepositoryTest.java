/*
 * Checks that VisitRepository keys visits by fence id, sorts them by beacon type when listed, and
 * removes them by the fence of each given visit.
 */
package com.ralrelix.proximity.core.visit;

import com.ralrelix.proximity.core.bluetooth.BeaconTypeDetector.BeaconType;
import com.ralrelix.proximity.impl.InternalBeaconFenceVisit;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

public class VisitRepositoryTest
{
    @Test
    public void toldApartByBeaconTypeAndRemovedByFence()
    {
        VisitRepository repository = new VisitRepository("VisitRepositoryTest");
        InternalBeaconFenceVisit iBeacon = new InternalBeaconFenceVisit("fence-i", BeaconType.IBEACON);
        InternalBeaconFenceVisit gimbal = new InternalBeaconFenceVisit("fence-g", BeaconType.GIMBAL);
        // A visit with no beacon type is listed among the Gimbal visits, not dropped.
        InternalBeaconFenceVisit untyped = new InternalBeaconFenceVisit("fence-u", null);
        repository.putVisit("fence-i", iBeacon);
        repository.putVisit("fence-g", gimbal);
        repository.putVisit("fence-u", untyped);

        assertEquals(Collections.singletonList(iBeacon), repository.getIBeaconVisits());
        // Here the list keeps the order in which the visits were put.
        assertEquals(Arrays.asList(gimbal, untyped), repository.getGimbalVisits());

        // Removal leaves the other two visits in place and empties the iBeacon list.
        repository.removeVisits(Collections.singletonList(iBeacon));
        assertNull(repository.getVisit("fence-i"));
        assertSame(gimbal, repository.getVisit("fence-g"));
        assertEquals(0, repository.getIBeaconVisits().size());
    }
}
