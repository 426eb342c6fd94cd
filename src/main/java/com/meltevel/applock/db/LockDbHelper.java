package com.meltevel.applock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The screen filter table: per app the filter level (percent, as text) and the flags
 * enable_force_flag and enable_block_screen_off, stored as "1" or "0". A package has at most one
 * row; saving again replaces it.
 */
public class LockDbHelper extends DbTable {
	static final String TABLE = "screen_filter";

	public LockDbHelper(Context context) {
		super(context);
	}

	@Override
	String table() {
		return TABLE;
	}

	@Override
	String createSql() {
		return AppLockDbOpenHelper.CREATE_SCREEN_FILTER;
	}

	public long insert(String packageName, String filterLevel, boolean enableForceFlag,
			boolean enableBlockScreenOff) {
		final ContentValues values = new ContentValues();
		values.put("package_name", packageName);
		values.put("filter_level", filterLevel);
		values.put("enable_force_flag", enableForceFlag ? "1" : "0");
		values.put("enable_block_screen_off", enableBlockScreenOff ? "1" : "0");
		return write(d -> d.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE));
	}

	public long saveScreenFilter(String packageName, String filterLevel, boolean enableForceFlag,
			boolean enableBlockScreenOff) {
		return insert(packageName, filterLevel, enableForceFlag, enableBlockScreenOff);
	}

	/**
	 * The package's row, or an empty cursor when it has none.
	 */
	public Cursor getScreenFilter(String packageName) {
		open();
		return db.query(TABLE, null, "package_name=?", new String[] { packageName }, null, null, null);
	}

	public Cursor querySettings(String packageName) {
		return getScreenFilter(packageName);
	}

	public void deleteScreenFilter(String packageName) {
		delete(packageName);
	}
}
