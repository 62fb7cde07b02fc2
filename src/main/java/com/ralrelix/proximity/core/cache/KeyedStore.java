package com.ralrelix.proximity.core.cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Keeps objects under string identifiers, in the order they were first put. Stores are looked up by
 * name, so every KeyedStore made with the same name in this process sees the same entries.
 */
public final class KeyedStore<T> implements Store<T> {
    private static final Map<String, Map<String, Object>> stores = new HashMap<String, Map<String, Object>>();

    private final Map<String, Object> entries;

    public KeyedStore(String name) {
        synchronized (stores) {
            Map<String, Object> e = stores.get(name);
            if (e == null) {
                e = new LinkedHashMap<String, Object>();
                stores.put(name, e);
            }
            this.entries = e;
        }
    }

    @Override
    public final void put(String identifier, T data) {
        synchronized (this.entries) {
            this.entries.put(identifier, data);
        }
    }

    @Override
    public final void remove(String identifier) {
        synchronized (this.entries) {
            this.entries.remove(identifier);
        }
    }

    @Override
    public final void clear() {
        synchronized (this.entries) {
            this.entries.clear();
        }
    }

    @Override
    public final int size() {
        synchronized (this.entries) {
            return this.entries.size();
        }
    }

    /**
     * Returns null when nothing is stored under the identifier or the entry is not of the type.
     */
    @Override
    public final T get(String identifier, Class<T> type) {
        synchronized (this.entries) {
            Object data = this.entries.get(identifier);
            return type.isInstance(data) ? type.cast(data) : null;
        }
    }

    @Override
    public final List<T> getAll(Class<T> type) {
        List<T> all = new ArrayList<T>();
        synchronized (this.entries) {
            for (Object data : this.entries.values()) {
                if (type.isInstance(data)) {
                    all.add(type.cast(data));
                }
            }
        }
        return all;
    }
}
