/*
 * A base for Long-returning tasks that treat an interrupt on their running thread as failure and
 * can abort with OperationAlreadyInterrupted.
 */
package oracle.pg.common.loader;

import java.util.concurrent.Callable;

import oracle.pg.common.loader.exceptions.OperationAlreadyInterrupted;

/**
 * A Callable implementation that can be stopped
 */
public abstract class CancellableCallable implements Callable<Long> {

    public boolean isTaskFailed() {
        // isInterrupted reads the flag without clearing it, so repeated checks keep reporting the
        // same interrupt.
        return Thread.currentThread().isInterrupted();
    }

    public void validateJobInterruption () 
            throws Exception {
        if (isTaskFailed()) {
            throw new OperationAlreadyInterrupted(this.getClass().getName());
        }
    }

}
