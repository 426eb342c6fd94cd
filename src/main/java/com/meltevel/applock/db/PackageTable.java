package com.meltevel.applock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * A table of package names alone (package_name), one row per app; inserting a package twice keeps
 * one row.
 */
abstract class PackageTable extends DbTable {

	PackageTable(Context context) {
		super(context);
	}

	@Override
	String createSql() {
		return AppLockDbOpenHelper.createPackageTable(table());
	}

	public long insert(String packageName) {
		final ContentValues values = new ContentValues();
		values.put("package_name", packageName);
		return write(d -> d.insertWithOnConflict(table(), null, values, SQLiteDatabase.CONFLICT_IGNORE));
	}
}
