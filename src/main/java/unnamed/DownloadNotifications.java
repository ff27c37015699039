/*
 * Builds the Android notifications for a download: an ongoing progress notification drawn from the
 * app's own "app_download_notification" layout, a finished one whose tap sends the given intent as
 * a broadcast, and a failed one. The layout, view ids and icons are looked up by name in the host
 * app's resources at runtime, so the app must ship those names. The progress builder also updates
 * the passed TaskInfo: it clamps a non-positive total and clears allowMobile after one alert.
 */
package unnamed;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.widget.RemoteViews;

public class DownloadNotifications {

    /**
     * Spaces ids apart by shifting left 11 bits, so 3 gives 6144; inputs of 1,048,576 and above
     * overflow int and wrap.
     */
    public static int notificationId(int i) {
        return i << 11;
    }

    /**
     * Looks the name up in the running app's package and gives 0 when it is absent; the layout and
     * drawable lookups below test for that 0.
     */
    private static int getResourceId(Context context, String name, String type) {
        return context.getResources().getIdentifier(name, type,
                context.getApplicationInfo().packageName);
    }

    public static Notification buildProgressNotification(Context context,
                                                         Notification record,
                                                         TaskInfo taskInfo,
                                                         String identifier,
                                                         String mediaType) {
        // A zero or negative total becomes 1 with 0 done, so the percentage below reads 0% instead
        // of dividing by zero.
        if (taskInfo.totalBytes <= 0) {
            taskInfo.currentBytes = 0;
            taskInfo.totalBytes = 1;
        }

        if (record == null)
            record = new Notification();

        // allowMobile is consumed here: the first build after it is set replaces the passed record
        // with a fresh Notification that may vibrate or sound, and later builds keep the record
        // silenced by the else branch.
        if (taskInfo.allowMobile) {
            taskInfo.allowMobile = false;
            record = new Notification();

            AudioManager audioManager = (AudioManager)
                    context.getSystemService(Context.AUDIO_SERVICE);
            // Silent mode matches no case, so it gets no defaults.
            switch (audioManager.getRingerMode()) {
                case AudioManager.RINGER_MODE_VIBRATE:
                    record.sound = null;
                    record.defaults |= Notification.DEFAULT_VIBRATE;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                    record.defaults |= Notification.DEFAULT_VIBRATE;
                    record.defaults |= Notification.DEFAULT_SOUND;
                    break;
            }
        } else {
            record.defaults = 0;
            record.sound = null;
            record.vibrate = null;
        }

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
                new Intent(), 0);

        record.icon = android.R.drawable.stat_sys_download;
        record.tickerText = "正在下载";
        record.flags |= Notification.FLAG_ONGOING_EVENT;
        record.flags |= Notification.FLAG_NO_CLEAR;
        record.contentIntent = contentIntent;

        int layoutId = getResourceId(context, "app_download_notification", "layout");
        // Without the layout in the app's resources the method returns null, so callers must
        // handle a null notification.
        if (layoutId == 0) {
            record = null;
        } else {
            record.contentView = new RemoteViews(context.getPackageName(), layoutId);

            // The icon is either a drawable resource name or an http address of a cached image
            String icon = taskInfo.icon;
            int drawableId;
            // notHttp is true when icon is null or does not start with "http", so it means "not an
            // http address".
            boolean notHttp = icon != null && icon.startsWith("http") ? false : true;
            // Entered when no usable named drawable is found: icon is null, empty, an http
            // address, or a name the drawable lookup maps to 0. drawableId is assigned only when
            // the first three tests fail.
            if (icon == null
                    || "".equals(icon)
                    || !notHttp
                    || (drawableId = getResourceId(context, icon, "drawable")) == 0) {
                // An icon name missing from the app falls back to the app's "push" drawable, then
                // to the system default app icon.
                if (icon == null || "".equals(icon) || notHttp) {
                    drawableId = getResourceId(context, "push", "drawable");
                    if (drawableId != 0) {
                        record.contentView.setImageViewResource(getResourceId(context, "download_icon", "id"),
                                drawableId);
                    } else {
                        record.contentView.setImageViewResource(getResourceId(context, "download_icon", "id"),
                                android.R.drawable.sym_def_app_icon);
                    }
                } else {
                    // An http icon is read from the image cache: identifier "abc" and mediaType
                    // "img" give imageCacheDir + "abc/img.png". A missing or unreadable file
                    // decodes to a null bitmap and falls back to the default app icon.
                    String iconPath = PushConfig.imageCacheDir + identifier + "/" + mediaType + ".png";
                    Bitmap iconBitmap = BitmapFactory.decodeFile(iconPath);

                    int targetId = context.getResources().getIdentifier("download_icon", "id", context.getPackageName());
                    if (iconBitmap != null) {
                        record.contentView.setImageViewBitmap(targetId, iconBitmap);
                    } else {
                        record.contentView.setImageViewResource(getResourceId(context, "download_icon", "id"),
                                android.R.drawable.sym_def_app_icon);
                    }
                }
            } else {
                // Reached for a non-http icon name that resolves to a drawable in the app.
                record.contentView.setImageViewResource(getResourceId(context, "download_icon", "id"),
                        drawableId);
            }

            if (taskInfo.totalBytes <= 0) {
                taskInfo.totalBytes = 1;
            }

            // The multiplication is done in long before dividing, so 30 of 60 bytes gives 50 for any
            // size.
            int progress = (int) (taskInfo.currentBytes * 100L / taskInfo.totalBytes);
            // hint is shown as the download name, and the same percent drives both the bar
            // (maximum 100) and the text, so 50 shows as "50%".
            record.contentView.setTextViewText(getResourceId(context, "download_name", "id"), taskInfo.hint);
            record.contentView.setProgressBar(getResourceId(context, "update_notification_progressbar", "id"),
                    100, progress, false);
            record.contentView.setTextViewText(getResourceId(context, "update_notification_progresstext", "id"),
                    progress + "%");
        }

        return record;
    }

    public static Notification buildFinishedNotification(Context context, TaskInfo taskInfo, Intent intentData) {
        // The request code is taskInfo.id, so finished notifications for different tasks get
        // distinct PendingIntents rather than one replacing another.
        PendingIntent contentIntent = PendingIntent.getBroadcast(context, taskInfo.id, intentData, 0);
        Notification notification = new Notification();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.icon = android.R.drawable.stat_sys_download_done;
        notification.tickerText = "下载成功";
        // recoverBuilder wraps the prepared Notification in a builder, which adds the task hint as
        // title, the text and the tap intent before build() returns a new object.
        notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(taskInfo.hint).setContentText("下载成功,点击安装！").setContentIntent(contentIntent).build();

        return notification;
    }

    public static Notification buildFailedNotification(Context context, String fileName) {
        // Tapping the failed notification fires an empty activity intent, and FLAG_AUTO_CANCEL
        // removes it after the tap.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, new Intent(), 0);
        Notification notification = new Notification();

        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.icon = android.R.drawable.stat_sys_warning;
        notification = Notification.Builder.recoverBuilder(context, notification).setContentTitle(fileName).setContentText("下载失败！").setContentIntent(contentIntent).build();

        return notification;
    }
}
