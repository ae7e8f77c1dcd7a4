/*
 * Serializable contact holding an id, a display name and its phone numbers. refresh queries the
 * phone rows for this id again and replaces the name and numbers from them.
 */
package com.lorvitro.tools;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * [功能描述]:联系人
 */
public class Contact implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id;
	public String name;
	public List<String> numerosOrAddresses = new ArrayList<String>();

	public Contact(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * [从通讯录重新读取姓名和号码]
	 */
	public void refresh(ContentResolver resolver) {
		Cursor cursor = resolver.query(Phone.CONTENT_URI, new String[] { Phone.DISPLAY_NAME, Phone.NUMBER },
				Phone.CONTACT_ID + "=?", new String[] { id }, null);
		// A null cursor leaves name and numbers unchanged.
		if (cursor == null)
			return;
		List<String> numbers = new ArrayList<String>();
		while (cursor.moveToNext()) {
			// Every row carries the display name, so the last row's name wins. With no rows the
			// old name is kept but the number list becomes empty.
			name = cursor.getString(0);
			numbers.add(cursor.getString(1));
		}
		cursor.close();
		// The list is built fresh and assigned at the end, so anyone holding the old list is not
		// affected by the rebuild.
		numerosOrAddresses = numbers;
	}
}
