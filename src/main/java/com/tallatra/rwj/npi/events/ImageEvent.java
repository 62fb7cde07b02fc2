/*
 * Adds no fields; one constructor leaves receiverId null, and the other sets a receiver for
 * addressed events.
 */
package com.tallatra.rwj.npi.events;

public class ImageEvent extends BaseEvent {

   public ImageEvent(String senderId, EventType type, Object data) {
      super(senderId, type, data);
   }

   public ImageEvent(String receiverId, String senderId, EventType type, Object data) {
      super(receiverId, senderId, type, data);
   }
}
