package unnamed;

import android.app.Notification;
import android.app.NotificationManager;

import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

final class NotificationTimeoutTask extends TimerTask {
    final NotificationHandler owner;
    final NotificationManager manager;

    NotificationTimeoutTask(NotificationHandler owner, NotificationManager manager) {
        super();

        this.owner = owner;
        this.manager = manager;
    }

	@Override
	public void run() {
		// the handler's maps and timer are also changed on the main thread, under the same lock
		synchronized (owner) {
		if (owner.downloadStartTimes.size() == 0) {
            owner.cleanupTimer.cancel();
    		owner.cleanupTimer = null;
        } else {
            for (Iterator ite = owner.downloadStartTimes.entrySet().iterator(); ite.hasNext();) {
                Map.Entry entry = (Map.Entry) ite.next();
                int taskId = (Integer)entry.getKey();
                long startTime = (Long)entry.getValue();
                if (System.currentTimeMillis() - startTime > owner.timeoutMillis)
                    owner.expiredIds.add(Integer.valueOf(taskId));
            }
            if (owner.expiredIds.size() > 0) {
                for (Iterator ite = owner.expiredIds.iterator(); ite.hasNext(); ) {
                    Integer id = (Integer)ite.next();
                    owner.downloadStartTimes.remove(id);
                    owner.messageInfos.remove(id);
                    TaskInfo taskInfo = owner.findMessageById(id);
                    if (taskInfo != null) {
                        Notification notification = owner.buildNotification(manager, taskInfo);
                        manager.notify(DownloadNotifications.notificationId(id.intValue()), notification);
                    }
                }
                owner.expiredIds.clear();
            }
        }
		}
	}
}
