/*
 * Unbound service that watches the contacts provider. On any change under it, the service starts a
 * background reload of the shared ContactDB through LoadPhone2.
 */
package com.lorvitro.service;

import android.app.Service;
import android.content.Intent;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.IBinder;
import android.provider.ContactsContract;

import com.lorvitro.tools.LoadPhone2;

/**
 * [功能描述]:监听通讯录变化，重新读取联系人
 */
public class ContacterSyncService extends Service {

	private ContentObserver observer;

	@Override
	public void onCreate() {
		super.onCreate();
		// The Handler is created in onCreate on the main looper, so onChange runs there and only
		// launches the reload thread.
		observer = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				new LoadPhone2(ContacterSyncService.this);
			}
		};
		// Passing true also reports changes to descendant URIs, not only the contacts root.
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, observer);
	}

	@Override
	public void onDestroy() {
		// Unregistering stops the observer from firing after the service ends.
		getContentResolver().unregisterContentObserver(observer);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
