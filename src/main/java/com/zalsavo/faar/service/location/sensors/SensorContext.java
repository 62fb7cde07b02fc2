/*
 * Declares SensorContext, a class with no members of its own.
 */
package com.zalsavo.faar.service.location.sensors;

public class SensorContext {
}
