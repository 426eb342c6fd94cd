package com.meltevel.applock.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * Open/close handling shared by the table classes. open() keeps the connection until close(). A
 * write made without open() opens the database for that call only and closes it again.
 */
abstract class DbTable {
	private final Context context;
	private AppLockDbOpenHelper helper;
	SQLiteDatabase db;

	DbTable(Context context) {
		this.context = context;
	}

	public void open() {
		if (db == null) {
			helper = new AppLockDbOpenHelper(context);
			db = helper.getWritableDatabase();
		}
	}

	public void close() {
		if (helper != null)
			helper.close();
		helper = null;
		db = null;
	}

	/** SQL that creates this table if it is missing. */
	abstract String createSql();

	abstract String table();

	public void createTable() {
		write(d -> {
			d.execSQL(createSql());
			return 0;
		});
	}

	/**
	 * Deletes the package's row; a package without a row is left as it is.
	 */
	public void delete(String packageName) {
		write(d -> d.delete(table(), "package_name=?", new String[] { packageName }));
	}

	/**
	 * All rows; the cursor needs the connection, so the caller closes it before close().
	 */
	public Cursor queryAll() {
		open();
		return db.query(table(), null, null, null, null, null, null);
	}

	/**
	 * Runs one write, opening the database for that call only when open() was not called.
	 */
	long write(Write write) {
		boolean once = db == null;
		open();
		try {
			return write.run(db);
		} finally {
			if (once)
				close();
		}
	}

	interface Write {
		long run(SQLiteDatabase db);
	}
}
