/*
 * Passes DownloadTaskManager's stored items to its listener on the looper it was built with, when
 * postItems sends message 2.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class ManagerHandler extends Handler {
    final DownloadTaskManager manager;

    ManagerHandler(DownloadTaskManager manager, Looper looper) {
        super(looper);

        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        switch(msg.what) {
            case 2: {
                // If the listener or the items are null when the message runs, it is dropped; case
                // 2 then falls through to default.
                if (manager.listener!= null && manager.items != null) {
                    manager.listener.onItemsReady(manager.items);
                }
            }
            default: {
                return;
            }
        }
    }
}
