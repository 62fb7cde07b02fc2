/*
 * Interface with three callbacks: one receives a list of OrganizationPlace, and two each receive a
 * PlaceEvent.
 */
package com.zalsavo.faar.service.location;

import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.service.location.event.PlaceEvent;

import java.util.List;

public interface PlaceCallback {

    void onPlacesLoaded(List<OrganizationPlace> places);

    void onEnter(PlaceEvent placeEvent);

    void onExit(PlaceEvent placeEvent);
}
