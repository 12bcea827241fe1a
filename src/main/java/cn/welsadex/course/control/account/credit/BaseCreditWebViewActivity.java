/*
 * Hosts a credit web page, loaded from the intent's "url" extra, and exposes a script bridge named
 * creditListener. Through it the page reads the logged-in user's id and token, the app's version
 * code, channel and package name, opens account settings, and starts shares to WeChat, QQ and
 * Weibo. Share calls that name a script function get the outcome back as a javascript: URL that
 * calls that function with '1' for success, '0' for cancel or '2' for failure. Weibo works
 * differently: its callback is kept in the activity-wide jsCallback field and is fed both from
 * onResponse and from the helper's ShareCallback. weiboHelper is created in onCreate, so onEvent,
 * onNewIntent and the Weibo bridge methods depend on onCreate having run.
 */
package cn.welsadex.course.control.account.credit;

import android.content.Intent;
import android.os.Bundle;

import cn.welsadex.course.common.activity.BaseWebViewActivity;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.events.IntentEvent;
import cn.welsadex.course.control.settings.AccountSettingActivity;
import cn.welsadex.course.control.share.ShareCallback;
import cn.welsadex.course.control.share.ShareUtils;
import cn.welsadex.course.control.share.weibo.WeiboShareHelper;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.AppUtils;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;

import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 信用使用的WebView基类
 */
public class BaseCreditWebViewActivity extends BaseWebViewActivity implements IWeiboHandler.Response {

    /**
     * Created in onCreate and null until then.
     */
    private WeiboShareHelper weiboHelper;

    /**
     * Handed to weiboHelper, so outcomes the helper reports itself also reach jsCallback.
     */
    private ShareCallback shareListener = new CreditShareListener(this);
    /**
     * Script callback of the latest five-argument share2weibo call. It stays null until such a
     * call, and while it is null no Weibo outcome reaches the page.
     */
    private JsCallbackListener jsCallback;

    @Override
    protected String getStartUrl() {
        // Returns null when the launching intent carries no "url" extra.
        return getIntent().getStringExtra("url");
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected String getStatisticTag() {
        return "BaseCreditWebViewActivity";
    }

    /**
     * Connects the helper to shareListener; called once from onCreate.
     */
    private void initWeibo() {
        weiboHelper = new WeiboShareHelper(this);
        weiboHelper.setShareCallback(shareListener);
    }

    @Override
    protected void addJavascriptInterfaces() {
        // The name given here is the global object the page's scripts call, e.g.
        // creditListener.getUserInfo().
        webView.addJsInterface(new JavascriptInterface(), "creditListener");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initWeibo();
    }

    /**
     * Hands the event's intent to the Weibo helper, with this activity as the response handler.
     */
    public void onEvent(IntentEvent event) {
        weiboHelper.handleWeiboResponse(event.getIntent(), BaseCreditWebViewActivity.this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        weiboHelper.handleWeiboResponse(getIntent(), BaseCreditWebViewActivity.this);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // Success, cancel and failure reach the page as 1, 0 and 2 by way of JsCallbackListener.
        // Any other errCode is ignored, as is every code while jsCallback is null.
        switch (baseResp.errCode) {
            case 0: // 成功
                if (null != jsCallback) {
                    jsCallback.onComplete(null, 0, null);
                }
                break;
            case 1: // 取消
                if (null != jsCallback) {
                    jsCallback.onCancel(null, 0);
                }
                break;
            case 2: // 失败
                if (null != jsCallback) {
                    jsCallback.onError(null, 0, null);
                }
                break;
        }
    }

    /**
     * Adapts ShareSDK's PlatformActionListener to a page callback. Its Platform, int and map
     * arguments are ignored, so onResponse and CreditShareListener can call it with nulls and
     * zeros.
     */
    public class JsCallbackListener implements PlatformActionListener {

        private String callbackName;

        public JsCallbackListener(String callbackName) {
            this.callbackName = callbackName;
        }

        @Override
        public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
            invokeCallback(1);
        }

        @Override
        public void onError(Platform platform, int i, Throwable throwable) {
            invokeCallback(2);
        }

        @Override
        public void onCancel(Platform platform, int i) {
            invokeCallback(0);
        }

        /**
         * Builds the URL by plain concatenation. For example, callbackName "onShared" with result
         * 1 loads javascript:onShared('1'), so the page receives the code as a string. Nothing is
         * loaded when webView is null.
         */
        private void invokeCallback(int result) {
            if (null != webView) {
                webView.loadUrl("javascript:" + callbackName + "('" + result + "')");
            }
        }
    }

    public class JavascriptInterface {

        @android.webkit.JavascriptInterface
        public String getUserInfo() {
            User user = AccountManager.getInstance().getCurrentUser();
            // With no current user the page gets null instead of a JSON string.
            if (null == user) {
                return null;
            }
            JSONObject jsonObject = new JSONObject();
            // If either put throws, the exception is only printed and the object built so far is
            // still returned, e.g. {} or one holding only userId.
            try {
                jsonObject .put("userId", user.getUserId());
                jsonObject.put("token", user.getToken());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return jsonObject.toString();
        }

        @android.webkit.JavascriptInterface
        public int getVersionCode() {
            return AppUtils.getVersionCode(BaseCreditWebViewActivity.this);
        }

        @android.webkit.JavascriptInterface
        public String getChannel() {
            return AppUtils.getChannel(BaseCreditWebViewActivity.this);
        }

        @android.webkit.JavascriptInterface
        public String getPackageName() {
            return BaseCreditWebViewActivity.this.getPackageName();
        }

        @android.webkit.JavascriptInterface
        public void startPersonalInfoActivity() {
            // Opens AccountSettingActivity with no extras.
            Intent intent = new Intent(BaseCreditWebViewActivity.this, AccountSettingActivity.class);
            startActivity(intent);
        }

        /**
         * The four-argument share methods pass a null listener, so the page is never told the
         * outcome.
         */
        @android.webkit.JavascriptInterface
        public void share2WechatFriends(String title, String content, String url, String image) {
            ShareUtils.shareToWechatFriends(BaseCreditWebViewActivity.this, title, content,
                    url, image, null);
        }

        @android.webkit.JavascriptInterface
        public void share2QQ(String title, String content, String url, String image) {
            ShareUtils.shareToQQ(BaseCreditWebViewActivity.this, title, content, url, image, null);
        }

        @android.webkit.JavascriptInterface
        public void share2WechatMoment(String title, String content, String url, String image) {
            ShareUtils.shareToWechatMoment(BaseCreditWebViewActivity.this, title, content,
                    url, image, null);
        }

        @android.webkit.JavascriptInterface
        public void share2qzone(String title, String content, String url, String image) {
            ShareUtils.shareToQQ(BaseCreditWebViewActivity.this, title, content, url, image, null);
        }

        /**
         * Leaves jsCallback as it is, so a callback stored by an earlier five-argument call still
         * receives this share's outcome.
         */
        @android.webkit.JavascriptInterface
        public void share2weibo(String title, String content, String url, String image) {
            weiboHelper.share(title, content, image, url);
        }

        @android.webkit.JavascriptInterface
        public void share2WechatFriends(String title, String content, String url, String image,
                                        String callback) {
            // Each overload that takes a callback name builds its own JsCallbackListener, so every
            // share reports to the function named in that call.
            JsCallbackListener shareListener = new JsCallbackListener(callback);
            ShareUtils.shareToWechatFriends(BaseCreditWebViewActivity.this, title, content,
                    url, image, shareListener);
        }

        @android.webkit.JavascriptInterface
        public void share2QQ(String title, String content, String url, String image,
                             String callback) {
            JsCallbackListener shareListener = new JsCallbackListener(callback);
            ShareUtils.shareToQQ(BaseCreditWebViewActivity.this, title, content, url, image, shareListener);
        }

        @android.webkit.JavascriptInterface
        public void share2WechatMoment(String title, String content, String url, String image,
                                       String callback) {
            JsCallbackListener shareListener = new JsCallbackListener(callback);
            ShareUtils.shareToWechatMoment(BaseCreditWebViewActivity.this, title, content,
                    url, image, shareListener);
        }

        @android.webkit.JavascriptInterface
        public void share2qzone(String title, String content, String url, String image,
                                String callback) {
            JsCallbackListener shareListener = new JsCallbackListener(callback);
            ShareUtils.shareToQQ(BaseCreditWebViewActivity.this, title, content, url, image, shareListener);
        }

        @android.webkit.JavascriptInterface
        public void share2weibo(String title, String content, String url, String image,
                                String callback) {
            // Stored on the activity rather than passed to the share call, because the Weibo
            // outcome arrives later through onResponse or shareListener. A newer call replaces the
            // callback of an older one.
            jsCallback = new JsCallbackListener(callback);
            weiboHelper.share(title, content, image, url);
        }
    }

    /**
     * Weibo share outcomes go to the page's script callback, as onResponse does.
     */
    static class CreditShareListener implements ShareCallback {

        /**
         * Strong reference to the owning activity. jsCallback is read when each outcome arrives,
         * not when this listener is built.
         */
        private final BaseCreditWebViewActivity activity;

        CreditShareListener(BaseCreditWebViewActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onSuccess() {
            if (activity.jsCallback != null) {
                activity.jsCallback.onComplete(null, 0, null);
            }
        }

        @Override
        public void onError(Throwable t) {
            if (activity.jsCallback != null) {
                // The throwable is passed on, but JsCallbackListener only reports the code 2.
                activity.jsCallback.onError(null, 0, t);
            }
        }

        @Override
        public void onCancel() {
            if (activity.jsCallback != null) {
                activity.jsCallback.onCancel(null, 0);
            }
        }
    }
}
