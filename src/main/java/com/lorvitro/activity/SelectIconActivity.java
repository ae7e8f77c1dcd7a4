/*
 * Edits the user's nickname and avatar. The pick button launches an image picker. onActivityResult
 * copies the chosen image into a cache file, stores it in file and previews it. Commit passes the
 * nickname and file to UploadFile; file is still null if nothing was picked. On code 1 the reply's
 * values update the UserConfig singleton, which is saved before the screen finishes with result
 * code 2.
 */
package com.lorvitro.activity;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvitro.R;
import com.lorvitro.entity.UserConfig;
import com.lorvitro.net.AppActionImpl;
import com.lorvitro.tools.TUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

/**
 * [功能描述]:修改昵称和头像，成功后返回结果码 2
 */
public class SelectIconActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Request code that lets onActivityResult recognise the picker's reply.
	 */
	private static final int PICK_IMAGE = 1;
	private ImageView img_icon;
	private EditText edit_nickname;
	private File file;
	private UserConfig config;

	@Override
	public void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.select_icon);
		config = UserConfig.instance();
		((TextView) getView(R.id.main_title)).setText("个人资料");
		img_icon = getView(R.id.img_icon);
		edit_nickname = getView(R.id.edit_nickname);
		// Prefilled with the stored nickname, so committing without edits resends the current
		// name.
		edit_nickname.setText(config.nickname_l);
		getView(R.id.back_btn).setOnClickListener(this);
		getView(R.id.btn_pick).setOnClickListener(this);
		getView(R.id.btn_commit).setOnClickListener(this);
	}

	@Override
	public void loadData() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_btn:
			finish();
			break;
		case R.id.btn_pick:
			startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK_IMAGE);
			break;
		case R.id.btn_commit:
			upload(edit_nickname.getText().toString().trim());
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or another request code is ignored, and any earlier file stays
		// selected.
		if (requestCode == PICK_IMAGE && resultCode == RESULT_OK && data != null) {
			try {
				// The name is always the same, so each pick overwrites the previous copy in the
				// cache directory.
				File picked = new File(getCacheDir(), "header.jpg");
				InputStream in = getContentResolver().openInputStream(data.getData());
				OutputStream out = new FileOutputStream(picked);
				byte[] buffer = new byte[4096];
				int n;
				// Copies in 4096-byte chunks and stops when read returns -1 at the end of the
				// stream.
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
				in.close();
				out.close();
				// file is set only after the copy and both closes succeed, so a failed copy keeps
				// the previous selection.
				file = picked;
				img_icon.setImageBitmap(BitmapFactory.decodeFile(file.getPath()));
			} catch (Exception e) {
				TUtils.showShort(this, "读取图片失败");
			}
		}
	}

	private void upload(final String name) {
		new AppActionImpl(this).UploadFile(name, file, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				if (response.optInt("code") == 1) {
					JSONObject data = response.optJSONObject("data");
					if (data != null) {
						// optString with a fallback keeps the stored value when the reply omits
						// nickname or icon.
						config.nickname_l = data.optString("nickname", config.nickname_l);
						config.user_icon_l = data.optString("icon", config.user_icon_l);
					}
					config.saveUserConfig(SelectIconActivity.this);
					// Result code 2 is the success signal this class documents for its caller.
					setResult(2);
					finish();
				} else {
					TUtils.showShort(SelectIconActivity.this, response.optString("msg"));
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				TUtils.showShort(SelectIconActivity.this, "请求失败，请检查网络");
			}
		});
	}
}
