/*
 * Watches for fresh place definitions and lets only the next filtered place event through to a
 * delegate processor. A non-empty list in onPlacesLoaded sets a one-shot flag and resets the place
 * manager. The next filterEvents call clears that flag and returns the delegate's verdict. Every
 * other call returns true without asking the delegate. Enter and exit callbacks do nothing.
 */
package com.zalsavo.faar.service.location.place;

import com.ralrelix.internal.persistance.InternalSettings;
import com.ralrelix.internal.util.BuildSettings;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.service.places.PlaceFilter;
import com.zalsavo.faar.service.location.PlaceCallback;
import com.zalsavo.faar.service.location.PlaceManager2;
import com.zalsavo.faar.service.location.PlaceRegion;
import com.zalsavo.faar.service.location.event.PlaceEvent;

import java.util.List;

public class PlaceUpdateHandler implements PlaceFilter, PlaceCallback {
    private static final com.ralrelix.logging.Logger log = com.ralrelix.logging.LoggerFactory.getLogger(PlaceUpdateHandler.class.getName());
    private static final com.ralrelix.logging.TagLogger placeLog = com.ralrelix.logging.TagLoggerFactory.getLogger("PLACE");

    private final PlaceEventProcessor delegate;
    private final boolean logUpdates;
    private final InternalSettings settings;

    /**
     * Package-visible and not set by the constructor, so it has to be assigned before
     * onPlacesLoaded receives a non-empty list, where it is dereferenced.
     */
    PlaceManager2 placeManager;

    private boolean placesUpdated = false;

    public PlaceUpdateHandler(PlaceEventProcessor delegate, BuildSettings config, InternalSettings settings) {
        this.delegate = delegate;
        // Update logging needs both this build debug flag and the runtime logging setting to be
        // on.
        this.logUpdates = config.debug;
        this.settings = settings;
    }

    @Override
    public final void onPlacesLoaded(List<OrganizationPlace> places) {
        // A null or empty list leaves the flag and the place manager untouched.
        if (places != null && places.size() > 0) {
            if (this.logUpdates && this.settings.isLoggingEnabled()) {
                this.placeLog.info("Place definitions were updated");
            }
            placesUpdated = true;
            placeManager.reset();
        }
    }

    @Override
    public final void onEnter(PlaceEvent placeEvent) {
    }

    @Override
    public final void onExit(PlaceEvent placeEvent) {
    }

    @Override
    public final boolean filterEvents(PlaceEvent placeEvent, List<PlaceRegion> findMismatchedPlaceIds) {
        // Only the first event after a place update is handed to the delegate
        if (placesUpdated) {
            if (this.logUpdates && this.settings.isLoggingEnabled()) {
                this.placeLog.info("Place definitions were updated");
            }
            // Cleared before delegating, so if several events arrive after one update, the
            // delegate sees only the first.
            placesUpdated = false;
            return delegate.process(placeEvent, findMismatchedPlaceIds);
        }
        return true;
    }
}
