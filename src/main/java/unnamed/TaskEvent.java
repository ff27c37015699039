package unnamed;

import java.io.IOException;

/**
 * A queued task with the priority that it is made with.
 */
public abstract class TaskEvent extends QueuedTask {
    private final int priority;

    /**
     * The priority is fixed for the life of the task.
     */
    public TaskEvent(int priority) {
        this.priority = priority;
    }

    @Override
    public int getPriority() {
        return priority;
    }

    /**
     * This does nothing; a subclass with work to do overrides it.
     */
    @Override
    public void execute() throws IOException, InterruptedException {
    }
}
