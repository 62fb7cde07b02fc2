/*
 * Callback contract through which a worker reports completion, progress or an error, passing
 * itself as the argument.
 */
package com.taldavo.zorn.workers;

public interface WorkerObserver {
    public void onWorkerComplete(IWorker worker);

    public void onWorkerProgress(IWorker worker);

    public void onWorkerError(IWorker worker);
}
