/*
 * Process-wide store of contacts read from the phone-number table of the contacts provider.
 * setContact groups phone rows by contact id into Contact objects, keeps the name-sorted order,
 * and swaps in a new list; getContacts hands out the current list. setContext must run before
 * setContact, and LoadPhone2 does both on a background thread.
 */
package com.lorvitro.tools;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * [功能描述]:通讯录联系人
 */
public class ContactDB {

	private static ContactDB instance;
	private Context context;
	private List<Contact> contacts = new ArrayList<Contact>();

	private ContactDB() {
	}

	public static synchronized ContactDB Instance() {
		if (instance == null)
			instance = new ContactDB();
		return instance;
	}

	public void setContext(Context context) {
		// Keeps the application context, so the long-lived singleton does not hold an activity.
		this.context = context.getApplicationContext();
	}

	public List<Contact> getContacts() {
		return contacts;
	}

	/**
	 * [读取全部联系人及其号码]
	 */
	public void setContact() {
		Cursor cursor = context.getContentResolver().query(Phone.CONTENT_URI,
				new String[] { Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.NUMBER }, null, null,
				Phone.DISPLAY_NAME);
		// LinkedHashMap keeps first-seen order, so contacts stay sorted by display name as the
		// query returns them.
		Map<String, Contact> map = new LinkedHashMap<String, Contact>();
		if (cursor != null) {
			while (cursor.moveToNext()) {
				String id = cursor.getString(0);
				Contact contact = map.get(id);
				if (contact == null) {
					// The name comes from the first row seen for an id; later rows only add
					// numbers. For example, two rows for id 7 give one Contact with two numbers.
					contact = new Contact(id, cursor.getString(1));
					map.put(id, contact);
				}
				contact.numerosOrAddresses.add(cursor.getString(2));
			}
			cursor.close();
		}
		// A new list replaces the old one, so lists already handed out by getContacts stay
		// unchanged.
		contacts = new ArrayList<Contact>(map.values());
	}
}
