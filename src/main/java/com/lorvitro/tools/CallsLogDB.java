/*
 * Reads the device call log through the content resolver into a list of plain CallsLog records
 * with cached name, number and date, newest first.
 */
package com.lorvitro.tools;

import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog.Calls;

import java.util.ArrayList;
import java.util.List;

/**
 * [功能描述]:手机通话记录
 */
public class CallsLogDB {

	private Context context;

	public CallsLogDB(Context context) {
		this.context = context;
	}

	/**
	 * [读取全部通话记录，最新的在前]
	 */
	public List<CallsLog> getAllCallsLog() {
		List<CallsLog> list = new ArrayList<CallsLog>();
		Cursor cursor = context.getContentResolver().query(Calls.CONTENT_URI,
				new String[] { Calls.CACHED_NAME, Calls.NUMBER, Calls.DATE }, null, null, Calls.DATE + " DESC");
		// A null cursor yields an empty list rather than an exception.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				CallsLog log = new CallsLog();
				// Column indices follow the projection order: 0 is name, 1 is number, 2 is date.
				// The cached name can be null.
				log.name = cursor.getString(0);
				log.number = cursor.getString(1);
				log.date = cursor.getLong(2);
				list.add(log);
			}
			cursor.close();
		}
		return list;
	}

	/**
	 * 一条通话记录
	 */
	public static class CallsLog {
		public String name;
		public String number;
		/**
		 * Milliseconds since the epoch, as stored in Calls.DATE.
		 */
		public long date;
	}
}
