package com.taldavo.zorn.interfaces;

/**
 * Something that can be told to run its work.
 */
public interface IWorkable {

    public void process();
}
