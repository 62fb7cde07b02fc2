package com.taldavo.zorn.interfaces;

/**
 * Marks an object that has an identity of its own. No caller reads it yet.
 */
public interface IId {
}
