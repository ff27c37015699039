/*
 * Connects the service when started. On a first synchronous run while already online, it reports
 * the client id through service.a(2, bundle). Otherwise it calls service.a(true) and resets
 * ServiceController.failCount on a result of 1. Either way it then marks itself done through
 * runOnce.
 */
package unnamed;

import android.os.Bundle;

import com.igexin.sdk.GexinMainService;

public class ConnectTask extends TaskBase {
    boolean firstRun = true;

    public ConnectTask(GexinMainService service, boolean async, boolean flag) {
        super(service);
        // An async task is treated as a repeat run, so start goes straight to service.a(true).
        firstRun = !async;
        service.d = flag;
        service.b = false;
    }

    @Override
    public void start() {
        if (!firstRun || !PushSession.isOnline) {
            int ret = service.a(true);
            if (ret == 1) {
                ServiceController.failCount = 0;
            } else if (ret == 0) {
                service.a(6, null);
            }
        } else {
            if (!PushSession.started) {
                PushSession.started = true;
            }
            Bundle bundle = new Bundle();
            bundle.putString("clientID", PushSession.getClientId());
            service.a(2, bundle);
        }
        runOnce();
    }

    @Override
    public void doRun() {

    }
}
