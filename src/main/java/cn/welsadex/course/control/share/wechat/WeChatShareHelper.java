/*
 * Shares a web link card to a WeChat chat or to Moments, optionally with a thumbnail fetched from
 * an image URL first. The course helpers build the title, description and a resized cover URL. The
 * public share methods log an analytics event and pick the scene. shareWebpage assembles the
 * request, loads the thumbnail while a progress dialog shows, and only then sends. The constructor
 * creates and registers the WeChat API object used by every send. The listener is told only when
 * the thumbnail load fails, and in that case nothing is sent.
 */
package cn.welsadex.course.control.share.wechat;

import android.app.Activity;
import android.graphics.Bitmap;

import cn.welsadex.course.R;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.image.ImageLoadListener;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.image.ImageUrls;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.control.share.ShareCallback;
import cn.welsadex.course.domain.entity.course.Course;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信分享辅助类
 */
public class WeChatShareHelper {
    private Activity activity;
    private ShareCallback listener;
    private IWXAPI api;
    private LoadingDialog2 progressDialog;

    public WeChatShareHelper(Activity activity) {
        this.activity = activity;

        api = WXAPIFactory.createWXAPI(this.activity, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
    }

    public void setListener(ShareCallback listener) {
        this.listener = listener;
    }

    private void showProgress() {
        if (progressDialog == null) {
            // Created once on first use and reused for later shares.
            progressDialog = new LoadingDialog2(activity, null, R.string.loading, true, true, null);
        }

        progressDialog.show();
    }

    private void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Returns silently on a null activity or course, and the author must also be non-null. The
     * description is only the filled template, without the course URL that the QQ helper appends.
     */
    public void shareCourse(Course course) {
        if (activity == null || course == null) {
            return;
        }

        String str = String.format(activity.getResources().getString(R.string.share_template),
                course.getAuthor().getName());
        shareToFriends(course.getTitle(), str,
                ImageUrls.resizeUrlSize(course.getCoverUrl(), 314, 176),
                String.format(ApiUrls.wapCourseUrl(), course.getId()));
    }

    public void shareToFriends(String title, String description, String imgUrl, String linkUrl) {
        AnalyticsHelper.onEvent(activity, "event_share_wechat_friends");

        shareWebpage(title, description, imgUrl, linkUrl, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareCourseToMoments(Course course) {
        if (activity == null || course == null) {
            return;
        }

        String str = String.format(activity.getResources().getString(R.string.share_template),
                course.getAuthor().getName());
        // For Moments the title is the quoted course title followed by the template text: a course
        // titled Intro gives "Intro", a space and the template. The description repeats the
        // template.
        shareToMoments("\"" + course.getTitle() + "\" " + str, str,
                ImageUrls.resizeUrlSize(course.getCoverUrl(), 314, 176),
                String.format(ApiUrls.wapCourseUrl(), course.getId()));
    }

    public void shareToMoments(String title, String description, String imgUrl, String linkUrl) {
        AnalyticsHelper.onEvent(activity, "event_share_wechat_moment");

        shareWebpage(title, description, imgUrl, linkUrl, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * 分享至微信
     *
     * @param title       标题
     * @param description 描述
     * @param imgUrl      缩率图链接
     * @param linkUrl     点击跳转的链接
     * @param scene       分享场景：SendMessageToWX.Req.WXSceneSession或SendMessageToWX.Req.WXSceneTimeline
     */
    private void shareWebpage(String title, String description, String imgUrl, String linkUrl, int scene) {
        final SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in milliseconds labels this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.scene = scene;

        final WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = linkUrl;
        final WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        req.message = msg;

        // With no image URL the card is sent at once without a thumbnail.
        if (imgUrl != null) {
            showProgress();
            if (imgUrl.endsWith(".gif")) {// GIF 封面改取 JPG 缩略图
                imgUrl += "@314w_176h_1l_2o.jpg";
            }
            ImageLoader.getInstance().preload(imgUrl, new ImageLoadListener() {

                @Override
                public boolean onLoaded(Bitmap bitmap, String imageurl) {
                    // The progress dialog closes before sending in both outcomes, and the request
                    // is sent only after the bitmap is attached.
                    dismissProgress();
                    msg.setThumbImage(bitmap);
                    sendRequest(req);
                    return true;
                }

                @Override
                public boolean onFailed(Exception e, String imageurl) {
                    dismissProgress();
                    if (listener != null) {
                        // Reports the wrapped cause when there is one, otherwise the exception
                        // itself.
                        listener.onError(e.getCause() != null ? e.getCause() : e);
                    }
                    return true;
                }
            });
        } else {
            sendRequest(req);
        }
    }

    private void sendRequest(SendMessageToWX.Req req) {
        api.sendReq(req);
    }
}
