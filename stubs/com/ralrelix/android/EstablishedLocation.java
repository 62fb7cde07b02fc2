/*
 * Stand-in for com.ralrelix.android. EstablishedLocation (Gimbal proximity SDK: beacons and a remote
 * server; no registry serves it): a place where the device often is. The app
 * only hands it on, so no member is called.
 */
package com.ralrelix.android;

public class EstablishedLocation {
}
