/*
 * Defines a store of objects kept under string identifiers, where get and getAll take a Class that
 * filters entries by their runtime type.
 */
package com.ralrelix.proximity.core.cache;

import java.util.List;

/**
 * Objects kept under string identifiers.
 */
public interface Store<T> {

    void put(String identifier, T data);

    void remove(String identifier);

    void clear();

    int size();

    T get(String identifier, Class<T> type);

    List<T> getAll(Class<T> type);
}
