package com.taldavo.zorn.interfaces;

/**
 * Marks an object that holds resources until it is done. No caller disposes of one yet.
 */
public interface IDisposable {
}
