/*
 * Events for the service layer; ServiceManger's onEvent takes this type and then checks for the
 * DataServiceEvent subclass. toString wraps the base text.
 */
package com.tallatra.rwj.npi.events;

public class ServiceEvent extends BaseEvent {

   public ServiceEvent(String senderId, EventType type, Object data) {
      super(senderId, type, data);
   }

   public ServiceEvent(String receiverId, String senderId, EventType type, Object data) {
      super(receiverId, senderId, type, data);
   }

   @Override
   public String toString() {
      return "ServiceEvent{ " + super.toString() + " }";
   }
}
