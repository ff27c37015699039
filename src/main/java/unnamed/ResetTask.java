/*
 * Delayed task that runs only while PushSession is offline. It calls owner.service.b(): a result
 * of 1 resets ServiceController.failCount, and 0 dispatches a ConnectFailedCommand and flushes. It
 * reports the lowest possible int as its priority.
 */
package unnamed;

final class ResetTask extends DelayedTask {
    final ServiceController owner;

    ResetTask(ServiceController manager, long delay) {
        super(delay);
        this.owner = manager;
    }

    @Override
    protected void runTask() {
        if (!PushSession.isOnline) {
            int status = owner.service.b();
            if (status == 1) {
                ServiceController.failCount = 0;
            } else if (status == 0) {
                owner.service.a.dispatch(new ConnectFailedCommand());
                owner.service.a.flush();
            }
        }
    }

    @Override
    public int getPriority() {
        return Integer.MIN_VALUE;
    }
}
