/*
 * Interface whose one method judges a PlaceEvent against a list of PlaceRegion and answers with a
 * boolean.
 */
package com.zalsavo.faar.service.location.place;

import com.zalsavo.faar.service.location.PlaceRegion;
import com.zalsavo.faar.service.location.event.PlaceEvent;

import java.util.List;

public interface PlaceEventProcessor {

    /**
     * Returns whether the event passes.
     */
    boolean process(PlaceEvent placeEvent, List<PlaceRegion> findMismatchedPlaceIds);
}
