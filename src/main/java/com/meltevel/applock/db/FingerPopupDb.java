package com.meltevel.applock.db;

import android.content.Context;

/**
 * Apps that show the fingerprint popup before the lock screen (service action 18).
 */
public class FingerPopupDb extends PackageTable {
	static final String TABLE = "finger_popup";

	public FingerPopupDb(Context context) {
		super(context);
	}

	@Override
	String table() {
		return TABLE;
	}
}
