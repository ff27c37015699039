/*
 * Manages the download provider's SQLite database at schema version 101, handing table creation
 * and removal to static DownloadProvider helpers.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import sdk.download.DownloadProvider;

public final class DatabaseHelper extends SQLiteOpenHelper {
   final DownloadProvider provider;

   public DatabaseHelper(DownloadProvider provider, Context c) {
      super(c, DownloadProvider.databaseName(), null, 101);
      this.provider = provider;
   }

   @Override
   public void onCreate(SQLiteDatabase db) {
      DownloadProvider.createTable(this.provider, db);
   }

   @Override
   public void onUpgrade(SQLiteDatabase db, int oldV, int newV) {
      // the upgrade from 31 to 100 keeps the existing table
      if (oldV != 31 || newV != 100) {
         // Every other version pair, including any upgrade to the 101 passed to the constructor,
         // drops and recreates the table, so its rows are lost.
         DownloadProvider.dropTable(this.provider, db);
         DownloadProvider.createTable(this.provider, db);
      }

   }
}
