package com.lormeno.mobileapp.pages;

/**
 * Marks the fragment PageFactory builds for a REST page, so the module loader and its listener
 * can tell a page from a module.
 */
public interface Page {
}
