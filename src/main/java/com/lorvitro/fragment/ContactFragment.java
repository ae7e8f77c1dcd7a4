/*
 * Shows the shared contact list from ContactDB in a two-line ListView built in code, and opens a
 * detail screen for a tapped row. showContacts rebuilds the rows from whatever ContactDB currently
 * holds. It runs when the view is created and when the public handler receives message 0, so code
 * that refreshes ContactDB can post 0 to update the screen. The contacts field keeps the list the
 * rows came from, which keeps tap positions aligned with Contact objects.
 */
package com.lorvitro.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.lorvitro.activity.ContactDetailActivity;
import com.lorvitro.tools.Contact;
import com.lorvitro.tools.ContactDB;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * [功能描述]:联系人，消息 0 时按 ContactDB 重新显示
 */
public class ContactFragment extends Fragment implements AdapterView.OnItemClickListener {

	private ListView listView;
	private List<Contact> contacts = new ArrayList<Contact>();

	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				showContacts();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		listView.setOnItemClickListener(this);
		showContacts();
		return listView;
	}

	private void showContacts() {
		// Skips the work when message 0 arrives before onCreateView has created the list.
		if (listView == null)
			return;
		// ContactDB swaps in a new list on reload rather than changing this one. This reference
		// therefore stays aligned with the rows until the next showContacts.
		contacts = ContactDB.Instance().getContacts();
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		for (Contact contact : contacts) {
			Map<String, String> row = new HashMap<String, String>();
			row.put("name", contact.name);
			// Only the first number is shown; a contact without numbers gets an empty second line.
			row.put("number", contact.numerosOrAddresses.isEmpty() ? "" : contact.numerosOrAddresses.get(0));
			rows.add(row);
		}
		listView.setAdapter(new SimpleAdapter(getActivity(), rows, android.R.layout.simple_list_item_2,
				new String[] { "name", "number" }, new int[] { android.R.id.text1, android.R.id.text2 }));
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Contact is Serializable, so the whole object travels as an Intent extra under
		// ContactDetailActivity.TAG.
		startActivity(new Intent(getActivity(), ContactDetailActivity.class)
				.putExtra(ContactDetailActivity.TAG, contacts.get(position)));
	}
}
