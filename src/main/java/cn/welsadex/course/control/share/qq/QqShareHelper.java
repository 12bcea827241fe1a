/*
 * Sends course shares or arbitrary link shares to QQ chats and to Qzone through the Tencent SDK,
 * and maps SDK results onto ShareCallback. The constructor creates the Tencent instance tied to
 * the activity. The host activity must pass its onActivityResult calls to this helper so the SDK
 * can deliver results to the IUiListener created for each share. QQ results go to listener and
 * Qzone results go to zoneListener, which are set separately; either may be null, and then its
 * results are dropped.
 */
package cn.welsadex.course.control.share.qq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import cn.welsadex.course.R;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.control.share.ShareCallback;
import cn.welsadex.course.domain.entity.course.Course;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * QQ分享辅助类
 */
public class QqShareHelper {
    private Activity activity;
    private Tencent tencent;
    private ShareCallback listener;
    private ShareCallback zoneListener;

    public QqShareHelper(Activity activity) {
        this.activity = activity;
        this.tencent = Tencent.createInstance("YOUR_QQ_APP_ID", activity);
    }

    /**
     * Hands the activity result to the SDK, which routes it to the listener of the pending share.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        tencent.onActivityResult(requestCode, resultCode, data);
    }

    public void setListener(ShareCallback listener) {
        this.listener = listener;
    }

    /**
     * Requires a non-null course with a non-null author. The summary is the share template filled
     * with the author name, then a space, then the course web URL, and the same URL is the click
     * target.
     */
    public void shareCourse(Course c) {
        String str = String.format(activity.getResources().getString(R.string.share_template),
                c.getAuthor().getName());
        String summary = str + " " +
                String.format(ApiUrls.wapCourseUrl(), c.getId());

        shareToQq(c.getTitle(), summary, c.getCoverUrl(), String.format(ApiUrls.wapCourseUrl(),
                c.getId()));
    }

    public void shareToQq(String title, String summary, String imgUrl, String toUrl) {
        Bundle params = new Bundle();
        // Uses the same type value that the Qzone share below labels as a picture-and-text share,
        // carrying title, link, summary and a single image URL.
        params.putInt("req_type", 1);
        params.putString("title", title);
        params.putString("targetUrl", toUrl);
        params.putString("summary", summary);
        params.putString("imageUrl", imgUrl);

        tencent.shareToQQ(activity, params, new IUiListener() {
            @Override
            public void onCancel() {
                if(null != listener){
                    listener.onCancel();
                }
            }

            @Override
            public void onComplete(Object response) {
                if(null != listener){
                    listener.onSuccess();
                }
            }

            @Override
            public void onError(UiError e) {
                if (listener != null) {
                    // The SDK's error detail becomes the message of a plain Throwable, and the
                    // error code is not passed on.
                    listener.onError(new Throwable(e.errorDetail));
                }
            }
        });

        // Logged as soon as the share is handed to the SDK, before its outcome is known and
        // whatever that outcome is.
        AnalyticsHelper.onEvent(activity, "event_share_qq");
    }

    public void setZoneListener(ShareCallback zoneListener) {
        this.zoneListener = zoneListener;
    }

    /**
     * Builds the same summary and target URL as shareCourse, but sends them to Qzone.
     */
    public void shareCourseToQzone(Course c) {
        String str = String.format(activity.getResources().getString(R.string.share_template),
                c.getAuthor().getName());
        String summary = str + " " + String.format(ApiUrls.wapCourseUrl(), c.getId());

        shareToQzone(c.getTitle(), summary, c.getCoverUrl(), String.format(ApiUrls.wapCourseUrl(), c.getId()));
    }

    public void shareToQzone(String title, String summary, String imgUrl, String toUrl) {
        Bundle params = new Bundle();
        //这条分享消息被好友点击后的跳转URL。
        params.putString("targetUrl", toUrl);
        //分享的标题。
        params.putString("title", title);
        //分享的消息摘要。
        params.putString("summary", summary);
        //分享类型！分享图文就行
        params.putInt("req_type", 1);
        //分享的图片URL
        ArrayList<String> imgList = new ArrayList<>();
        // Qzone takes images as a list, and here the list holds just the one URL.
        imgList.add(imgUrl);
        params.putStringArrayList("imageUrl", imgList);
        tencent.shareToQzone(activity, params, new IUiListener() {
            @Override
            public void onCancel() {
                if (zoneListener != null) {
                    zoneListener.onCancel();
                }
            }

            @Override
            public void onComplete(Object response) {
                if (zoneListener != null) {
                    zoneListener.onSuccess();
                }
            }

            @Override
            public void onError(UiError e) {
                if (zoneListener != null) {
                    zoneListener.onError(new Throwable(e.errorDetail));
                }
            }
        });

        AnalyticsHelper.onEvent(activity, "event_share_qzone");
    }
}
