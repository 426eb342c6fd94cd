/*
 * Holds the locked apps table; its name and create statement come from the shared open helper, so
 * DbTable's create, query and delete work on it.
 */
package com.meltevel.applock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * The locked apps: package_name and label. Inserting a package again replaces its label.
 */
public class LockedAppsDb extends DbTable {
	static final String TABLE = "locked_apps";

	public LockedAppsDb(Context context) {
		super(context);
	}

	@Override
	String table() {
		return TABLE;
	}

	@Override
	String createSql() {
		return AppLockDbOpenHelper.CREATE_LOCKED_APPS;
	}

	public long insert(String packageName, String label) {
		final ContentValues values = new ContentValues();
		values.put("package_name", packageName);
		values.put("label", label);
		// Returns the new row id, or -1 when the insert fails; without open() the database is
		// opened and closed for this one call.
		return write(d -> d.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE));
	}
}
