// Stand-in for the push SDK's download service (sdk.download.DownloadService). On each change of the
// downloads table it reads the rows into TaskInfo items (one item per row for as long as the row lives),
// starts each row that is ready on its own thread, and hands the items to unnamed.DownloadTaskManager. A
// download reads its uri into the app's external files folder and writes its progress to its row: status
// 192 while it runs, then 200, or 400 when it fails.
package sdk.download;

import android.app.Service;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.IBinder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import unnamed.DownloadContract;
import unnamed.DownloadTaskManager;
import unnamed.ServiceObserver;
import unnamed.TaskInfo;

public class DownloadService extends Service {
    private final Map<Integer, TaskInfo> tasks = new LinkedHashMap<Integer, TaskInfo>();
    private final Set<Integer> running = Collections.synchronizedSet(new HashSet<Integer>());
    private ServiceObserver observer;

    public static void onProviderChanged(DownloadService service) {
        service.update();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        observer = new ServiceObserver(this);
        getContentResolver().registerContentObserver(DownloadContract.downloadUri, true, observer);
        update();
    }

    @Override
    public void onDestroy() {
        getContentResolver().unregisterContentObserver(observer);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void update() {
        Set<Integer> rows = new HashSet<Integer>();
        Cursor c = getContentResolver().query(DownloadContract.downloadUri, null, null, null, null);
        try {
            while (c.moveToNext()) {
                int id = c.getInt(c.getColumnIndexOrThrow("_id"));
                rows.add(id);
                TaskInfo task = tasks.get(id);
                if (task == null) {
                    task = new TaskInfo(id, text(c, "uri"), false, text(c, "hint"), null, null, number(c, "destination"),
                            0, 0, 0, 0, 0, 0, 0L, 0L, null, null, null, null, 0, 0, text(c, "description"),
                            null, null, null, null, null, null, null, null, null, 0L, 0, false);
                    tasks.put(id, task);
                }
                task.fileName = text(c, "_data");
                task.control = number(c, "control");
                task.status = number(c, "status");
                task.totalBytes = number(c, "total_bytes");
                task.currentBytes = number(c, "current_bytes");
                if (task.isReadyToStart(System.currentTimeMillis()) && running.add(id)) {
                    start(task);
                }
            }
        } finally {
            c.close();
        }
        tasks.keySet().retainAll(rows);
        DownloadTaskManager.getInstance(this).postItems(new ArrayList<TaskInfo>(tasks.values()));
    }

    // the row is running (192) before the items are handed on, so no one sees it pending
    private void start(final TaskInfo task) {
        task.status = 192;
        ContentValues values = new ContentValues();
        values.put("status", 192);
        getContentResolver().update(row(task), values, null, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        }, "download-" + task.id).start();
    }

    private void download(TaskInfo task) {
        ContentValues values = new ContentValues();
        try {
            URLConnection connection = new URL(task.uri).openConnection();
            InputStream in = connection.getInputStream();
            File file = new File(getExternalFilesDir(null), task.hint != null ? task.hint : "download" + task.id);
            values.put("_data", file.getPath());
            values.put("total_bytes", connection.getContentLength());
            getContentResolver().update(row(task), values, null, null);
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int done = 0;
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                    done += n;
                    values.clear();
                    values.put("current_bytes", done);
                    getContentResolver().update(row(task), values, null, null);
                }
            } finally {
                out.close();
                in.close();
            }
            values.clear();
            values.put("status", 200);
        } catch (IOException e) {
            values.clear();
            values.put("status", 400);
        }
        getContentResolver().update(row(task), values, null, null);
        running.remove(task.id);
    }

    private static Uri row(TaskInfo task) {
        return ContentUris.withAppendedId(DownloadContract.downloadUri, task.id);
    }

    private static String text(Cursor c, String column) {
        return c.getString(c.getColumnIndexOrThrow(column));
    }

    private static int number(Cursor c, String column) {
        return c.getInt(c.getColumnIndexOrThrow(column));
    }
}
