package com.meltevel.applock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Apps that show the fake crash popup before the lock screen (service action 14). One row (package_name) per app; inserting a package twice keeps one row.
 */
public class FakePopupDb extends DbTable {
	static final String TABLE = "fake_popup";

	public FakePopupDb(Context context) {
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
