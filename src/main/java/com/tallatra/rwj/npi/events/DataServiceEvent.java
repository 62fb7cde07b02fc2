/*
 * Service event that names a database Action to run on its data; ServiceManger dispatches on
 * dataAction and replies with the same type and action.
 */
package com.tallatra.rwj.npi.events;

public class DataServiceEvent extends ServiceEvent {

   /**
    * Set only by the five-argument request constructor; it stays false otherwise, and then reads
    * skip the date-window path.
    */
   public boolean    loadByDate;

   public Action     dataAction;

   public DataServiceEvent(String senderId, EventType type,
                           Action action, Object data, boolean loadByDate) {
      // Passes a null receiverId, so ServiceManger treats the event as a request.
      this(null, senderId, type, action, data);
      this.loadByDate = loadByDate;
   }

   public DataServiceEvent(String receiverId, String senderId, EventType type,
                           Action dataAction, Object data) {
      super(receiverId, senderId, type, data);
      this.dataAction = dataAction;
   }

   @Override
   public String toString() {
      return "DataServiceEvent{" +
            "dataAction=" + dataAction +
            " " + super.toString() +
            " }";
   }
}
