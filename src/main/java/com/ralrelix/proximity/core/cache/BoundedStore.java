/*
 * Wraps a named KeyedStore and caps how many entries it holds by clearing everything whenever a
 * put arrives at the limit. A limit of zero, the default from the one-argument constructor, means
 * no cap. Every other operation delegates unchanged.
 */
package com.ralrelix.proximity.core.cache;

import java.util.List;

public final class BoundedStore<T> implements Store<T> {
    private int limit = 0;
    private KeyedStore<T> store;

    public BoundedStore(String name) {
        this.store = new KeyedStore<T>(name);
    }

    public BoundedStore(String name, int limit) {
        this.limit = limit;
        this.store = new KeyedStore<T>(name);
    }

    // once the limit is reached the whole store is cleared before adding
    @Override
    public final void put(String identifier, T data) {
        KeyedStore<T> s = this.store;
        int l = this.limit;
        if (l > 0 && s != null) {
            int c = s.size();
            // With limit 3 and three entries, a fourth put empties the store and leaves size 1;
            // this happens even when the key is already present.
            if (c >= l) {
                s.clear();
            }
        }
        this.store = s;
        this.store.put(identifier, data);
    }

    @Override
    public final void remove(String identifier) {
        this.store.remove(identifier);
    }

    @Override
    public final void clear() {
        this.store.clear();
    }

    @Override
    public final int size() {
        return this.store.size();
    }

    @Override
    public final T get(String identifier, Class<T> type) {
        return this.store.get(identifier, type);
    }

    @Override
    public final List<T> getAll(Class<T> type) {
        return this.store.getAll(type);
    }
}
