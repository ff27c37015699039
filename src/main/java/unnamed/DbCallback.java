package unnamed;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * One of the service's tables, handed to a DbInitTask: created, rebuilt, or read once the database is ready.
 */
public interface DbCallback {
    void onCreateTables(SQLiteDatabase db);

    void onUpgradeTables(SQLiteDatabase db);

    void onQueried(SQLiteDatabase db, Cursor cursor);
}
