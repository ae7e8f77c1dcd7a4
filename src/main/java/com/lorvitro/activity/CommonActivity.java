/*
 * Shows the contact-detail layout with only its title and a back button that closes the screen; no
 * contact data is loaded.
 */
package com.lorvitro.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lorvitro.R;

public class CommonActivity extends BaseActivity implements View.OnClickListener {

    private TextView back_btn;
    private TextView main_title;

    @Override
    public void initViews(Bundle savedInstanceState) {
        setContentView(R.layout.contact_detail);
        back_btn = getView(R.id.back_btn);
        main_title = getView(R.id.main_title);
        back_btn.setOnClickListener(this);
    }

    @Override
    public void loadData() {
        // The title is set in loadData, which needs main_title already found by initViews.
        main_title.setText("联系人详情");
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

}
