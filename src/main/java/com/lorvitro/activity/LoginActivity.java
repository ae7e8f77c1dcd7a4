/*
 * Login screen that checks the phone field has 11 characters and then sends phone and password
 * through AppActionImpl's Login call. A response with code 1 stores phone, password and uid in the
 * shared UserConfig, finishes any running MainActivity, sends message 1 to StartPageActivity and
 * opens a new MainActivity carrying App.theCode. Other buttons open the forgot-password and
 * register screens or close this one. loadData reads config, which initViews assigns, so it relies
 * on initViews having run first.
 */
package com.lorvitro.activity;

import android.app.ProgressDialog;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.lorvitro.App;
import com.lorvitro.R;
import com.lorvitro.entity.UserConfig;
import com.lorvitro.net.AppAction;
import com.lorvitro.net.AppActionImpl;
import com.lorvitro.tools.IcallUtils;
import com.lorvitro.tools.NetWorkUtils;
import com.lorvitro.tools.TUtils;
import com.lorvitro.tools.ViewUtils;
import com.lorvitro.ui.UpdateManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录页面
 */ 
public class LoginActivity extends BaseActivity{

	private EditText edit_phone,edit_password;
	private String phone,password;
	private ProgressDialog dialog;
	private ImageView login_back;
	private UserConfig config;
	
	@Override
	public void initVariables() {
		super.initVariables();
		mAllowFullScreen = false;
	}

	@Override
	public void initViews(Bundle savedInstanceState) {
		setContentView(R.layout.login);
		config = UserConfig.instance();
		edit_phone = getView(R.id.edit_phone);
		edit_password = getView(R.id.edit_password);
		login_back = getView(R.id.login_back);
	}

	@Override
	public void initListener() {
		super.initListener();
		ViewUtils.getViewUtils(this).setOnclick(R.id.login_commit, new ViewUtils.OnViewUtilsClick() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
		
		ViewUtils.getViewUtils(this).setOnclick(R.id.login_miss, new ViewUtils.OnViewUtilsClick() {
			@Override
			public void onClick(View v) { 
				AppManager.getAppManager().startActivity(LoginActivity.this, ForgetActivity.class);
			}
		});
		
		ViewUtils.getViewUtils(this).setOnclick(R.id.login_register, new ViewUtils.OnViewUtilsClick() {
			@Override
			public void onClick(View v) {
				AppManager.getAppManager().startActivity(LoginActivity.this, RegisterActivity.class);
			}
		});
		
		ViewUtils.getViewUtils(this).setOnclick(R.id.login_back, new ViewUtils.OnViewUtilsClick() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	@Override
	public void loadData() {
		// The update check runs only when isupdate is set and update_url is non-empty, so
		// update_url must be non-null here; if the package lookup fails, the version name passed
		// on stays "".
		if (config.isupdate && config.update_url.length() > 0) {
			String vString = "";
			try {
				vString = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			} catch (PackageManager.NameNotFoundException e1) {
			}
			UpdateManager updateManager = new UpdateManager(this, config.update_url, vString);
			updateManager.checkUpdate();
		}
	}
	
	public void login(){
		IcallUtils.hideSoftInput(this);
		phone = edit_phone.getText().toString();
		password = edit_password.getText().toString();
		
		// Only the length is checked: "1380013800" (10 characters) is rejected, while any 11
		// characters pass, digits or not; the password may be empty.
		if (phone.length() != 11) {
			Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
		} else {
			// Kept in a field so both the success and error callbacks can dismiss it.
			dialog = ProgressDialog.show(LoginActivity.this, "提示", "正在登录");
			AppAction app = new AppActionImpl(this);
			app.Login(phone, password, new Response.Listener<JSONObject>() {
				@Override
				public void onResponse(JSONObject arg0) {
					// With code left at -1, a missing or unparsable "code" falls through the
					// switch and nothing is saved; str is then the server "msg", or "" if parsing
					// failed before reaching it.
					int code = -1;
					String str = "", uid = "";
					try {
						code = arg0.getInt("code");
						str = arg0.getString("msg");
						if (arg0.has("data")) {
							JSONObject data = arg0.getJSONObject("data");
							if (data.has("uid")) {
								uid = data.getString("uid");
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}catch(Exception e){
						e.printStackTrace();
					}
					
					if(dialog!=null) dialog.dismiss();
					
					switch (code) {
					// Only code 1 counts as success; for any other code the toast below shows the
					// server's msg text.
					case 1:
						str = "登录成功！";
						config.phone = phone;
						config.password = password;
						config.uid = uid;
						config.isLogin = true;
						config.saveUserConfig(LoginActivity.this);
						// Closes an existing main screen so that only the one started below
						// remains.
						if(MainActivity.isInstantiated()){
							MainActivity.instance().finish();
						}
						
						
						StartPageActivity.handler.sendEmptyMessage(1);
						
						Bundle b = new Bundle();
						// MainActivity reads this "code" extra to choose which bottom menu items
						// appear and which page opens first.
						b.putString("code", App.theCode);
						AppManager.getAppManager().startActivity(LoginActivity.this,MainActivity.class,true,b);
						break;
					}
					TUtils.showShort(LoginActivity.this.getApplicationContext(), str);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0) {
					if(dialog!=null) dialog.dismiss();
					
					// The error toast tells a missing network apart from any other request
					// failure.
					if (NetWorkUtils.isNetWorkAvailable(LoginActivity.this)) {
						TUtils.showShort(LoginActivity.this, "请求失败，请稍后再试");
					} else {
						TUtils.showShort(LoginActivity.this, "请求失败，请检查网络");
					}
				}
			});
		}
	}
	

}
