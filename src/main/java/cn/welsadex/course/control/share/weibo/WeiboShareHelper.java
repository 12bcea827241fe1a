/*
 * Builds a Weibo text-plus-image message and sends it through the Weibo share SDK. shareCourse
 * turns a Course into a title, description, cover URL and page URL, then share assembles the text;
 * when an image URL is given, it preloads the bitmap behind a loading dialog and sends only from
 * the load callback. sendMessage attaches the stored access token and saves any new token the SDK
 * returns through WeiboAuthStore. The share API sits in a static field, so it is created and
 * registered once per process and shared by every helper instance.
 */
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

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * Each instance is bound to one Activity; the callback and loading dialog belong to the instance,
 * while the share API is process-wide.
 */
public class WeiboShareHelper {
	
	private Activity	  activity;
	private ShareCallback shareListener;
	/**
	 * Static, so handleWeiboResponse on any instance reaches the API that another instance
	 * created.
	 */
	private static IWeiboShareAPI 			  shareApi = null;
	private LoadingDialog2 progressDialog;
	
	public WeiboShareHelper(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Built from the application context, so the process-wide API does not hold on to the Activity
	 * that first shared.
	 */
	private void initShareApi() {
		if (shareApi == null) {
			shareApi = WeiboShareSDK.createWeiboAPI(activity.getApplicationContext(), "YOUR_WEIBO_APP_KEY");
			shareApi.registerApp();
		}
	}
	
	private void sendMessage(com.sina.weibo.sdk.api.WeiboMultiMessage message) {
		SendMultiMessageToWeiboRequest req = new SendMultiMessageToWeiboRequest();
		// The current time in milliseconds serves as the request's transaction id.
		req.transaction = String.valueOf(System.currentTimeMillis());
		req.multiMessage = message;
		
		// The app key, redirect URL and permission scope that the SDK uses if it must authorize
		// the user before sharing.
		AuthInfo auth = new AuthInfo(activity,
									  "YOUR_WEIBO_APP_KEY",
									  "http://www.baidu.com",
									  "email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		
		Oauth2AccessToken
				token =
				WeiboAuthStore.loadToken(activity);
		// An empty string is passed when no token object exists; a token loaded from empty
		// preferences also carries an empty string.
		String  accessToken = token != null ? token.getToken() : "";
		shareApi.sendRequest(activity, req, auth, accessToken, new WeiboAuthListener() {
			@Override
			public void onCancel() {
			}
			
			@Override
			public void onComplete(Bundle bundle) {
				
				// A token returned after authorization is stored so the next share can pass it
				// along; cancelling does nothing and does not notify the callback.
				Oauth2AccessToken
						token =
						Oauth2AccessToken.parseAccessToken(bundle);
				WeiboAuthStore.saveToken(activity, token);
			}
			
			@Override
			public void onWeiboException(com.sina.weibo.sdk.exception.WeiboException
								  error) {
				// Only SDK errors reach the share callback; a successful share is not reported
				// from here.
				if (shareListener != null) {
					shareListener.onError(error);
				}
			}
		});
	}
	
	private void showProgress() {
		// Created on first use and reused for later shares by this helper.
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
	public void handleWeiboResponse(Intent intent, IWeiboHandler.Response
			handler) {
		// Does nothing until some share has created the API.
		if (shareApi != null) {
			shareApi.handleWeiboResponse(intent, handler);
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
		
		// Requires the course to have an author.
		String name = course.getAuthor().getName();
		// The author's name fills the template's format placeholder, and the result becomes the
		// description.
		String authorPer = String.format(activity.getResources().getString(R.string.share_template_weibo), name);

		String title = activity.getString(R.string.share_template_weibo_topic) + " \"" + course.getTitle() + "\"";

		// Requests the cover resized to 314 by 176 through ImageUrls.
		String imageUrl = ImageUrls.resizeUrlSize(course.getCoverUrl(), 314, 176);
		// The course id fills the page URL template from ApiUrls.
		String pageUrl = String.format(ApiUrls.wapCourseUrl(), course.getId());

		share(title, authorPer, imageUrl, pageUrl);
	}
	
	public void share(final String title, final String description, String imageUrl,
					String pageUrl) {
		if (shareApi == null) {
			initShareApi();
		}
		final com.sina.weibo.sdk.api.WeiboMultiMessage message = new com.sina.weibo.sdk.api.WeiboMultiMessage();
		TextObject textObject = new TextObject();
		textObject.title = title;
		// The title serves as the text object's title and also starts the body; for example, title
		// "T", description "D" and URL "U" give the text "T D U".
		textObject.text = title + " " + description + " " + pageUrl;
		message.textObject = textObject;
		// With an image, sending waits for the preload; without one, the text-only message goes
		// out at once. The analytics event below is logged right after this branch, before any
		// image load completes.
		if (imageUrl != null) {
			showProgress();
			ImageLoader.getInstance().preload(imageUrl, new ImageLoadListener() {
				@Override
				public boolean onLoaded(Bitmap loadedImage, String url) {
					hideProgress();
					ImageObject imageObject = new ImageObject();
					imageObject.setImageObject(loadedImage);
					message.imageObject = imageObject;
					sendMessage(message);
					return true;
				}
				
				@Override
				public boolean onFailed(Exception reason, String url) {
					hideProgress();
					if (shareListener != null) {
						// The failure's cause is reported instead of the wrapping exception when
						// one exists.
						shareListener.onError(reason.getCause() != null ? reason.getCause() : reason);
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
