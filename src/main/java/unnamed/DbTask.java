package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;

public abstract class DbTask extends TaskEvent {

	Context context;
	public StatusEvent completionEvent;
	protected ContentValues contentValues;
	protected Cursor cursor;

	protected SQLiteDatabase database;

	public DbTask(Context context) {
		super(1);
		this.context = context;
	}

    public DbTask(Context context, ContentValues contentValues) {
    	super(1);
		this.context = context;
		this.contentValues = contentValues;
	}

	@Override
	public void execute() throws IOException, InterruptedException {
		super.execute();

		this.database = DatabaseManager.getDatabase(context);
		executeDb();

		if (completionEvent != null) {
			Dispatcher.getInstance().dispatch(completionEvent);
			Dispatcher.getInstance().flush();
		}
	}

	public abstract void executeDb();

	@Override
	public final int getType() {
		return -2147483641;
	}


	@Override
	public void release() {
		super.release();
		if (cursor != null && !cursor.isClosed()) {
			try {
				cursor.close();
			} catch (Exception exception) {
				;
			}
		}
	}

	@Override
	public void onStart() {
		stopRequested = true;
		done = true;
	}

	@Override
	protected void onFinish() {
		DatabaseManager.close();
	}


}
