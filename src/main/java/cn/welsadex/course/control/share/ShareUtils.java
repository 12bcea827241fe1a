package cn.welsadex.course.control.share;

import android.app.Activity;

import cn.sharesdk.framework.PlatformActionListener;
import cn.welsadex.course.control.share.qq.QqShareHelper;
import cn.welsadex.course.control.share.wechat.WeChatShareHelper;

/**
 * Shares a web page (title, text, link, picture) from a web page's script bridge through the
 * WeChat and QQ helpers. The outcome, when a listener is given, is reported in the ShareSDK
 * listener's terms.
 */
public class ShareUtils {

    public static void shareToWechatFriends(Activity activity, String title, String content, String url,
                                            String image, PlatformActionListener listener) {
        WeChatShareHelper helper = new WeChatShareHelper(activity);
        helper.setListener(toCallback(listener));
        helper.shareToFriends(title, content, image, url);
    }

    public static void shareToWechatMoment(Activity activity, String title, String content, String url,
                                           String image, PlatformActionListener listener) {
        WeChatShareHelper helper = new WeChatShareHelper(activity);
        helper.setListener(toCallback(listener));
        helper.shareToMoments(title, content, image, url);
    }

    public static void shareToQQ(Activity activity, String title, String content, String url,
                                 String image, PlatformActionListener listener) {
        QqShareHelper helper = new QqShareHelper(activity);
        helper.setListener(toCallback(listener));
        helper.shareToQq(title, content, image, url);
    }

    private static ShareCallback toCallback(final PlatformActionListener listener) {
        if (listener == null) {
            return null;
        }
        return new ShareCallback() {
            @Override
            public void onSuccess() {
                listener.onComplete(null, 0, null);
            }

            @Override
            public void onError(Throwable t) {
                listener.onError(null, 0, t);
            }

            @Override
            public void onCancel() {
                listener.onCancel(null, 0);
            }
        };
    }
}
