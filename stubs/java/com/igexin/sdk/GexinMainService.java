// Stand-in for the push SDK's service (com.igexin.sdk.GexinMainService). It runs the service's tasks of
// package unnamed through their Dispatcher: the start-up task (its tables), the ServiceController (the
// heartbeat and the reconnects) and, on the way out, the disconnect task. It reaches no push server: each
// connection attempt fails and the tasks are told so; what would go to the server stays in unSendData.
package com.igexin.sdk;

import android.app.Service;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.IBinder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import unnamed.ConnectTask;
import unnamed.DatabaseManager;
import unnamed.DbCallback;
import unnamed.DisconnectTask;
import unnamed.Dispatcher;
import unnamed.StartUpTask;
import unnamed.ItemInfo;
import unnamed.Packet;
import unnamed.PushSession;
import unnamed.ServiceController;
import unnamed.TaskBase;

public class GexinMainService extends Service {
    /** Broadcast with each report to the app: extra "code" (6: the connection failed), and its bundle. */
    public static final String ACTION_STATUS = "com.igexin.sdk.action.STATUS";

    public Dispatcher a;
    /** A disconnect was asked for. */
    public boolean b;
    public boolean d;
    /** The tables are known to be ready: the start-up skips creating them. */
    public boolean q;
    public DbCallback h = new Table("config", "id INTEGER PRIMARY KEY, value TEXT");
    public DbCallback i = new Table("table_message", "id INTEGER PRIMARY KEY AUTOINCREMENT, messageid TEXT, "
            + "taskid TEXT, appid TEXT, key TEXT, msgextra BLOB, createtime TEXT");
    public DbCallback j = new Table("unSendData", "id INTEGER PRIMARY KEY AUTOINCREMENT, data TEXT, time INTEGER");
    public final Database database = new Database();
    public final ConnectionManager connectionManager = new ConnectionManager();

    @Override
    public void onCreate() {
        super.onCreate();
        a = Dispatcher.getInstance();
        StartUpTask startUp = new StartUpTask(this);
        ServiceController controller = new ServiceController(this);
        a.register(startUp);
        a.register(controller);
        startUp.start();
        controller.start();
    }

    @Override
    public void onDestroy() {
        new DisconnectTask(this).start();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /** Connects to the push server: there is none here, so the connection fails (0). */
    public int a(boolean first) {
        PushSession.isOnline = false;
        return 0;
    }

    /** Reconnects through the connect task; 1 when online after it, else 0. */
    public int b() {
        new ConnectTask(this, true, false).start();
        return PushSession.isOnline ? 1 : 0;
    }

    public void a(int code, Bundle extras) {
        Intent intent = new Intent(ACTION_STATUS).setPackage(getPackageName()).putExtra("code", code);
        if (extras != null) {
            intent.putExtras(extras);
        }
        sendBroadcast(intent);
    }

    /** Reports a pushed message's downloaded resources. */
    public void a(String appId, String fileName, String result, String json) throws UnsupportedEncodingException {
        unsent("appid=" + URLEncoder.encode(appId, "UTF-8") + "&file=" + URLEncoder.encode(fileName, "UTF-8")
                + "&result=" + result + "&data=" + URLEncoder.encode(json, "UTF-8"));
    }

    public void sendFeedback(ItemInfo message, String action) {
        unsent("messageid=" + message.getMessageId() + "&taskid=" + message.getTaskId() + "&action=" + action);
    }

    /** Sends what stayed unsent once its time is out: with no server, it stays. */
    public void resendExpiredMessage() {
    }

    public static Object getCacheManager() {
        return null;
    }

    private void unsent(String data) {
        ContentValues values = new ContentValues();
        values.put("data", data);
        values.put("time", System.currentTimeMillis());
        database.insert("unSendData", values);
    }

    public class Database {
        public long insert(String table, ContentValues values) {
            return DatabaseManager.getDatabase(GexinMainService.this).insert(table, null, values);
        }
    }

    public class ConnectionManager {
        /** Sends message to url: with no push server the request fails at once, which starts onFailure. */
        public void sendRequest(String url, int kind, Object cache, Packet message, boolean keep, int timeoutSeconds,
                                TaskBase onFailure) {
            onFailure.start();
        }
    }

    static final class Table implements DbCallback {
        final String name;
        final String columns;

        Table(String name, String columns) {
            this.name = name;
            this.columns = columns;
        }

        @Override
        public void onCreateTables(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + name + " (" + columns + ")");
        }

        @Override
        public void onUpgradeTables(SQLiteDatabase db) {
            db.execSQL("DROP TABLE IF EXISTS " + name);
            onCreateTables(db);
        }

        @Override
        public void onQueried(SQLiteDatabase db, Cursor cursor) {
        }
    }
}
