/*
 * Wraps a cursor so it can be handed across processes: ordinary Cursor calls go through
 * CursorWrapper, while the three CrossProcessCursor methods forward to the same cursor.
 */
package unnamed;

import android.database.CrossProcessCursor;
import android.database.Cursor;
import android.database.CursorWindow;
import android.database.CursorWrapper;

import sdk.download.DownloadProvider;

public class ProcessCursorWrapper extends CursorWrapper implements CrossProcessCursor {
   final DownloadProvider provider;
   private CrossProcessCursor crossProcessCursor;

   public ProcessCursorWrapper(DownloadProvider provider, Cursor cursor) {
      super(cursor);
      this.provider = provider;
      // The cast needs the wrapped cursor to implement CrossProcessCursor; any other Cursor throws
      // ClassCastException here at construction.
      this.crossProcessCursor = (CrossProcessCursor)cursor;
   }

   @Override
   public void fillWindow(int position, CursorWindow window) {
      this.crossProcessCursor.fillWindow(position, window);
   }

   @Override
   public CursorWindow getWindow() {
      return this.crossProcessCursor.getWindow();
   }

   @Override
   public boolean onMove(int oldPosition, int newPosition) {
      return this.crossProcessCursor.onMove(oldPosition, newPosition);
   }
}
