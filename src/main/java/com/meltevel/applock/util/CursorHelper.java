package com.meltevel.applock.util;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Turns table rows into maps.
 */
public class CursorHelper {

	/**
	 * One HashMap per row, column name to string value, in cursor order. Only rows whose keyColumn
	 * value is a key of filter are kept; a null filter keeps every row.
	 */
	public static List<HashMap> toRecordList(Context context, Cursor cursor, String keyColumn, Map filter) {
		List<HashMap> records = new ArrayList<HashMap>();
		if (cursor == null) {
			return records;
		}
		String[] columns = cursor.getColumnNames();
		int keyIndex = cursor.getColumnIndex(keyColumn);
		for (int i = 0; i < cursor.getCount(); i++) {
			cursor.moveToPosition(i);
			String key = keyIndex == -1 ? null : cursor.getString(keyIndex);
			if (filter != null && !filter.containsKey(key)) {
				continue;
			}
			HashMap record = new HashMap();
			for (int c = 0; c < columns.length; c++) {
				record.put(columns[c], cursor.getString(c));
			}
			records.add(record);
		}
		return records;
	}
}
