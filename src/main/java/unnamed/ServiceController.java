package unnamed;

import com.igexin.sdk.GexinMainService;

/**
 * Keeps the push service trying: start queues the heartbeat once; each ConnectFailedCommand (a failed
 * connection) counts a failure and queues a ResetTask, which tries again after a delay that grows with the
 * failures, up to ten minutes.
 */
public class ServiceController extends TaskBase {
    /**
     * The count is static and shared by every controller. StartUpTask sets it back to 0.
     */
    static int failCount;

    public ServiceController(GexinMainService service) {
        super(service);
    }

    @Override
    public void start() {
        runOnce();
    }

    @Override
    public void doRun() {
        service.a.enqueue(new PeriodicHeartbeatTask(service), false, true);
    }

    @Override
    public boolean canHandleObject(Object object, TaskResult payload) {
        if (!(object instanceof ConnectFailedCommand)) {
            // Other objects are passed on to later handlers.
            return true;
        }
        failCount++;
        // The delay grows by a minute per failure, capped at ten: after 1, 2, 10 and 25 failures
        // it is 1, 2, 10 and 10 minutes.
        service.a.enqueue(new ResetTask(this, Math.min(failCount, 10) * 60000L), false, true);
        // false keeps the command from later handlers.
        return false;
    }
}
