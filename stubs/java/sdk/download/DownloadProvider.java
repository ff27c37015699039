// Stand-in for the push SDK's download provider (sdk.download.DownloadProvider): keeps the downloads table
// that unnamed.DownloadContract names in SQLite, under the authority that the manifest gives it. Rows are
// inserted on content://<authority>/download and read there, updated and deleted one by one at
// content://<authority>/download/<id>; each change is announced on the download URI.
package sdk.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import unnamed.DatabaseHelper;
import unnamed.DownloadContract;
import unnamed.ProcessCursorWrapper;

public class DownloadProvider extends ContentProvider {
    private static final String TABLE = "downloads";
    private DatabaseHelper helper;

    public static String databaseName() {
        return "downloads.db";
    }

    public static void createTable(DownloadProvider provider, SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, uri TEXT, hint TEXT, _data TEXT, "
                + "description TEXT, destination INTEGER, control INTEGER DEFAULT 0, status INTEGER DEFAULT 0, "
                + "total_bytes INTEGER DEFAULT 0, current_bytes INTEGER DEFAULT 0, data_6 TEXT, iswebicon INTEGER)");
    }

    public static void dropTable(DownloadProvider provider, SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
    }

    @Override
    public void attachInfo(Context context, ProviderInfo info) {
        DownloadContract.setAuthority(info.authority);
        super.attachInfo(context, info);
    }

    @Override
    public boolean onCreate() {
        helper = new DatabaseHelper(this, getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = helper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        return new ProcessCursorWrapper(this, cursor);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = helper.getWritableDatabase().insert(TABLE, null, values);
        changed();
        return ContentUris.withAppendedId(DownloadContract.downloadUri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().update(TABLE, values, "_id=?", new String[] {uri.getLastPathSegment()});
        changed();
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = helper.getWritableDatabase().delete(TABLE, "_id=?", new String[] {uri.getLastPathSegment()});
        changed();
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void changed() {
        getContext().getContentResolver().notifyChange(DownloadContract.downloadUri, null);
    }
}
