package com.ts.ysdw;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

// The stream table (CONTENT_URI) and the downloads and bookmarks table (DOWNLOAD_URI); the
// first path segment of a URI names its table. A row is named by its province, city and title.
public class ysdwProvider extends ContentProvider {
	static final String AUTHORITY = "com.ts.ysdw.provider";
	public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/video");
	public static final Uri DOWNLOAD_URI = Uri.parse("content://" + AUTHORITY + "/download");
	// The text columns come first, the numbers (default 0) after them.
	public static final String[] ALLCOLUMN = { "province", "city", "title", "url", "hdurl", "ldurl",
			"url2", "picurl", "citytype", "szorder", "lastoktime", "reflashtime", "updatetime",
			"playoktimes", "playtimes", "playokmode" };
	/**
	 * The first six names, up to citytype, are TEXT (onCreate passes 6) and the rest INTEGER.
	 * Reordering either array changes which columns hold text.
	 */
	public static final String[] DOWNLOADCOLUMN = { "province", "city", "title", "url", "localuri",
			"citytype", "updatetime", "totalsize", "finishsize", "playokmode", "level", "favlevel",
			"isacceptranges", "isconnecterror", "lastaudiotime", "lastplaytime", "isfinish" };
	/**
	 * The placeholders follow the order that update binds them in: province, city, title.
	 */
	static final String KEY = "province = ? AND city = ? AND title = ?";
	SQLiteOpenHelper mHelper;

	static class DbHelper extends SQLiteOpenHelper {
		DbHelper(Context ctx) {
			// Version 1 with an empty onUpgrade means a change to the column arrays reaches only a
			// newly created ysdw.db.
			super(ctx, "ysdw.db", null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// nText counts the leading TEXT columns. Here 10 covers province through szorder.
			createTable(db, "video", ALLCOLUMN, 10);
			createTable(db, "download", DOWNLOADCOLUMN, 6);
		}

		void createTable(SQLiteDatabase db, String table, String[] cols, int nText) {
			StringBuilder sql = new StringBuilder("CREATE TABLE " + table + " (");
			// For cols {a, b, c} and nText 1 this builds "CREATE TABLE t (a TEXT, b INTEGER
			// DEFAULT 0, c INTEGER DEFAULT 0)".
			for (int i = 0; i < cols.length; i++)
				// isfinish 10 is a row that is not queued: a play or a bookmark (DownloadData leaves 10 out)
				sql.append(i == 0 ? "" : ", ").append(cols[i]).append(i < nText ? " TEXT"
						: " INTEGER DEFAULT " + ("isfinish".equals(cols[i]) ? 10 : 0));
			db.execSQL(sql.append(")").toString());
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	@Override
	public boolean onCreate() {
		mHelper = new DbHelper(getContext());
		return true;
	}

	String table(Uri uri) {
		// Only the first segment counts, so ".../video/5" still names the video table. A URI with
		// no path segment throws IndexOutOfBoundsException.
		return uri.getPathSegments().get(0);
	}

	// The selection is wrapped in "(...)", so callers may pass "a) AND (b" and "a) GROUP BY (b";
	// the sort order may end in "LIMIT n".
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		qb.setTables(table(uri));
		return qb.query(mHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// SQLiteDatabase.insert gives -1 when no row was stored, so the returned URI then ends in
		// "/-1".
		long id = mHelper.getWritableDatabase().insert(table(uri), null, values);
		return ContentUris.withAppendedId(uri, id);
	}

	// Callers pass no selection: the row named by the province, city and title in values changes.
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// With the key in place, values must carry all three name columns. They are also written
		// back, to the same values.
		if (selection == null) {
			selection = KEY;
			selectionArgs = new String[] { values.getAsString("province"), values.getAsString("city"),
					values.getAsString("title") };
		}
		return mHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// A null selection deletes every row of the table.
		return mHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
