package unnamed;

import com.igexin.sdk.GexinMainService;

/**
 * Started when a request sent through the service's connection has failed: the session is offline and the
 * ServiceController is asked to reconnect.
 */
public class ConnectionLostTask extends TaskBase {
    public ConnectionLostTask(GexinMainService service) {
        super(service);
    }

    @Override
    public void start() {
        runOnce();
    }

    @Override
    public void doRun() {
        // This is cleared before the dispatch, so anything the command starts finds the session
        // offline.
        PushSession.isOnline = false;
        service.a.dispatch(new ConnectFailedCommand());
        // dispatch only queues the command. flush delivers it now, on this thread.
        service.a.flush();
    }
}
