/*
 * Declares TaskScheduler, a public class that has no members.
 */
package com.ralrelix.internal.task.scheduling;

public class TaskScheduler {
}
