/*
 * Checks, under Robolectric, when PlaceUpdateHandler lets events through and when it resets its
 * place manager. Anonymous subclasses stand in for the processor and the place manager, and each
 * one only bumps one of the two counter fields. The test interleaves filterEvents calls with an
 * empty load and then a non-empty load. The assertions fix when filterEvents returns true, that
 * only the non-empty load triggers a reset, and that exactly one event reaches the processor.
 */
package com.zalsavo.faar.service.location.place;

import android.app.Application;

import com.ralrelix.internal.persistance.InternalSettings;
import com.ralrelix.internal.persistance.SettingsStore;
import com.ralrelix.internal.util.BuildSettings;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.service.location.PlaceManager2;
import com.zalsavo.faar.service.location.PlaceRegion;
import com.zalsavo.faar.service.location.event.PlaceEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PlaceUpdateHandlerTest
{
    /**
     * Kept as fields rather than locals because the anonymous classes below must write to them;
     * JUnit builds a new test instance per test method, so both start at zero.
     */
    private int mProcessed = 0;
    private int mResets = 0;

    @Test
    public void onlyTheFirstEventAfterALoadGoesToTheDelegate()
    {
        BuildSettings build = new BuildSettings();
        build.debug = true;
        InternalSettings settings = new InternalSettings(new SettingsStore(RuntimeEnvironment.getApplication(), "PlaceUpdateHandlerTest"));
        PlaceUpdateHandler handler = new PlaceUpdateHandler(new PlaceEventProcessor() {
            @Override
            public boolean process(PlaceEvent placeEvent, List<PlaceRegion> regions) {
                mProcessed++;
                return false;
            }
        }, build, settings);
        // Replaces the handler's manager so that a reset is counted here and does not reach a real
        // manager.
        handler.placeManager = new PlaceManager2() {
            @Override
            public void reset() {
                mResets++;
            }
        };
        PlaceEvent event = new PlaceEvent();
        List<PlaceRegion> regions = new ArrayList<PlaceRegion>();

        // No places have been loaded yet, so the event must not be handed on.
        assertTrue(handler.filterEvents(event, regions));
        handler.onPlacesLoaded(new ArrayList<OrganizationPlace>());
        // An empty load leaves the handler as before: no reset, and the event is still filtered.
        assertTrue(handler.filterEvents(event, regions));
        assertEquals(0, mResets);

        handler.onPlacesLoaded(Collections.singletonList(new OrganizationPlace()));
        assertEquals(1, mResets);
        // After a non-empty load the first event gives false, and the next identical one gives
        // true again.
        assertFalse(handler.filterEvents(event, regions));
        assertTrue(handler.filterEvents(event, regions));
        // Across all four filterEvents calls, only one reached the processor.
        assertEquals(1, mProcessed);
    }
}
