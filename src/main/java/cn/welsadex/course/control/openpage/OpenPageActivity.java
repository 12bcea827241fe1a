/*
 * Shows a cached splash ad full-screen. It then opens the main screen after three seconds or when
 * skip is pressed, or opens it with the ad's banner when the ad is tapped. onCreate inflates the
 * layout, registers with EventBus and runs setupViews, and only then arms an ActivityHandler whose
 * delayed message calls goToMain. The banner and login exits clear pending handler messages before
 * finishing, and onDestroy also unregisters and recycles the decoded bitmap.
 */
package cn.welsadex.course.control.openpage;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.control.api.StatisticApi;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.domain.entity.Image;
import cn.welsadex.course.domain.entity.adv.OpenPageEntity;
import cn.welsadex.course.utils.ImageUtil;
import cn.welsadex.course.utils.Logger;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class OpenPageActivity extends Activity {

	private View rootView;
	private BitmapDrawable background;
	private ActivityHandler handler;

	private void setupViews() {
		rootView = this.findViewById(R.id.rootview);
		findViewById(R.id.skip).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				goToMain(OpenPageActivity.this);
			}
		});

		// This is null unless the downloader has marked the splash file as cached; the time window
		// is not checked here.
		OpenPageEntity tmpEntity = OpenPageCacheManager
				.loadCachedEntity(OpenPageActivity.this);

		// 展示量统计 +1
		HashMap<String, String> properties = new HashMap<String, String>();
		if (tmpEntity != null && tmpEntity.getBanner() != null) {
			properties.put("bannerId", tmpEntity.getBanner().getId());
		}
		// The reach count is posted on every launch; when nothing is cached, properties is empty.
		StatisticApi.getInstance().postStatistic("opOpenPageReachNum",
				properties);

		// With no entity, or an image that failed to parse, there is nothing to draw, so the
		// activity leaves at once; onCreate still arms the timer afterwards, and onDestroy clears
		// it.
		if (tmpEntity == null || tmpEntity.getImage() == null) {
			goToMain(OpenPageActivity.this);
			return;
		}

		final OpenPageEntity entity = tmpEntity;
		rootView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				handleAdClick(entity);
			}
		});

		Image image = entity.getImage();
		// Decodes the downloaded splash file at the width and height stored with the image record.
		Bitmap bitmap = ImageUtil.decodeFileWithRotation(
				OpenPageCacheManager.getSplashFilePath(OpenPageActivity.this),
				image.getWidth(), image.getHeight());
		background = new BitmapDrawable(this.getResources(), bitmap);
		// setBackground exists only from API 16, so older devices need setBackgroundDrawable.
		if (Build.VERSION.SDK_INT >= 16) {
			rootView.setBackground(background);
		} else {
			rootView.setBackgroundDrawable(background);
		}
	}

	/**
	 * The handler is static and holds the activity only through a WeakReference, so a pending
	 * three-second message cannot keep a finished activity alive.
	 */
	private static class ActivityHandler extends Handler {

		private WeakReference<OpenPageActivity> activityRef = null;

		public ActivityHandler(OpenPageActivity activity) {
			this.activityRef = new WeakReference<OpenPageActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			OpenPageActivity activity = activityRef.get();
			if (activity != null) {
				activity.goToMain(activity);
			} else {
				Logger.debug("OpenPageActivity", " mainActivity 为空");
			}
		}
	}

	private void goToMain(Activity activity) {
		if (activity != null) {
			MainActivity.startMain(activity);
			activity.finish();
		}
	}

	/**
	 * 点击广告
	 */
	private void handleAdClick(OpenPageEntity entity) {
		if (entity == null) {
			return;
		}

		// 点击量统计 +1
		Map<String, String> properties = new HashMap<String, String>();
		if (entity.getBanner() != null) {
			properties.put("bannerId", entity.getBanner().getId());
		}

		StatisticApi.getInstance().postStatistic("opOpenPageClickNum",
				properties);

		// A click without a banner only counts the statistic; the activity stays open and the
		// timer still moves on.
		if (entity != null && entity.getBanner() != null) {
			if (handler != null) {
				handler.removeCallbacksAndMessages(null);
			}
			MainActivity.startMainWithBanner(OpenPageActivity.this,
                    entity.getBanner());
			finish();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_adv_activity);

		EventBus.getDefault().register(this);

		setupViews();
		handler = new ActivityHandler(this);
		handler.sendMessageDelayed(handler.obtainMessage(), 3 * 1000);
	}

	@Override
	protected void onDestroy() {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		EventBus.getDefault().unregister(this);
		super.onDestroy();

		// The bitmap is recycled after super.onDestroy because the root background drawable uses
		// it.
		if (background != null && background.getBitmap() != null) {
			background.getBitmap().recycle();
			background = null;
		}
		rootView = null;
		handler = null;
	}

	/**
	 * EventBus calls this through its onEvent name when a login event is posted; the splash closes
	 * without starting the main screen.
	 */
	public void onEvent(Events.LoginEvent event) {
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		finish();
	}
}
