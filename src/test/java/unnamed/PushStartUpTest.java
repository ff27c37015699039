package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;


import com.igexin.sdk.GexinMainService;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// The service's start-up task runs through the Dispatcher: the tables are made, then the connect
// task meets the failed connection, which the controller counts before it queues a retry.
@RunWith(RobolectricTestRunner.class)
public class PushStartUpTest {

    @Test
    public void startUpCreatesTablesThenTheConnectTaskReportsTheFailure() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildService(GexinMainService.class).create();

        Set<String> tables = new HashSet<String>();
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            tables = tables(app);
            if (ServiceController.failCount > 0 && tables.contains("unSendData")) {
                break;
            }
        }
        assertTrue(tables.toString(), tables.contains("config") && tables.contains("table_message") && tables.contains("unSendData"));
        assertEquals(1, ServiceController.failCount);
        Intent report = null;
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (GexinMainService.ACTION_STATUS.equals(intent.getAction())) {
                report = intent;
            }
        }
        assertEquals(6, report.getIntExtra("code", 0));
        assertTrue(PushSession.pushTime > 1L);
    }

    private static Set<String> tables(Application app) {
        Set<String> names = new HashSet<String>();
        if (!app.getDatabasePath(DatabaseManager.dbName).exists()) {
            return names;
        }
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(DatabaseManager.dbName).getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
        Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table'", null);
        while (c.moveToNext()) {
            names.add(c.getString(0));
        }
        c.close();
        db.close();
        return names;
    }
}
