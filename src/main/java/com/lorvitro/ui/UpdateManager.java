/*
 * Offers an update in a confirmation dialog, then downloads the package at url on a background
 * thread and hands the finished file to the system installer. Progress, success and failure are
 * posted back through a main-looper Handler, because the dialogs must be touched on the UI thread.
 * progressDialog is created before the thread starts and is dismissed by whichever of the success
 * or failure paths runs. Each download overwrites update.apk in the app's external files
 * directory, or in internal storage when that directory is unavailable.
 */
package com.lorvitro.ui;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * [功能描述]:版本更新：提示、下载安装包并交给系统安装
 */
public class UpdateManager {

	private Context mContext;
	private String url;
	private String version;
	private ProgressDialog progressDialog;
	private Handler handler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, String url, String version) {
		this.mContext = context;
		this.url = url;
		this.version = version;
	}

	/**
	 * 显示更新提示
	 */
	public void checkUpdate() {
		new AlertDialog.Builder(mContext)
				.setTitle("发现新版本")
				.setMessage("当前版本：" + version + "\n发现新版本，是否立即更新？")
				.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						download();
					}
				})
				.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				})
				.show();
	}

	private void download() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setTitle("正在下载");
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMax(100);
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread() {
			@Override
			public void run() {
				File dir = mContext.getExternalFilesDir(null);
				if (dir == null) {
					dir = mContext.getFilesDir();
				}
				final File apk = new File(dir, "update.apk");
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					// getContentLength gives -1 when the server sends no length. The length > 0
					// check below then leaves the bar at 0 instead of dividing by it.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					OutputStream os = new FileOutputStream(apk);
					try {
						byte[] buf = new byte[8192];
						int count = 0;
						int last = 0;
						int n;
						while ((n = is.read(buf)) != -1) {
							os.write(buf, 0, n);
							count += n;
							// Multiplying as long avoids int overflow on files over about 21 MB.
							// Posting only when the whole percentage rises caps UI updates at 100;
							// for example, 4,096 of 40,960 bytes gives 10.
							if (length > 0 && count * 100L / length > last) {
								final int progress = (int) (count * 100L / length);
								last = progress;
								handler.post(new Runnable() {
									@Override
									public void run() {
										progressDialog.setProgress(progress);
									}
								});
							}
						}
					} finally {
						os.close();
						is.close();
					}
					// This is posted only after both streams are closed, so the installer always
					// reads a complete file.
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							install(apk);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(mContext, "下载失败", Toast.LENGTH_SHORT).show();
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}.start();
	}

	/**
	 * 调用系统安装程序
	 */
	private void install(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
