// Working replacement for the Alibaba OSS 1.x SDK's TaskHandler: a running upload that can be cancelled.
package com.alibaba.sdk.android.oss.storage;

public class TaskHandler {

    private volatile boolean cancelled;
    private volatile Thread worker;

    void setWorker(Thread worker) {
        this.worker = worker;
    }

    public void cancel() {
        cancelled = true;
        Thread running = worker;
        if (running != null) {
            running.interrupt();
        }
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
