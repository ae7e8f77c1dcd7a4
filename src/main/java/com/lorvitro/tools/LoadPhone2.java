package com.lorvitro.tools;

import com.lorvitro.activity.MainActivity;

/**
 * [功能描述]:后台重新读取联系人
 */
public class LoadPhone2 {

	public LoadPhone2(final MainActivity activity) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ContactDB db = ContactDB.Instance();
				db.setContext(activity);
				db.setContact();
			}
		}).start();
	}
}
