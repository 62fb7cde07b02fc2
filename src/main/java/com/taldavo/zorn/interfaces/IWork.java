package com.taldavo.zorn.interfaces;

/**
 * One piece of work that a worker runs.
 */
public interface IWork {

    public void work();
}
