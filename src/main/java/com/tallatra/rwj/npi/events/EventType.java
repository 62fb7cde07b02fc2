/*
 * Kinds of event; ServiceManger's read switch handles DAILY_TOTAL, DAILY_TOTAL_CARBS,
 * TRACKER_VALUES, TRACKER and MEDICINE.
 */
package com.tallatra.rwj.npi.events;

public enum EventType {
   DAILY_TOTAL,
   TRACKER,
   TRACKER_VALUES,
   MEDICINE,
   INIT_DIALOG,
   NEW_DIALOG_DATA,
   EDIT_DIALOG_DATA,
   EDIT_DIALOG_TARGET,
   START_TIMER,
   GO_TO_VIEW,
   TAKE_PHOTO,
   IMAGE_CAPTURE,
   ALERT,
   DAILY_TOTAL_CARBS
}
