package com.tallatra.dao;

import java.util.ArrayList;
import java.util.List;

/**
 * A new tracker entry together with its values, stored in one go by DatabaseManager.
 */
public class TrackerWrapper {

    public Trackers tracker;
    public List<TrackerValues> values = new ArrayList<TrackerValues>();

}
