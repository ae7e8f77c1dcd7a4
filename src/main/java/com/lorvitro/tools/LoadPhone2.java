/*
 * Constructing it starts a thread that reloads ContactDB's contacts; the constructor returns at
 * once.
 */
package com.lorvitro.tools;

import android.content.Context;

/**
 * [功能描述]:后台重新读取联系人
 */
public class LoadPhone2 {

	public LoadPhone2(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContactDB db = ContactDB.Instance();
				db.setContext(context);
				db.setContact();
			}
		}).start();
	}
}
