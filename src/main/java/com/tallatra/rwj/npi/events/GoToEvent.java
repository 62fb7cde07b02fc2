/*
 * Base event subclass with no added state, created without a receiver id.
 */
package com.tallatra.rwj.npi.events;

public class GoToEvent extends BaseEvent {

   public GoToEvent(String senderId, EventType type, Object data) {
      super(senderId, type, data);
   }
}
