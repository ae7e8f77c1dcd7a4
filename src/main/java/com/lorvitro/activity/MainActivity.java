/*
 * Main screen: four fragments in a CustomViewPager (dialer at index 0, contacts 1, found 2, more
 * 3), switched by four bottom menu items. onCreate runs initSystemBar, initVariables, the view
 * lookups, initListener and loadData, then flush, PreLoading, LoadPhone2, starts
 * ContacterSyncService and registers a receiver for "action_xiaoxi". The "code" intent extra sets
 * the layout: "1" hides the first two menu items and opens page 2. ChangeFragment and mHandler
 * send numbered messages to the fragments' own handlers, and the static instance and menu_bottom
 * let other screens reach this activity.
 */
package com.lorvitro.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvitro.R;
import com.lorvitro.adapter.FragmentAdapter;
import com.lorvitro.entity.UserConfig;
import com.lorvitro.fragment.ContactFragment;
import com.lorvitro.fragment.DialerFragment;
import com.lorvitro.fragment.FoundFragment;
import com.lorvitro.fragment.MoreFragment;
import com.lorvitro.listener.MainFragmentChangeListener;
import com.lorvitro.net.PreLoading;
import com.lorvitro.service.ContacterSyncService;
import com.lorvitro.tools.LoadPhone2;
import com.lorvitro.tools.NetWorkUtils;
import com.lorvitro.tools.SystemBarTintManager;
import com.lorvitro.ui.CustomViewPager;
import com.lorvitro.ui.UpdateManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Main screen with four fragments in a pager and a bottom menu. The last created instance is kept
 * in a static field until it is destroyed, so other screens can reach it.
 */
public class MainActivity extends FragmentActivity {
	/**
	 * Set in initVariables and cleared in onDestroy only while it still points to this activity.
	 */
	private static MainActivity instance;

	private List<Fragment> list_fragment = new ArrayList<Fragment>();
	private FragmentAdapter fadapter;
	private CustomViewPager main_fragment;

	private RelativeLayout menu_bottom_1, menu_bottom_2, menu_bottom_3, menu_bottom_4;
	/**
	 * Static so that showbottom and dismissbottom can reach it without an instance reference.
	 */
	private static LinearLayout menu_bottom;
	private ImageView image_1;
	/**
	 * True for 2 seconds after the first back press; EXIT_INFO in mHandler resets it.
	 */
	private boolean isExit = false;
	public static final int EXIT_INFO = 1010;
	private SharedPreferences sp;
	/**
	 * initVariables replaces this with the intent's "code" extra; onCreate and loadData compare it
	 * with "1".
	 */
	private String theCode = "1";

	public static MainActivity instance() {
		return instance;
	}

	public static final boolean isInstantiated() {
		return instance != null;
	}
	
	private void initSystemBar(){
		// FLAG_TRANSLUCENT_STATUS exists only from KitKat, so older versions keep the default
		// status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.main_app_color);//通知栏所需颜色
			
		}
	}
	
	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus(boolean on) {
		Window win = getWindow();
		WindowManager.LayoutParams winParams = win.getAttributes();
		final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
		if (on) {
			winParams.flags |= bits;
		} else {
			winParams.flags &= ~bits;
		}
		win.setAttributes(winParams);
	}

	public void initVariables() {
		// Assigned first because flush and LoadPhone2 in onCreate read the static instance rather
		// than this.
		instance = this;
		
		Intent intent = getIntent();
		if (intent != null) {
			theCode = intent.getStringExtra("code");
		}

		try {
			// Clearing first keeps exactly four entries, and the index order here is what
			// ChangeFragment and mHandler rely on when they cast get(0) and get(1).
			list_fragment.clear();
			list_fragment.add(new DialerFragment());
			list_fragment.add(new ContactFragment());
			list_fragment.add(new FoundFragment());
			list_fragment.add(new MoreFragment());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Two-press exit: a press at 0 s shows the toast and posts EXIT_INFO for 2000 ms
			// later; a second press at 1.5 s finishes and exits the process, while one at 2.5 s
			// starts the cycle again.
			if (!isExit) {
				isExit = true;
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				Message msg = new Message();
				msg.what = EXIT_INFO;
				mHandler.sendMessageDelayed(msg, 2000);
			} else {
				finish();
				System.exit(0);
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// Both back-key branches return false; every other key goes to the superclass.
		return false;
	}

	protected void onDestroy() {
		// Pairs with registerBroadcast in onCreate.
		unregisterReceiver(mReceiver);
		// A newer instance may already stand in the static fields; only this one's are cleared.
		if (instance == this) {
			instance = null;
			menu_bottom = null;
		}
		try {
			if (list_fragment != null) {
				list_fragment.clear();
				list_fragment = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onDestroy();
		System.gc();
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		initSystemBar();
		initVariables();
		
		sp = PreferenceManager.getDefaultSharedPreferences(this);
		
		menu_bottom_1 = (RelativeLayout) findViewById(R.id.menu_bottom_1);
		menu_bottom_2 = (RelativeLayout) findViewById(R.id.menu_bottom_2);
		menu_bottom_3 = (RelativeLayout) findViewById(R.id.menu_bottom_3);
		menu_bottom_4 = (RelativeLayout) findViewById(R.id.menu_bottom_4);
		
		// Code "1" hides the first two menu items; loadData then opens page 2 to match.
		if(theCode.equals("1")){
			menu_bottom_1.setVisibility(View.GONE);
			menu_bottom_2.setVisibility(View.GONE);
		}else{
			menu_bottom_1.setVisibility(View.VISIBLE);
			menu_bottom_2.setVisibility(View.VISIBLE);
		}

		main_fragment = (CustomViewPager) findViewById(R.id.main_fragment);
		image_1 = (ImageView) findViewById(R.id.image_1);
		menu_bottom = (LinearLayout) findViewById(R.id.menu_bottom);
		initListener();
		loadData();
		
		//刷新
		flush();
		
		// Posted to the main-thread handler, so PreLoading is created only after onCreate has
		// returned.
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				new PreLoading(MainActivity.this);
			}
		});

		new LoadPhone2(instance);
		
		startService(new Intent(this, ContacterSyncService.class));
		
		registerBroadcast();
	}
	
	private void registerBroadcast(){
		IntentFilter filter = new IntentFilter();
		filter.addAction("action_xiaoxi");
		registerReceiver(mReceiver, filter);
	}
	
	/** 
     * 定义广播接收者，收到消息广播时弹出提示框
     */  
    BroadcastReceiver mReceiver = new BroadcastReceiver() {  
        @Override  
        public void onReceive(Context context, Intent intent) {  
            // Matches the single action added in registerBroadcast; the dialog is shown before the
            // "Mes_Title" broadcast goes out.
            if(intent != null && intent.getAction().equals("action_xiaoxi")){  
                showXiaoXi();
                sendTitleBroadcast();
            }  
        }  
          
    };  
    

    protected void sendTitleBroadcast() {
		Intent intent = new Intent();
		intent.setAction("Mes_Title");
		sendBroadcast(intent);
	}

	// 弹出提示框
	@SuppressLint("InflateParams")
	protected void showXiaoXi() {
		// The title and text come from the default preferences; when both are empty no dialog
		// appears, though onReceive still sends the title broadcast.
		String title = sp.getString("title", "");
		String msg = sp.getString("msg", "");
		if(!title.equals("") || !msg.equals("")){
			RelativeLayout layout = (RelativeLayout) LayoutInflater.from(this).inflate(R.layout.act_dialog, null);
			final Dialog dialog = new AlertDialog.Builder(this).create();
			dialog.show();
			dialog.setCanceledOnTouchOutside(true); // 设置点击Dialog外部任意区域关闭Dialog
	
			dialog.getWindow().setContentView(layout);
			Button dialog_cancel = (Button) layout.findViewById(R.id.dialog_cancel);
			Button dialog_ok = (Button) layout.findViewById(R.id.dialog_ok);
	
			dialog_cancel.setText("关闭");
			dialog_ok.setText("查看");
			dialog_cancel.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					dialog.dismiss();
				}
			});
			dialog_ok.setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View arg0) {
					// The view button opens MyMessageActivity and then closes the dialog.
					Intent intent = new Intent(MainActivity.this, MyMessageActivity.class);
					startActivity(intent);
					dialog.dismiss();
				}
			});
			TextView dialog_text_about = (TextView) layout.findViewById(R.id.dialog_text_about);
			TextView dialog_text = (TextView) layout.findViewById(R.id.dialog_text);
			dialog_text.setText(title);
			dialog_text_about.setText(msg);
		}
    }
	
	/**
	 * menu_bottom is static, assigned in onCreate and cleared in onDestroy, so both methods need a
	 * live MainActivity.
	 */
	public static void showbottom() {
		menu_bottom.setVisibility(View.VISIBLE);
	}

	public static void dismissbottom() {
		menu_bottom.setVisibility(View.GONE);
	}

	public void initListener() {
		menu_bottom_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeFragment(FragmentsAvailable.BOTTOM_1);
			}
		});
		menu_bottom_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeFragment(FragmentsAvailable.BOTTOM_2);
			}
		});
		menu_bottom_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeFragment(FragmentsAvailable.BOTTOM_3);
			}
		});
		menu_bottom_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ChangeFragment(FragmentsAvailable.BOTTOM_4);
			}
		});
		
		main_fragment.setOnPageChangeListener(new MainFragmentChangeListener(this));
	}

	public void loadData() {
		fadapter = new FragmentAdapter(getSupportFragmentManager(), list_fragment);
		main_fragment.setAdapter(fadapter);
		main_fragment.setOffscreenPageLimit(0);
		
		// Code "1" opens page 2 with the third menu item selected; any other code opens page 0
		// with the first.
		if(theCode.equals("1")){
			main_fragment.setCurrentItem(2);
			selectMenu(FragmentsAvailable.BOTTOM_3);
		}else{
			main_fragment.setCurrentItem(0);
			selectMenu(FragmentsAvailable.BOTTOM_1);
		}
		
		// 判断是否检查更新
		UserConfig config = UserConfig.instance();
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

	/**
	 * Marks the menu item, then drives the pager. Pressing the first item while already on page 0
	 * toggles the dialer: if dialer_num is visible it sends 998 and shows bottom_over_up,
	 * otherwise 999. From another page it switches to page 0 and sends 999. The other items switch
	 * pages and send 909 to the dialer when dialer_num exists; the second also sends 0 to
	 * ContactFragment when arriving from another page.
	 */
	public void ChangeFragment(FragmentsAvailable menuToSelect) {
		selectMenu(menuToSelect);
		DialerFragment fragment1 = (DialerFragment) list_fragment.get(0);
		switch (menuToSelect) {
		case BOTTOM_1:
			if (main_fragment.getCurrentItem() == 0) {
				if (fragment1 != null && fragment1.dialer_num != null) {
					if (fragment1.dialer_num.getVisibility() == View.VISIBLE) {
						fragment1.handler.sendEmptyMessage(998);
						image_1.setBackgroundResource(R.drawable.bottom_over_up);
					} else {
						fragment1.handler.sendEmptyMessage(999);
						image_1.setBackgroundResource(R.drawable.bottom_bg_1);
						menu_bottom_1.setSelected(true);
					}
				}
			} else {
				// The false argument switches pages without the scroll animation.
				main_fragment.setCurrentItem(0, false);
				fragment1.handler.sendEmptyMessage(999);
				image_1.setBackgroundResource(R.drawable.bottom_bg_1);
			}
			break;
		case BOTTOM_2:
			ContactFragment fragment2 = (ContactFragment)list_fragment.get(1);
			if(main_fragment.getCurrentItem() != 1 && fragment2 != null){
				fragment2.handler.sendEmptyMessage(0);
			}
			main_fragment.setCurrentItem(1, false);
			if (fragment1 != null && fragment1.dialer_num != null) {
				fragment1.handler.sendEmptyMessage(909);
			}
			break;
		case BOTTOM_3:
			main_fragment.setCurrentItem(2, false);
			if (fragment1 != null && fragment1.dialer_num != null) {
				fragment1.handler.sendEmptyMessage(909);
			}
			break;
		case BOTTOM_4:
			main_fragment.setCurrentItem(3, false);
			if (fragment1 != null && fragment1.dialer_num != null) {
				fragment1.handler.sendEmptyMessage(909);
			}
			break;
		}
	}

	public void selectMenu(FragmentsAvailable menuToSelect) {
		resetSelection();
		switch (menuToSelect) {
		case BOTTOM_1:
			menu_bottom_1.setSelected(true);
			break;
		case BOTTOM_2:
			menu_bottom_2.setSelected(true);
			break;
		case BOTTOM_3:
			menu_bottom_3.setSelected(true);
			break;
		case BOTTOM_4:
			menu_bottom_4.setSelected(true);
			break;
		}
	}

	private void resetSelection() {
		menu_bottom_1.setSelected(false);
		menu_bottom_2.setSelected(false);
		menu_bottom_3.setSelected(false);
		menu_bottom_4.setSelected(false);
		// Restoring image_1 here means any selectMenu call replaces the bottom_over_up image set
		// for the open dialer.
		image_1.setBackgroundResource(R.drawable.bottom_bg_1);
	}

	// 通过mHandler通知fragment刷新列表数据，并重置退出标记
	public Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case EXIT_INFO:
				isExit = false;
				break;
			case 901:
				// Exceptions are swallowed, so a relay that arrives after onDestroy has nulled
				// list_fragment is simply dropped.
				try {
					DialerFragment dialer = (DialerFragment) list_fragment.get(0);
					dialer.handler.sendEmptyMessage(901);
				} catch (Exception e) {
				}
				break;
			case 902:
				try {
					DialerFragment dialer = (DialerFragment) list_fragment.get(0);
					dialer.handler.sendEmptyMessage(902);
				} catch (Exception e) {
				}
				break;
			}
		} 
	};

	// 按网络状态通知拨号页刷新
	private void flush() {
		// No network sends 901, otherwise 902; mHandler passes either code on to DialerFragment's
		// handler.
		if (!NetWorkUtils.isNetWorkAvailable(instance)) {
			instance().mHandler.sendEmptyMessage(901);
		} else {
			instance().mHandler.sendEmptyMessage(902);
		}
	}
}
