package com.tallatra.rwj.npi.ui;

/**
 * Base of the trackers whose entries are chosen or grouped from a drop-down list in their dialogs
 * (food meals, exercise names, blood sugar reasons). Their history is listed by date like any list
 * tracker, and each subclass brings its own add and edit dialogs.
 */
public abstract class BaseDropdownTracker extends BaseListTrackerFragment {
}
