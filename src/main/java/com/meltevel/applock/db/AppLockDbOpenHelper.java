package com.meltevel.applock.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The one database file that holds the five per-app tables. Every table is keyed by package name,
 * so a package has at most one row in each.
 */
class AppLockDbOpenHelper extends SQLiteOpenHelper {
	static final String DATABASE_NAME = "applock.db";
	static final int DATABASE_VERSION = 1;

	static final String CREATE_LOCKED_APPS = "CREATE TABLE IF NOT EXISTS " + LockedAppsDb.TABLE
			+ " (package_name TEXT PRIMARY KEY NOT NULL, label TEXT)";
	static final String CREATE_SCREEN_FILTER = "CREATE TABLE IF NOT EXISTS " + LockDbHelper.TABLE
			+ " (package_name TEXT PRIMARY KEY NOT NULL, filter_level TEXT,"
			+ " enable_force_flag TEXT, enable_block_screen_off TEXT)";

	AppLockDbOpenHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Statement for a table that holds only package names.
	 */
	static String createPackageTable(String table) {
		return "CREATE TABLE IF NOT EXISTS " + table + " (package_name TEXT PRIMARY KEY NOT NULL)";
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_LOCKED_APPS);
		db.execSQL(CREATE_SCREEN_FILTER);
		db.execSQL(createPackageTable(RotationLockDb.TABLE));
		db.execSQL(createPackageTable(FakePopupDb.TABLE));
		db.execSQL(createPackageTable(FingerPopupDb.TABLE));
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
