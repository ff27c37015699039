package unnamed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DbInitTask extends TaskEvent {

	protected Cursor cursor;
	List tables;                 // DbCallback 列表
	Context context;
	protected SQLiteDatabase database;

	public DbInitTask(Context context) {
		super(1);
		this.context = context;
		tables = new LinkedList();
	}

	public void addTable(DbCallback handler){
		tables.add(handler);
	}

	boolean rebuildTables;
	public void setRebuildTables(boolean rebuildTables) {
		this.rebuildTables = rebuildTables;
	}

	@Override
	public void execute() throws IOException, InterruptedException {
		super.execute();

		database = DatabaseManager.getDatabase(context);
		if (database.getVersion() < 4) {
			database.execSQL("DROP TABLE IF EXISTS config");
			database.execSQL("DROP TABLE IF EXISTS configimsi");
			database.execSQL("DROP TABLE IF EXISTS unSendData");
			database.execSQL("DROP TABLE IF EXISTS tempSendData");
		}
		for (Iterator i = tables.iterator(); i.hasNext();) {
			DbCallback handler = (DbCallback)i.next();
			handler.onCreateTables(database);
		}
		database.setVersion(4);
		for (Iterator i = tables.iterator(); i.hasNext();) {
			DbCallback handler = (DbCallback)i.next();
			if(rebuildTables)
				handler.onUpgradeTables(database);
			else
			    handler.onQueried(database, cursor);
		}

		Dispatcher.getInstance().dispatch(new StatusEvent(-980948));
		Dispatcher.getInstance().flush();
	}

	@Override
	public final int getType() {
		return -2147483640;
	}


	@Override
	public void release() {
		super.release();
		if (cursor != null) {
			try {
				cursor.close();
			} catch (Exception exception) {
				;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		stopRequested = true;
		done = true;
	}

	@Override
	protected void onFinish() {
		DatabaseManager.close();
	}


}
