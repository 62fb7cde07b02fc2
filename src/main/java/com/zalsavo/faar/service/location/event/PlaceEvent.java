/*
 * Declares PlaceEvent, a class with no members of its own.
 */
package com.zalsavo.faar.service.location.event;

public class PlaceEvent {
}
