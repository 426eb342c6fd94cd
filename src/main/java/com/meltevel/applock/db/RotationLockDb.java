package com.meltevel.applock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Apps whose screen rotation is locked while they run (service action 11). One row (package_name) per app; inserting a package twice keeps one row.
 */
public class RotationLockDb extends DbTable {
	static final String TABLE = "rotation_lock";

	public RotationLockDb(Context context) {
		super(context);
	}

	@Override
	String table() {
		return TABLE;
	}

	@Override
	String createSql() {
		return AppLockDbOpenHelper.createPackageTable(TABLE);
	}

	public long insert(String packageName) {
		final ContentValues values = new ContentValues();
		values.put("package_name", packageName);
		return write(d -> d.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE));
	}
}
