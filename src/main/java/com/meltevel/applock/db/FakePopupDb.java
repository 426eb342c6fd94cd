package com.meltevel.applock.db;

import android.content.Context;

/**
 * Apps that show the fake crash popup before the lock screen (service action 14).
 */
public class FakePopupDb extends PackageTable {
	static final String TABLE = "fake_popup";

	public FakePopupDb(Context context) {
		super(context);
	}

	@Override
	String table() {
		return TABLE;
	}
}
