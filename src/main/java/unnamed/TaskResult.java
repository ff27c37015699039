package unnamed;

/**
 * What a queued task left: the error that ended it.
 */
public class TaskResult {
    /**
     * This is never null when the Dispatcher builds it, since it passes the caught error.
     */
    public final Throwable error;

    public TaskResult(Throwable error) {
        this.error = error;
    }
}
