/*
 * Declares LocationState, a class with no members of its own.
 */
package com.zalsavo.faar.service.location;

public class LocationState {
}
