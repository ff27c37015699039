/*
 * Startup task. Unless service.q is already set, it first sends a DbInitTask for tables service.h
 * and service.i. Each DbInitTask result then raises a counter and resends that query until the
 * counter passes five, at which point the main step runs once. The main step stamps
 * PushSession.pushTime if unset, queues a DbInitTask for service.j, and connects when offline, in
 * the same way as ResetTask.
 */
package unnamed;

import com.igexin.sdk.GexinMainService;

public class StartUpTask extends TaskBase {
    public boolean retrying = false;
    private int retryCount = 0;

    public StartUpTask(GexinMainService service) {
        super(service);
    }

    private void sendInitQuery() {
        DbInitTask query = new DbInitTask(service);
        query.addTable(service.h);
        query.addTable(service.i);

        service.a.enqueue(query, false, true);
    }

    @Override
    public void start() {
        if (service.q) {
            retrying = true;
            runOnce();
        } else {
            sendInitQuery();
        }
    }

    @Override
    public boolean canHandleObject(Object object, TaskResult payload) {
        // A StatusEvent with code -980948 ends the wait early: retrying is set and the main step
        // runs; other objects return true.
        if ((object instanceof StatusEvent) && ((StatusEvent) object).code == -980948) {
            retrying = true;
            runOnce();
            return false;
        }
        return true;
    }

    @Override
    public boolean canHandleMessage(QueuedTask task, TaskResult payload) {
        if (task instanceof DbInitTask) {
            retryCount++;
            // Results one to five resend the query; the sixth runs runOnce with retrying false.
            if (retryCount > 5) {
                retrying = false;
                runOnce();
            } else {
                sendInitQuery();
            }
            return false;
        }
        return true;
    }

    @Override
    public void doRun() {
        // A pushTime of 0 or 1 counts as unset and is replaced by the current time.
        if (PushSession.pushTime <= 1L) {
            PushSession.setPushTime(System.currentTimeMillis());
        }

        DbInitTask query = new DbInitTask(service);
        query.addTable(service.j);
        service.a.enqueue(query, false, true);

        if (!PushSession.isOnline) {
            int ret = service.b();
            if (ret == 1) {
                ServiceController.failCount = 0;
            } else if (ret == 0) {
                service.a.dispatch(new ConnectFailedCommand());
                service.a.flush();
            }
        } else if (!PushSession.started) {
            PushSession.started = true;
        }
    }
}
