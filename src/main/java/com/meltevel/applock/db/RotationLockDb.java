package com.meltevel.applock.db;

import android.content.Context;

/**
 * Apps whose screen rotation is locked while they run (service action 11).
 */
public class RotationLockDb extends PackageTable {
	static final String TABLE = "rotation_lock";

	public RotationLockDb(Context context) {
		super(context);
	}

	@Override
	String table() {
		return TABLE;
	}
}
