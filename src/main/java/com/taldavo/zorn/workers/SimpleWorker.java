package com.taldavo.zorn.workers;

import android.util.Log;

import com.taldavo.zorn.interfaces.IWork;

/**
 * Runs one IWork on a thread of its own, so the caller's thread is never held up by it. An
 * exception thrown by the work is logged and ends the worker like a normal finish.
 */
public class SimpleWorker implements IWorker, Runnable {

    private final IWork mWork;

    private volatile boolean bWorking;
    private volatile boolean bFinished;

    public SimpleWorker(IWork work) {
        mWork = work;
    }

    /**
     * Starts the work; a worker runs its work once, so later calls do nothing.
     */
    @Override
    public synchronized void process() {
        if (isReady()) {
            bWorking = true;
            new Thread(this, "SimpleWorker").start();
        }
    }

    @Override
    public void run() {
        try {
            if (mWork != null) {
                mWork.work();
            }
        } catch (Exception e) {
            Log.e("SimpleWorker", "work failed", e);
        } finally {
            bFinished = true;
            bWorking = false;
        }
    }

    @Override
    public boolean isReady() {
        return !bWorking && !bFinished;
    }

    @Override
    public boolean isWorking() {
        return bWorking;
    }

    @Override
    public boolean isFinished() {
        return bFinished;
    }
}
