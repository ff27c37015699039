/*
 * While PushSession is online, enqueues a request to the socket URL with its first "socket"
 * replaced by "disConnect", then marks itself done.
 */
package unnamed;

import com.igexin.sdk.GexinMainService;

public class DisconnectTask extends TaskBase {
    public DisconnectTask(GexinMainService service) {
        super(service);
    }

    @Override
    public void start() {
        if (PushSession.isOnline) {
            service.b = true;
            // replaceFirst changes only the first match, so a URL containing "socket" twice keeps
            // the second one.
            service.a.enqueueRequest(PushConfig.mpushSocketUrl.replaceFirst("socket", "disConnect"), 0, null);
        }
        runOnce();
    }

    @Override
    public void doRun() {
    }
}
