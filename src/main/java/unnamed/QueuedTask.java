package unnamed;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * A task that the Dispatcher runs on its worker: onStart, execute and onFinish, or onAbort when one of them
 * throws, then release. A repeating task that is neither stopped nor asked to stop is queued again for the
 * time its last schedule call set; otherwise it is done.
 */
public abstract class QueuedTask extends BaseCommand {
    protected boolean stopRequested;
    protected boolean done;
    protected boolean repeating;
    protected boolean stopped;
    /**
     * An absolute time in ms. A task never scheduled keeps 0 and runs as soon as it is queued.
     */
    long runAt;
    boolean report;

    public void schedule(long delay, TimeUnit unit) {
        // This only sets runAt. A task already in the queue keeps its place until it is queued
        // again.
        runAt = System.currentTimeMillis() + unit.toMillis(delay);
    }

    /** Among tasks due at the same time the higher priority runs first. */
    public abstract int getPriority();

    public abstract void execute() throws IOException, InterruptedException;

    public void onStart() {
    }

    protected abstract void onFinish();

    public void onAbort() {
        // This marks a failed task stopped so the Dispatcher does not requeue it. An override that
        // skips super keeps it repeating.
        stopped = true;
    }

    public void release() {
    }
}
