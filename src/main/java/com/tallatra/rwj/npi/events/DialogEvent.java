/*
 * Event that carries labels for a dialog and a tracker type id alongside the base payload. Every
 * constructor chains to BaseEvent without a receiver id, and any label field a constructor does
 * not take stays null.
 */
package com.tallatra.rwj.npi.events;

public class DialogEvent extends BaseEvent {

   public String  descriptionLabel;
   public String  valueLabel;
   public String  valueTypeLabel;
   /**
    * Stays 0 when the three-argument constructor is used.
    */
   public long    trackerTypeId;

   /**
    * This second label pair is set only by the nine-argument constructor, and toString does not
    * print it.
    */
   public String  valueLabel2;
   public String  valueTypeLabel2;

   public DialogEvent(String senderId, EventType type, Object data) {
      super(senderId, type, data);
   }

   public DialogEvent(String senderId, EventType type, Object data, long trackerTypeId) {
      // Delegates with null labels, so only data and trackerTypeId end up set.
      this(senderId, type, data, null, null, null, trackerTypeId);
   }

   public DialogEvent(String senderId, EventType type, Object data,
                      String descriptionLabel, String valueLabel, String valueTypeLabel, long trackerTypeId) {
      super(senderId, type, data);
      this.descriptionLabel = descriptionLabel;
      this.valueLabel = valueLabel;
      this.valueTypeLabel = valueTypeLabel;
      this.trackerTypeId = trackerTypeId;
   }

   public DialogEvent(String senderId, EventType type, Object data,
                      String descriptionLabel,
                      String valueLabel, String valueTypeLabel,
                      String valueLabel2, String valueTypeLabel2,
                      long trackerTypeId) {
      super(senderId, type, data);
      this.descriptionLabel = descriptionLabel;
      this.valueLabel = valueLabel;
      this.valueTypeLabel = valueTypeLabel;
      this.valueLabel2 = valueLabel2;
      this.valueTypeLabel2 = valueTypeLabel2;
      this.trackerTypeId = trackerTypeId;
   }

   @Override
   public String toString() {
      return "DialogEvent{" +
            "descriptionLabel='" + descriptionLabel + '\'' +
            ", valueLabel='" + valueLabel + '\'' +
            ", valueTypeLabel='" + valueTypeLabel + '\'' +
            ", trackerTypeId=" + trackerTypeId +
            " " + super.toString() +
            " }";
   }
}
