/*
 * Interface whose one method checks a PlaceEvent against a list of PlaceRegion and answers with a
 * boolean.
 */
package com.zalsavo.faar.service.places;

import com.zalsavo.faar.service.location.PlaceRegion;
import com.zalsavo.faar.service.location.event.PlaceEvent;

import java.util.List;

public interface PlaceFilter {

    /**
     * Returns whether the event passes.
     */
    boolean filterEvents(PlaceEvent placeEvent, List<PlaceRegion> findMismatchedPlaceIds);
}
