package cn.welsadex.course.control.share.weibo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import cn.welsadex.course.R;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.image.ImageLoadListener;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.image.ImageUrls;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.control.share.ShareCallback;
import cn.welsadex.course.domain.entity.course.Course;

import com.sina.weibo.sdk.a.a_2;
import com.sina.weibo.sdk.a.b_2;
import com.sina.weibo.sdk.a.c_2;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.a.e;
import com.sina.weibo.sdk.api.a.f;
import com.sina.weibo.sdk.api.a.i;
import com.sina.weibo.sdk.api.a.m;

public class WeiboShareHelper {
	
	private Activity	  activity;
	private ShareCallback shareListener;
	private static f 			  shareApi = null;
	private LoadingDialog2 progressDialog;
	
	public WeiboShareHelper(Activity activity) {
		this.activity = activity;
	}
	
	private void initShareApi() {
		if (shareApi == null) {
			shareApi = m.a(activity, "YOUR_WEIBO_APP_KEY");
			shareApi.a();
		}
	}
	
	private void sendMessage(com.sina.weibo.sdk.api.b_2 message) {
		i req = new i();
		req.a = String.valueOf(System.currentTimeMillis());
		req.c = message;
		
		a_2 auth = new a_2(activity,
									  "YOUR_WEIBO_APP_KEY",
									  "http://www.baidu.com",
									  "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		
		b_2
				token =
				WeiboAuthStore.loadToken(activity);
		String  accessToken = token != null ? token.c() : "";
		shareApi.a(activity, req, auth, accessToken, new c_2() {
			@Override
			public void a() {
			}
			
			@Override
			public void a(Bundle bundle) {
				
				b_2
						token =
						b_2.a(bundle);
				WeiboAuthStore.saveToken(activity, token);
			}
			
			@Override
			public void a(com.sina.weibo.sdk.b.c_2
								  error) {
			}
		});
	}
	
	private void showProgress() {
		if (progressDialog == null) {
			progressDialog = new LoadingDialog2(activity, null, R.string.loading, true, true, null);
		}
		progressDialog.show();
	}
	
	private void hideProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
	
	/**
	 * 处理分享回调
	 *
	 * @param intent
	 *         分享回调的Intent对象
	 */
	public void handleWeiboResponse(Intent intent, e.a_2
			handler) {
		if (shareApi != null) {
			shareApi.a(intent, handler);
		}
	}
	
	/***
	 * 设置微博分享的监听器
	 */
	public void setShareCallback(ShareCallback shareListener) {
		this.shareListener = shareListener;
	}
	
	/**
	 * 分享网页
	 *
	 * @param course
	 *         课程分享
	 */
	public void shareCourse(Course course) {
		if (activity == null || course == null) {
			return;
		}
		
		if (shareApi == null) {
			initShareApi();
		}
		
		String name = course.getAuthor().getName();
		String authorPer = String.format(activity.getResources().getString(R.string.share_template_weibo), name);

		String title = activity.getString(R.string.share_template_weibo_topic) + " \"" + course.getTitle() + "\"";

		String imageUrl = ImageUrls.resizeUrlSize(course.getCoverUrl(), 314, 176);
		String pageUrl = String.format(ApiUrls.wapCourseUrl(), course.getId());

		share(title, authorPer, imageUrl, pageUrl);
		AnalyticsHelper.onEvent(activity, "event_share_sina_weibo");
	}
	
	public void share(final String title, final String description, String imageUrl,
					String pageUrl) {
		if (shareApi == null) {
			initShareApi();
		}
		final com.sina.weibo.sdk.api.b_2 message = new com.sina.weibo.sdk.api.b_2();
		TextObject textObject = new TextObject();
		textObject.d = title;
		textObject.g = title + " " + description + " " + pageUrl;
		message.a = textObject;
		if (imageUrl != null) {
			showProgress();
			ImageLoader.getInstance().loadImage(imageUrl, new ImageLoadListener() {
				@Override
				public boolean onLoaded(Bitmap loadedImage, String url) {
					hideProgress();
					ImageObject imageObject = new ImageObject();
					imageObject.a(loadedImage);
					message.b = imageObject;
					sendMessage(message);
					return true;
				}
				
				@Override
				public boolean onFailed(Exception reason, String url) {
					hideProgress();
					if (shareListener != null) {
						shareListener.onError(reason.getCause());
					}
					
					return true;
				}
			});
		} else {
			sendMessage(message);
		}
		
		//Analytics
		AnalyticsHelper.onEvent(activity, "event_share_sina_weibo");
	}
}
