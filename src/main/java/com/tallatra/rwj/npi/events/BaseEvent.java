/*
 * Abstract holder for an event's routing and payload: a sender id, an optional receiver id, an
 * EventType and an untyped data object. All four fields are public and mutable.
 */
package com.tallatra.rwj.npi.events;

public abstract class BaseEvent {

   public String     receiverId;
   public String     senderId;
   public EventType  type;
   public Object     data;

   /**
    * Leaves receiverId null, which marks a request; ServiceManger only handles service events
    * whose receiverId is null.
    */
   BaseEvent(String senderId, EventType type, Object data) {
      this(null, senderId, type, data);
   }

   BaseEvent(String receiverId, String senderId, EventType type, Object data) {
      this.receiverId = receiverId;
      this.senderId = senderId;
      this.type = type;
      this.data = data;
   }

   @Override
   public String toString() {
      return "BaseEvent{" +
            "data=" + data +
            ", receiverId='" + receiverId + '\'' +
            ", senderId='" + senderId + '\'' +
            ", type=" + type +
            '}';
   }
}
