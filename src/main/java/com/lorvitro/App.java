/*
 * Sets up process-wide state before any screen opens. It loads saved settings into the UserConfig
 * singleton and configures Universal Image Loader on a background thread. It posts a call-log
 * database read to the main thread and constructs a LoadPhone2, then creates the shared image
 * cache and image loader. Static fields keep the application context and strings such as theCode,
 * so screens and static getters can reach them without a Context of their own.
 */
package com.lorvitro;

import android.app.Application;
import android.content.Context;
import android.os.Handler;

import com.lorvitro.entity.UserConfig;
import com.lorvitro.tools.AsynImageLoadFromService;
import com.lorvitro.tools.CallsLogDB;
import com.lorvitro.tools.CallsLogUtils;
import com.lorvitro.tools.ImageLruCache;
import com.lorvitro.tools.LoadPhone2;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

/**
 * [功能描述]:App
 * 
 * 
 */
public class App extends Application {

	/**
	 * Static so getLruCache can build a cache from it; it is assigned first in onCreate.
	 */
	private static Context context;
	public static String title = "";
	/**
	 * Starts as "1". WelcomeActivity replaces it with the server's code and passes it to
	 * MainActivity in a Bundle.
	 */
	public static String theCode = "1";
	UserConfig config;
	private Handler handler;
	private static ImageLruCache lruCache;
	private static AsynImageLoadFromService imageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must run before initImageLoad and loadData, because their runnables and LoadPhone2 read
		// this field.
		context = this;
		handler = new Handler();
		// init
		initData();
		initImageLoad();
		// 加载通话记录和联系人
		loadData();
		// These two are created last in onCreate. A getter called before this point hands back a
		// fresh instance that is not stored.
		lruCache = new ImageLruCache(this);
		imageLoader = new AsynImageLoadFromService();
	}


	/**
	 * Once onCreate has run, returns the one shared cache. Before that, each call builds a
	 * separate ImageLruCache from context, and the result is not kept.
	 */
	public static ImageLruCache getLruCache(){
		if(lruCache!=null) return lruCache;
		else{
			return new ImageLruCache(context);
		}
		
	}
	
	/**
	 * Same rule as getLruCache: the shared loader after onCreate, otherwise a new, unstored
	 * AsynImageLoadFromService on each call.
	 */
	public static AsynImageLoadFromService getImageLoader(){
		if(imageLoader!=null) return imageLoader;
		else{
			return new AsynImageLoadFromService();
		}
	}
	/**
	 * 异步加载固话记录和联系人
	 */
	private void loadData() {
		// The handler was created on the main thread, so this database read runs there later,
		// after onCreate returns, not during it.
		handler.post(new Runnable() {

			@Override
			public void run() {
				CallsLogDB db = new CallsLogDB(context);
				CallsLogUtils.instance().setCallsLogs(db.getAllCallsLog());
			}
		});

		new LoadPhone2(context);
	}

	/**
	 * [本地数据初始化]
	 */
	private void initData() {
		config = UserConfig.instance();
		config.getUserConfig(this);
	}

	private void initImageLoad() {
		// The loader configuration is built and registered on a new thread, so onCreate does not
		// wait for it.
		new Thread(new Runnable() {

			@Override
			public void run() {
				DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
						.cacheInMemory().cacheOnDisc().build();

				// LIFO loads the most recently requested image first.
				ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
						context).defaultDisplayImageOptions(defaultOptions)
						.threadPriority(Thread.NORM_PRIORITY - 2)
						.denyCacheImageMultipleSizesInMemory()
						.discCacheFileNameGenerator(new Md5FileNameGenerator())
						.tasksProcessingOrder(QueueProcessingType.LIFO)
						.build();
				ImageLoader.getInstance().init(config);
			}
		}).start();
	}
}
