/*
 * Shows a splash screen with a full-screen background and a logo, and asks OpenPageCacheManager to
 * fetch the open page. After a 1.5 second delay, a handler routes to the guide, the cached open
 * page, or the screen chosen by startNextActivity, then finishes the splash. onDestroy removes the
 * pending message and recycles both bitmaps, so no routing happens later. startNextActivity is
 * static and needs only a Context.
 */
package cn.welsadex.course;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.guide.GuidePreferences;
import cn.welsadex.course.control.guide.startup.GuideActivity;
import cn.welsadex.course.control.openpage.OpenPageActivity;
import cn.welsadex.course.control.openpage.OpenPageCacheManager;
import cn.welsadex.course.utils.ImageUtil;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.jpush.android.api.JPushInterface;

import java.lang.ref.WeakReference;

public class SplashActivity extends Activity {

	private SplashHandler handler;

	private BitmapDrawable backgroundDrawable;
	private BitmapDrawable logoDrawable;
	private View rootView;

	private void startGuideActivity() {
		Intent intent = new Intent();
		intent.setClass(this, GuideActivity.class);
		this.startActivity(intent);
	}

	/**
	 * Checks the need-to-login flag first and clears it. A logged-in user then goes to preference
	 * setup if that flag is set, otherwise to main; a logged-out user goes to login. Without the
	 * login flag, the like-setting flag alone picks preference setup or main. Each flag is cleared
	 * before navigating so it acts only once; a null context does nothing.
	 */
	public static void startNextActivity(Context context) {
		if (context == null)
			return;
		// 需要登录
		if (GuidePreferences.isNeedToLogin(context)) {
			GuidePreferences.clearNeedToLogin(context);
			if (AccountManager.getInstance().isLoggedIn()) {
				if (GuidePreferences.isNeedLikeSetting(context)) {
					GuidePreferences.clearLikeSetting(context,
							AccountManager.getInstance().getUserId());
					MainActivity.startPersonalPreference(context);
				} else {
					MainActivity.startMain(context);
				}
			} else {
				MainActivity.startLogin(context);
			}
		}
		else {
			// 需要偏好设置
			if (GuidePreferences.isNeedLikeSetting(context)) {
				GuidePreferences.clearLikeSetting(context,
						AccountManager.getInstance().getUserId());
				MainActivity.startPersonalPreference(context);
			} else {
				MainActivity.startMain(context);
			}
		}

	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		OpenPageCacheManager.fetchOpenPage(this);
		rootView = findViewById(R.id.rootview);
		// The background bitmap is scaled to the full screen width and height.
		backgroundDrawable = ImageUtil.createScaledBitmapDrawable(this,
				R.drawable.splash, ScreenUtils2.getScreenWidth((Context) this),
				ScreenUtils2.getScreenHeight(this), Bitmap.Config.ARGB_8888);
		// setBackground exists from API 16. Older devices fall back to the deprecated
		// setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			rootView.setBackground(backgroundDrawable);
		} else {
			rootView.setBackgroundDrawable(backgroundDrawable);
		}
		View logoView = findViewById(R.id.logo);
		// Both exceptions and OutOfMemoryError are caught. On failure logoDrawable stays null, so
		// the logo view gets a null background.
		try {
			Bitmap bitmap = ImageUtil.decodeResource(this,
					R.drawable.splash_logo, Bitmap.Config.ARGB_8888);
			logoDrawable = new BitmapDrawable(getResources(), bitmap);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			logoView.setBackground(logoDrawable);
		} else {
			logoView.setBackgroundDrawable(logoDrawable);
		}
		// The message carries no data; the delay of 1500 ms alone sets when routing runs.
		handler = new SplashHandler(this);
		android.os.Message msg = this.handler.obtainMessage();
		this.handler.sendMessageDelayed(msg, 1500);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// The bitmaps are recycled here, so these drawables must not be drawn after onDestroy. The
		// pending message is removed so that no routing happens after the activity is gone.
		handler.removeCallbacksAndMessages(null);
		rootView = null;
		if (backgroundDrawable != null) {
			backgroundDrawable.getBitmap().recycle();
			backgroundDrawable = null;
		}
		if (logoDrawable != null) {
			logoDrawable.getBitmap().recycle();
			logoDrawable = null;
		}
		handler = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(this);
	}

	/**
	 * Static, and holds the activity only weakly, so a pending message does not keep a destroyed
	 * activity in memory.
	 */
	private static class SplashHandler extends Handler {

		private WeakReference<SplashActivity> activityRef = null;

		public SplashHandler(SplashActivity activity) {
			this.activityRef = new WeakReference<SplashActivity>(activity);

		}

		@Override
		public void handleMessage(android.os.Message msg) {
			SplashActivity activity = this.activityRef.get();
			if (activity == null) {
				Logger.debug("SplashActivity", " mainActivity 为空");
				return;
			}
			// The version guide takes priority. The open page is shown only when its cache is
			// valid, and otherwise normal routing decides.
			if (GuidePreferences.needsVersionGuide(activity)) {
				activity.startGuideActivity();
			} else {
				if (OpenPageCacheManager.isCacheValid(activity)) {
					activity.startActivity(new Intent(activity,
							OpenPageActivity.class));
					activity.overridePendingTransition(R.anim.anim_fade_out,
							R.anim.anim_fade_in);
				} else {
					startNextActivity(activity);
				}
			}
			// Runs in every branch once the activity exists, so pressing back never returns to the
			// splash.
			activity.finish();
		}
	}
}
