package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.format.Time;
import android.widget.Toast;

import com.igexin.sdk.GexinMainService;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class NotificationHandler implements ItemsListener {

    long timeoutMillis = 300000L;
	Map messageInfos = new HashMap();        //DownloadTaskInfo
	private Map activeNotifications = new HashMap();    //Notification
	Map downloadStartTimes = new HashMap();  //Long
	List expiredIds = new ArrayList();       //Integer
	Timer cleanupTimer = null;
	private Collection messages = null;      //TaskInfo
	private GexinMainService service;
	private Context context;

	public NotificationHandler(Context context, GexinMainService service){
		this.context = context;
		this.service = service;
	}

	Notification buildNotification(NotificationManager manager, TaskInfo task)
    {
	    task.autoResume = true;

	    Notification notification = DownloadNotifications.buildFailedNotification(context, task.hint);
	    DownloadTaskManager.getInstance(context).deleteDownload(task.id);
	    manager.cancel(DownloadNotifications.notificationId(task.id));

        return notification;
    }

	private Notification finishMessage(TaskInfo task, DownloadTaskInfo msgInfo, NotificationManager manager)
    {
	    Notification notification = null;

        if (!task.autoResume) {
		    task.autoResume = true;
		    ItemInfo msg   = msgInfo.getPushMessage();

		    ContentValues contentvalues = new ContentValues();
            contentvalues.put("messageid", msg.getMessageId());
            contentvalues.put("taskid", msg.getTaskId());
            contentvalues.put("appid", msg.getAppId());
            contentvalues.put("key", msgInfo.getKey());
            contentvalues.put("msgextra", msgInfo.getMsgExtra().getBytes());
        	  Time t = new Time();
        	  t.setToNow(); // 取得系统时间
            contentvalues.put("createtime", t.format2445().substring(0, 8));  //format2445()格式类似 20120113T121501, 需要截取其中的日期
            this.service.database.insert("table_message", contentvalues);
            // 构建安装广播
		    Uri uri = Uri.fromFile(new File(task.fileName));
		    Intent intent = new Intent("com.igexin.sdk.action.INSTALL", Uri.parse("package:"));
		    Bundle extra = new Bundle();
		    extra.putString("uri", uri.toString());
		    extra.putString("appId", msg.getAppId());
		    extra.putString("appKey", msg.getAppKey());
		    extra.putString("messageId", msg.getMessageId());
		    extra.putString("taskId", msg.getTaskId());
		    extra.putString("msgAddress", msg.getMsgAddress());
		    intent.putExtras(extra);

		    manager.cancel(DownloadNotifications.notificationId(task.id));
		    this.activeNotifications.remove(task.id);
		    this.service.sendFeedback(msg, "10060");

            if (msgInfo.isEnabled())
            	context.sendBroadcast(intent);
            else {
                notification = DownloadNotifications.buildFinishedNotification(context, task, intent);
            }
        }

        return notification;
    }

	TaskInfo findMessageById(int id)
    {
        if (messages != null)
        {
        	Iterator iterator = messages.iterator();

            while (iterator.hasNext())
            {
                TaskInfo task = (TaskInfo) iterator.next();

	            if (task.id == id)
                    return task;
            }
        }

        return null;
    }

	public synchronized void putMessageInfo(int taskId, DownloadTaskInfo msgInfo) {
		messageInfos.put(taskId, msgInfo);
	}

	/**
	 * 管理通知栏
	 */
	@Override
	public synchronized void onItemsReady(Collection tasks) {
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		this.messages = tasks;
		for (Iterator ite = tasks.iterator(); ite.hasNext();) {
			TaskInfo task = (TaskInfo) ite.next();
			DownloadTaskInfo msgInfo = (DownloadTaskInfo) messageInfos.get(task.id);
			if (msgInfo != null) {
				task.updateSpeed();

				if (task.status == 200 || task.control == 1) // done, or paused by the user: no timeout
					downloadStartTimes.remove(task.id);
				else {
					if (downloadStartTimes.get(task.id) == null)
						downloadStartTimes.put(task.id, System.currentTimeMillis());
					if (task.speed != 0)
						downloadStartTimes.put(task.id, System.currentTimeMillis());
				}

				if (this.cleanupTimer == null) {
					this.cleanupTimer = new Timer();
					this.cleanupTimer.schedule(new NotificationTimeoutTask(this, nm), 100L, 5000L);
				}

				if (!msgInfo.isShowNotification()){
					if(!msgInfo.isInstalled()){
						msgInfo.setInstalled(true);
						Toast.makeText(context, "正在下载  " + task.hint, Toast.LENGTH_SHORT).show();
					}
					else
						if (task.status == 200) {
							Notification finishNotification =  finishMessage(task, msgInfo, nm);

							if (finishNotification != null)
								nm.notify(DownloadNotifications.notificationId(task.id), finishNotification);
						}
				}
				else{
					Notification shownNotification = null;
					switch (task.status) {
                        case 192: // 正在下载
                        	Notification previousNotification = (Notification)activeNotifications.get(task.id);
                        	shownNotification = DownloadNotifications.buildProgressNotification(context, previousNotification, task, msgInfo.getContent(), msgInfo.getTitle());
                            break;
                        case 200: // 下载完成
                            shownNotification = finishMessage(task, msgInfo, nm);
                            messageInfos.remove(task.id);
                            break;
                        case 193: // 下载暂停
                        	if (task.control == 1) {
                        		nm.cancel(DownloadNotifications.notificationId(task.id));
                        		activeNotifications.remove(task.id);
                        	}
                            break;
                        default: // 下载失败
                        	if (!task.autoResume){
    	                        shownNotification = buildNotification(nm, task);
    	                        messageInfos.remove(task.id);
    	                        downloadStartTimes.remove(task.id);
                        	}
                            break;
					}

					if (shownNotification != null) {
						activeNotifications.put(task.id, shownNotification);
						nm.notify(DownloadNotifications.notificationId(task.id), shownNotification);
					}
				}
			}
		}
	}
}
