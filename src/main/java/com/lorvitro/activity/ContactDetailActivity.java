/*
 * Shows one contact passed in the intent: its name and a list of its numbers or addresses, where
 * tapping a row dials that entry through CallManager. initVariables reads and refreshes the
 * contact, initViews binds the views, and loadData fills them, so loadData needs both earlier
 * steps done.
 */
package com.lorvitro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvitro.R;
import com.lorvitro.adapter.ContactPhoneAdapter;
import com.lorvitro.tools.CallManager;
import com.lorvitro.tools.Contact;

public class ContactDetailActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    /**
     * Also the intent extra key under which callers must put the Serializable Contact.
     */
    public static final String TAG = "ContactDetailActivity";

    private ContactPhoneAdapter cpAdapter;

    private TextView back_btn;
    private ImageView contact_icon;
    private TextView contact_name;
    private ListView contact_phone;
    private TextView main_title;

    private Contact mContact;

    @Override
    public void initVariables() {
        super.initVariables();
        mContact = (Contact) this.getIntent().getSerializableExtra(ContactDetailActivity.TAG);
        // refresh gets the content resolver before anything is shown, so the views use the contact
        // as it stands after that call.
        mContact.refresh(getContentResolver());
    }

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.contact_detail);
        back_btn = getView(R.id.back_btn);
        main_title = getView(R.id.main_title);
        back_btn.setOnClickListener(this);
        contact_icon = getView(R.id.contact_icon);
        contact_name = getView(R.id.contact_name);
        contact_phone = getView(R.id.contact_phone);
        contact_phone.setOnItemClickListener(this);
    }

    @Override
    public void loadData() {
        main_title.setText("联系人详情");
        contact_name.setText(mContact.name);
        // Adapter rows follow the order of numerosOrAddresses, which onItemClick relies on.
        cpAdapter = new ContactPhoneAdapter(this, mContact.numerosOrAddresses);
        contact_phone.setAdapter(cpAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The tapped position indexes the same list the adapter was built from, so the dialled
        // entry matches the row; a new CallManager is made for each tap.
        CallManager call = new CallManager(this);
        call.DialBack(mContact.name, mContact.numerosOrAddresses.get(position));
    }

}
