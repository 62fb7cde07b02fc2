/*
 * Interface with a single reset method that takes no arguments and returns nothing.
 */
package com.zalsavo.faar.service.location;

public interface PlaceManager2 {

    void reset();
}
