/*
 * Process-wide singleton that mirrors the user's login and profile state in public fields, and
 * copies it to and from the private SharedPreferences file user_config. getUserConfig overwrites
 * every persisted field from storage, using defaults where keys are missing. saveUserConfig writes
 * the same thirteen keys back. isloaded is the one field left out of both, so it resets with each
 * process.
 */
package com.lorvitro.entity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * [功能描述]:用户配置，保存在 SharedPreferences 中
 */
public class UserConfig {

	private static final String NAME = "user_config";
	private static UserConfig instance;

	public boolean isFirst = true;
	public boolean isLive;
	// Per process, not saved: true at each start, so that the start asks the server once.
	public boolean isloaded = true;
	public boolean isLogin;
	public boolean isupdate;
	public String phone = "";
	public String password = "";
	public String uid = "";
	public String balance = "";
	public String validate = "";
	public String nickname_l = "";
	public String user_icon_l = "";
	public String hotline = "";
	public String update_url = "";

	private UserConfig() {
	}

	/**
	 * Creates the instance on the first call; later calls return the same object, so every screen
	 * shares one set of fields.
	 */
	public static UserConfig instance() {
		if (instance == null)
			instance = new UserConfig();
		return instance;
	}

	/**
	 * Reloading replaces the in-memory values, so changes made since the last saveUserConfig are
	 * lost. Missing keys give isFirst true, the other booleans false and the strings empty.
	 */
	public void getUserConfig(Context context) {
		SharedPreferences sp = context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
		isFirst = sp.getBoolean("isFirst", true);
		isLive = sp.getBoolean("isLive", false);
		isLogin = sp.getBoolean("isLogin", false);
		isupdate = sp.getBoolean("isupdate", false);
		phone = sp.getString("phone", "");
		password = sp.getString("password", "");
		uid = sp.getString("uid", "");
		balance = sp.getString("balance", "");
		validate = sp.getString("validate", "");
		nickname_l = sp.getString("nickname_l", "");
		user_icon_l = sp.getString("user_icon_l", "");
		hotline = sp.getString("hotline", "");
		update_url = sp.getString("update_url", "");
	}

	/**
	 * commit() blocks until the values are written to disk, so calling this on the main thread
	 * waits on storage.
	 */
	public void saveUserConfig(Context context) {
		context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit()
				.putBoolean("isFirst", isFirst)
				.putBoolean("isLive", isLive)
				.putBoolean("isLogin", isLogin)
				.putBoolean("isupdate", isupdate)
				.putString("phone", phone)
				.putString("password", password)
				.putString("uid", uid)
				.putString("balance", balance)
				.putString("validate", validate)
				.putString("nickname_l", nickname_l)
				.putString("user_icon_l", user_icon_l)
				.putString("hotline", hotline)
				.putString("update_url", update_url)
				.commit();
	}
}
