/*
 * Base event subclass with no added fields, created without a receiver id.
 */
package com.tallatra.rwj.npi.events;

public class BusEvent extends BaseEvent {

   public BusEvent(String senderId, EventType type, Object data) {
      super(senderId, type, data);
   }
}
