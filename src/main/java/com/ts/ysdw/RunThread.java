/*
 * Thread that runs the Runnable given to its constructor once, skipping a null one.
 */
package com.ts.ysdw;

class RunThread extends Thread {
    Runnable mRunnable = null;

    public RunThread(Runnable run) {
        this.mRunnable = run;
    }

    @Override
    public void run() {
        if (this.mRunnable != null) {
            this.mRunnable.run();
        }
    }
}
