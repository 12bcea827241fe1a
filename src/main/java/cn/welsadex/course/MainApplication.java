/*
 * Sets up the app's process-wide services when the process starts. It keeps a static reference to
 * itself and one shared Volley request queue, and it reacts to bus events. onCreate installs the
 * default EventBus, registers itself on it, loads the user, and then runs the other initialisers
 * in a fixed order. The static accessors return null or false until onCreate has stored the
 * instance. The three onEvent methods reconnect the IM helper or start the download service when
 * matching events are posted.
 */
package cn.welsadex.course;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Application;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.text.TextUtils;

import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.network.VolleyHttpStack;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.advert.AdvertManager;
import cn.welsadex.course.control.download.core.DownloadService;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.control.database.RealmManager;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.UserEvent;
import cn.welsadex.course.control.im.IMHelper;
import cn.welsadex.course.control.player.PlayerManager;
import cn.welsadex.course.control.publish.record.path.RecordPaths;
import cn.welsadex.course.control.push.jpush.PushAliasTagManager;
import cn.welsadex.course.control.sendcomment.task.SyncCommentTask;
import cn.welsadex.course.control.settings.SettingsStore;
import cn.welsadex.course.control.upload.OssUploadHelper;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.StoragePathUtil;
import cn.welsadex.course.utils.StorageUtils;
import cn.jpush.android.api.JPushInterface;

import com.alibaba.sdk.android.AlibabaSDK;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.taobao.tae.sdk.callback.InitResultCallback;

import de.greenrobot.event.EventBus;
import java.io.File;
import java.util.Iterator;
import java.util.List;

public class MainApplication extends Application {

	/**
	 * Assigned in onCreate only, so every static helper below checks it for null before use.
	 */
	private static MainApplication instance;
	private static String TAG = "MainApplication";
	/**
	 * Created by initImageLoader during onCreate and used for all requests passed to
	 * addToRequestQueue. Calling addToRequestQueue or cancelPendingRequests before onCreate throws
	 * NullPointerException.
	 */
	private static RequestQueue imageLoader = null;

	public static RequestQueue getImageLoader() {
		return imageLoader;
	}

	public static MainApplication getInstance() {
		return instance;
	}

	public <T> void addToRequestQueue(Request<T> request) {
		imageLoader.add(request);
	}

	/**
	 * Cancels every request in the shared queue whose tag equals the given object.
	 */
	public void cancelPendingRequests(Object tag) {
		imageLoader.cancelAll(tag);
	}

	/**
	 * Debug mode is switched off before init. The alias and tag update runs after
	 * JPushInterface.init, so it reaches a push client that is already initialised.
	 */
	private void initPush(Context context) {
		JPushInterface.setDebugMode(false);
		JPushInterface.init(context); // 初始化 JPush

		PushAliasTagManager.getInstance(context).updateAliasAndTags(context);
	}

	/**
	 * 获取全局Context
	 * 
	 * @return
	 */
	public static Context getAppContext() {
		// Returns the Application object itself, so it is null until onCreate has run.
		return instance;
	}

	private void initImageLoader(Context context) {
		// Requests go through the custom VolleyHttpStack rather than Volley's default HTTP stack.
		imageLoader = com.android.volley.toolbox.Volley.newRequestQueue(context, new VolleyHttpStack());
	}

	public static Resources getAppResources() {
		return instance == null ? null : instance.getResources();
	}

	/**
	 * <br>
	 * 功能简述:判断应用是否处于后台模式
	 * 
	 * @return
	 */
	public static boolean isAppInBackground() {
		// Before onCreate there is no context to query, so the app is reported as not in the
		// background.
		if (instance == null) {
			return false;
		}
		final ActivityManager am = (ActivityManager) instance
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> runningAppProcesses = am
				.getRunningAppProcesses();
		Iterator<RunningAppProcessInfo> iterator = runningAppProcesses
				.iterator();
		while (iterator.hasNext()) {
			RunningAppProcessInfo runningAppProcessInfo = iterator.next();
			// Only the process named after the package is checked. The first match decides the
			// result, and other processes of the app are ignored.
			if (runningAppProcessInfo.processName.equals(instance
					.getPackageName())) {
				int appProcessStatus = runningAppProcessInfo.importance;
				// Only BACKGROUND or SERVICE importance counts as background. Any other
				// importance, and no matching process at all, returns false.
				if (appProcessStatus == RunningAppProcessInfo.IMPORTANCE_BACKGROUND
						|| appProcessStatus == RunningAppProcessInfo.IMPORTANCE_SERVICE) {
					return true;
				} else {
					return false;
				}
			}
		}
		return false;
	}

	public static boolean isScreenLocked() {
		if (instance == null) {
			return false;
		}
		final KeyguardManager km = (KeyguardManager) instance
				.getSystemService(Context.KEYGUARD_SERVICE);
		boolean inKeyguardRestrictedInputMode = km
				.inKeyguardRestrictedInputMode();
		return inKeyguardRestrictedInputMode;
	}

	private void initSettings() {
		// Only ever turns the stored flag on. It is set when no flag is stored yet and a non-empty
		// writable SD card path is found.
		if (!SettingsStore.hasExtraSd(this)
				&& !TextUtils.isEmpty(StorageUtils.getWritableSdCardPath())) {
			SettingsStore.setHasExtraSd(this);
		}
	}

	private void initConfig() {
		// Swallows subscriber exceptions and skips logging and NoSubscriberEvent for unhandled
		// posts. installDefaultEventBus throws if the default bus already exists, so this must run
		// before any EventBus.getDefault() call.
		EventBus
				.builder()
				.throwSubscriberException(false)
				.logNoSubscriberMessages(false)
				.sendNoSubscriberEvent(false)
				.installDefaultEventBus();
	}

	private void initHttp() {
		// GET responses are not served from the xUtils HttpUtils cache.
		com.lidroid.xutils.HttpUtils.sHttpCache.setEnabled(com.lidroid.xutils.http.client.HttpRequest.HttpMethod.GET, false);
	}

	/**
	 * 初始化cacheDir
	 */
	private void initCacheDir() {
		Logger.info(TAG, " init cacheDir ");
		File cacheDir = new File(StoragePathUtil.getBasePath(this));
		// If a plain file occupies the base path, it is deleted. If deletion fails,
		// savePackageNamePath is called and the base path is read again, so cacheDir now points at
		// a different directory.
		if (cacheDir.exists() && !cacheDir.isDirectory()) {
			Logger.debug(TAG, " file exist  and cacheDir is file");
			if (!cacheDir.delete()) {
				StoragePathUtil.savePackageNamePath(this);
				cacheDir = new File(StoragePathUtil.getBasePath(this));
				Logger.debug(TAG, "create a random package dir for this app "
						+ cacheDir.getPath());
			} else {
				Logger.info(TAG, " cacheDir is file and deleted");
			}
		} else {
			Logger.info(TAG, "cacheDir exist " + cacheDir.exists()
					+ " cacheDir is file " + cacheDir.isFile()
					+ "cacheDir is Dir" + cacheDir.isDirectory());
		}
		if (!cacheDir.exists()) {
			// If mkdirs fails, the same fallback path is switched to and mkdirs is tried once more
			// on it.
			if (!cacheDir.mkdirs()) {
				StoragePathUtil.savePackageNamePath(this);
				cacheDir = new File(StoragePathUtil.getBasePath(this));
				Logger.debug(TAG, " make a random dir for this app " + cacheDir.getPath());
				cacheDir.mkdirs();
			} else {
				Logger.info(TAG, " cache dir mkdirs true ");
			}
		} else {
			Logger.info(TAG, " cache dir exist");
		}
	}

	private void initTaeSdk() {
		// Initialisation is asynchronous and onCreate does not wait for it. Both outcomes are only
		// logged.
		AlibabaSDK.asyncInit(this, new InitResultCallback() {

			@Override
			public void onFailure(int arg0, String arg1) {
				Logger.error(TAG, "tae sdk init failed");
			}

			@Override
			public void onSuccess() {
				Logger.info(TAG, "tae sdk init success");
			}
		});
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// MultiDex must be installed here, before onCreate, so classes in secondary dex files can
		// be loaded when onCreate first touches them.
		android.support.multidex.MultiDex.install(this);
	}

	@Override
	public void onCreate() {
		super.onCreate();

		// Must come first: it installs the default bus that the register call just below uses.
		initConfig();
		// 注册全局事件订阅事件
		EventBus.getDefault().register(this);

		// 加载用户的信息
		AccountManager.getInstance().loadUser(this);

		// EventBus registration and loadUser run before this assignment, so anything they reach
		// through getInstance or getAppContext sees null.
		instance = this;

		initCacheDir();
		initImageLoader(this.getApplicationContext());
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().init(com.nostra13.universalimageloader.core.ImageLoaderConfiguration.createDefault(this));
		JobManagerHolder.init(this.getApplicationContext());
		initPush(this);
		PlayerManager.init();
		AnalyticsHelper.init(this);
		initHttp();
		initTaeSdk();
		initSettings();
		RecordPaths.init(this);
		OssUploadHelper.initOss(this);
		RealmManager.init(this);

		IMHelper.getInstance(this);
		
		// 初始化广告信息
		AdvertManager.getInstance().init(this);
		
		// The comment sync job is queued only if a user is logged in at startup. It needs
		// JobManagerHolder.init above to have run first.
		if (AccountManager.getInstance().isLoggedIn()) {
			SyncCommentTask syncTask = new SyncCommentTask(this);
			JobManagerHolder.getInstance().addJob(syncTask);
		}
	}

	/**
	 * EventBus finds these handlers by the onEvent method name and calls them because the
	 * application registered itself in onCreate.
	 */
	public void onEvent(Events.PauseEvent event) {
		IMHelper.getInstance(this).connect(false);
	}

	public void onEvent(Events.StopEvent event) {
		IMHelper.getInstance(this).connect(false);
	}

	/**
	 * Each UserEvent sends a start command to DownloadService. If the service is already running,
	 * Android delivers a new command to it instead of creating a second instance.
	 */
	public void onEvent(UserEvent event) {
		Logger.debug(TAG, " 开始 下载的服务");
		Intent intent = new Intent();
		intent.setClass(this, DownloadService.class);
		startService(intent);
	}
}
