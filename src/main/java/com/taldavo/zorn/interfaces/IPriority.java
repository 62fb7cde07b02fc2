package com.taldavo.zorn.interfaces;

/**
 * Marks an object that can be ranked against others. No caller reads a priority yet.
 */
public interface IPriority {
}
