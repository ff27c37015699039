/*
 * Base for service tasks: subclasses put their trigger logic in start and their one-time work in
 * doRun, which runOnce guards with the done flag. The two handler hooks return true unless
 * overridden.
 */
package unnamed;

import com.igexin.sdk.GexinMainService;

public abstract class TaskBase {
    protected GexinMainService service;
    protected boolean done;

    public TaskBase(GexinMainService service) {
        this.service = service;
    }

    public abstract void start();

    public boolean canHandleObject(Object object, TaskResult payload) {
        return true;
    }

    public boolean canHandleMessage(QueuedTask task, TaskResult payload) {
        return true;
    }

    public abstract void doRun();

    public final void runOnce() {
        if (!done) {
            doRun();
            // done is set after doRun returns, so if doRun throws, a later runOnce tries again.
            done = true;
        }
    }

    public final boolean isDone() {
        return done;
    }
}
