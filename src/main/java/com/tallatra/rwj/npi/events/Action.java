/*
 * Database operations a DataServiceEvent can request; READ and CLEAN_DB both reach ServiceManger's
 * read path through its default case.
 */
package com.tallatra.rwj.npi.events;

public enum Action {
   CREATE,
   READ,
   UPDATE,
   DELETE,
   UPSERT,
   CLEAN_DB
}
