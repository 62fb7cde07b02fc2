/*
 * Stand-in for com.ralrelix.android. Attributes (Gimbal proximity SDK: beacons and a remote
 * server; no registry serves it): the key/value attributes of a place or a
 * communication. The app only keeps them, so no member is called.
 */
package com.ralrelix.android;

public class Attributes {
}
