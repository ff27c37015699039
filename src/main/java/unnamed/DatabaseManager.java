package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DatabaseManager {

	private static SQLiteDatabase database;
    public static String dbName = "gxsdkdb.db";

	public static SQLiteDatabase getDatabase(Context context) {
		if (database == null || (!database.isOpen()))
			database = context.openOrCreateDatabase(dbName, 0, null);
		return database;
	}


	public static void close() {
		if (database != null) {
			database.close();
			database = null;
		}
	}

}
