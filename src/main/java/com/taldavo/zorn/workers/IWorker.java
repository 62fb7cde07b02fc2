/*
 * Worker contract that joins four inherited interfaces and adds three state queries: whether it is
 * ready, currently working, or finished.
 */
package com.taldavo.zorn.workers;

import com.taldavo.zorn.interfaces.IDisposable;
import com.taldavo.zorn.interfaces.IId;
import com.taldavo.zorn.interfaces.IPriority;
import com.taldavo.zorn.interfaces.IWorkable;

public interface IWorker extends IId, IPriority, IWorkable, IDisposable {

    public boolean isReady();

    public boolean isWorking();

    public boolean isFinished();
}
