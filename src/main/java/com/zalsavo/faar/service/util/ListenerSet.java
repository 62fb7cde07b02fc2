package com.zalsavo.faar.service.util;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Listeners, each held once, that may be iterated while others are added.
 */
public class ListenerSet<T> implements Iterable<T> {
    private final Set<T> listeners = new CopyOnWriteArraySet<T>();

    public void add(T listener) {
        listeners.add(listener);
    }

    @Override
    public Iterator<T> iterator() {
        return listeners.iterator();
    }
}
