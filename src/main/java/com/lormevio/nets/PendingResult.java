package com.lormevio.nets;

/**
 * The result of a request that a worker thread waits for. The callback sets the result and
 * wakes the waiter through notify on this object; cancel wakes it too. isCancelled is true once
 * the request was cancelled or completed, that is, when no live request is left.
 */
public class PendingResult<T> {
    private T result;
    private boolean cancelled;
    private boolean completed;

    /**
     * Does not wake the waiter; only cancel calls notifyAll here.
     */
    public synchronized void setResult(T result) {
        this.result = result;
    }

    public synchronized T getResult() {
        return result;
    }

    public synchronized void cancel() {
        // notifyAll wakes every thread waiting on this object.
        cancelled = true;
        notifyAll();
    }

    /**
     * Marks the result as done but wakes no one; the waiter needs a separate notify.
     */
    public synchronized void complete() {
        completed = true;
    }

    public synchronized boolean isCancelled() {
        return cancelled || completed;
    }
}
