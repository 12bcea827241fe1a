/*
 * Shows a web page in a ProgressWebView under a title bar and exposes a JavaScript bridge named
 * "jWebviewListener". Through it the page can read app and user data, open native screens, share,
 * copy text and start publishing. Every bridge method checks the host of the page currently
 * loading against a fixed lowercase allow list; the page client records that host each time a load
 * starts. Results go back to the page as posted "javascript:" calls, such as
 * openPublishCourseCallback('0'), made from onActivityResult and from the publish checks. A config
 * call from the page fills the share fields and decides whether the title bar's share button
 * shows, and a choice in the share dialog goes to ShareActivity.
 */
package cn.welsadex.course.common.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.ProgressWebView;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRImageTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.addfriends.AddFriendsActivity;
import cn.welsadex.course.control.api.CommodityClickApi;
import cn.welsadex.course.control.api.StatisticApi;
import cn.welsadex.course.control.commodity.CommodityHelper;
import cn.welsadex.course.control.commodity.SubjectDetailActivity;
import cn.welsadex.course.control.course.CourseDetailActivity;
import cn.welsadex.course.control.discover.category.CategoryDetailActivity;
import cn.welsadex.course.control.discover.topic.TopicDetailActivity;
import cn.welsadex.course.control.me.ModifyPersonalInfoActivity;
import cn.welsadex.course.control.me.draft.DraftActivity;
import cn.welsadex.course.control.message.MessageCenterActivity;
import cn.welsadex.course.control.message.comment.CommentActivity;
import cn.welsadex.course.control.message.notification.NotificationActivity;
import cn.welsadex.course.control.personal.attention.AttentionActivity;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.control.publish.editor.EditActivity;
import cn.welsadex.course.control.publish.gallery.AlbumActivity;
import cn.welsadex.course.control.settings.AccountSecurityActivity;
import cn.welsadex.course.control.share.ShareDialog;
import cn.welsadex.course.control.share.ShareItemListener;
import cn.welsadex.course.control.wallet.WalletActivity;
import cn.welsadex.course.domain.CourseDatabaseManager;
import cn.welsadex.course.domain.db.CourseDatabase;
import cn.welsadex.course.domain.dao.draft.Draft;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ToastUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for screens hosted in the layout's base_webview; subclasses supply getStartUrl and may add
 * bridges in addJavascriptInterfaces, and initWebView uses both once, during onCreate.
 */
public abstract class BaseWebViewActivity extends SwipeBackBaseActivity {
    protected ProgressWebView webView;

    /**
     * 加载失败视图
     */
    protected View loadFailedView;

    /**
     * Channel numbers built by applyShareConfig from the page's menuList and handed to
     * ShareDialog; they use the same 1 to 5 numbering as the switch in onItemSelected.
     */
    private List<Integer> shareChannels;
    /**
     * Holds only the most recent dialog; a new tap on the share button dismisses it before
     * building another, and the back key dismisses it while it is showing.
     */
    private ShareDialog shareDialog;
    /**
     * Menu names from the last config that carried a menuList; a config without one leaves this
     * list as it was.
     */
    private List<String> menuList;
    /**
     * Share text and URLs from the last config call, read when the user picks a channel in the
     * dialog rather than when config runs.
     */
    private String title;
    private String desc;
    private String imgUrl;
    private String link;
    /**
     * Set by onReceivedError and cleared only by a tap on loadFailedView, so while it stays true
     * onPageFinished leaves the failure view in place.
     */
    private boolean loadFailed = false;

    /**
     * Registered in initWebView under the name jWebviewListener.
     */
    private JavascriptInterface jsInterface;

    /**
     * Lowercase hosts whose pages may use the bridge, filled once in the static block and shared
     * by every instance; canInvokeJs does an exact, case-sensitive lookup here, which is why
     * updatePageHost lowercases.
     */
    private static Set<String> allowedHosts;

    /**
     * Host of the page whose load last started, or null before the first load or for a URL without
     * a host. It is volatile because bridge methods read it on the WebView's JavaScript thread
     * while the page client writes it on the UI thread.
     */
    private volatile String currentPageHost;

    /**
     * Set in initTitleBar; PageChromeClient writes page titles to it and applyShareConfig shows or
     * hides its share button.
     */
    private LImageRImageTitle titleBar;

    static {
        allowedHosts = new HashSet<>();
        allowedHosts.add("app.site-one.example");
        allowedHosts.add("app-dev.site-two.example");
        allowedHosts.add("app-pre.site-two.example");
        allowedHosts.add("www.site-one.example");
        allowedHosts.add("site-one-dev.site-two.example");
        allowedHosts.add("site-one-pre.site-two.example");
    }

    /**
     * 统计事件Tag
     */
    @Override
    protected String getStatisticTag() {
        return "BaseWebViewActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    /**
     * 通知发布结果
     *
     * @param publishResult 发布结果
     */
    private void notifyPublishResult(int publishResult) {
        // Maps publish outcomes to the page's callback code: 0 and 1 both send 0, 2 and 3 both
        // send 3, and any other value sends nothing. For example, a cancelled album pick passes 0,
        // so the page receives openPublishCourseCallback('0').
        if (publishResult == 0) {
            callJsCallbackWithCode("openPublishCourseCallback", 0);
        } else if (1 == publishResult) {
            callJsCallbackWithCode("openPublishCourseCallback", 0);
        } else if (2 == publishResult || 3 == publishResult) {
            callJsCallbackWithCode("openPublishCourseCallback", 3);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case 0:
                // Handled for any result code; handleShareResult itself reacts only to 1100, 1101
                // and 1102.
                handleShareResult(resultCode, data);
                break;
            case 1431: {
                // Notifies the page whatever result code the screen returned.
                callJsCallbackNoArg("openLoginCallback");
                break;
            }
            case 1425: {
                // On success, the picked media, default categories and topics and the draft id are
                // passed straight on to EditActivity; the draft id is 0 when the extra is missing.
                if (resultCode == RESULT_OK) {
                    ArrayList mediaList = data.getParcelableArrayListExtra("selected_medias");
                    String[] categorys = data.getStringArrayExtra("default_categorys");
                    String[] topics = data.getStringArrayExtra("default_topics");

                    long draftId = data.getLongExtra("draft_id", 0);
                    EditActivity.start(BaseWebViewActivity.this, mediaList, draftId, categorys, topics);
                } else {
                    // A cancelled or failed album pick reports publish result 0, which reaches the
                    // page as code 0.
                    notifyPublishResult(0);
                }
                break;
            }
            case 1435: {
                callJsCallbackNoArg("openAccountSecurityCallback");
                break;
            }
            case 1436:
                // A result that is not RESULT_OK, or that has no data, sends nothing back to the
                // page.
                if (resultCode == RESULT_OK && null != data) {
                    int publishResult = data.getIntExtra("publish_result", 0);

                    // Result 3 first shows a dialog whose positive button opens DraftActivity. The
                    // page is notified right after, without waiting for the dialog, and receives
                    // code 3.
                    if (publishResult == 3) {
                        ConfirmDialog2.ConfirmDialogBuilder cb = new ConfirmDialog2.ConfirmDialogBuilder(this);
                        cb.setTitle(R.string.tip).setMessage(R.string.upload_no_net).setPositiveButton(R.string.draft_check);
                        cb.setListener(new ConfirmDialog2.ConfirmDialogListener() {
                            @Override
                            public void onPositive(DialogInterface dlg) {
                                DraftActivity.start(BaseWebViewActivity.this);
                            }
                        });

                        ConfirmDialog2 confirmDialog = cb.build();
                        confirmDialog.show();
                    }

                    notifyPublishResult(publishResult);
                }
                break;
        }
    }

    /**
     * 处理分享的结果
     */
    private void handleShareResult(int resultCode, Intent data) {
        // share_type defaults to -1 when absent, which matches no case below, so no callback is
        // sent.
        int shareType = data.getIntExtra("share_type", -1);

        // Result codes map to the callback argument as 1100 to 1, 1101 to 2 and 1102 to 0. Share
        // types 0 and 1 both report through share2WechatCallback, 2 through share2QQCallback, 3
        // through share2QzoneCallback and 4 through share2WeiboCallback. For example, result 1101
        // with type 3 posts share2QzoneCallback('2').
        if (1100 == resultCode) {
            switch (shareType) {
                case 0:
                    callJsCallbackWithCode("share2WechatCallback", 1);
                    break;
                case 1:
                    callJsCallbackWithCode("share2WechatCallback", 1);
                    break;
                case 2:
                    callJsCallbackWithCode("share2QQCallback", 1);
                    break;
                case 3:
                    callJsCallbackWithCode("share2QzoneCallback", 1);
                    break;
                case 4:
                    callJsCallbackWithCode("share2WeiboCallback", 1);
                    break;
            }
        } else if (1101 == resultCode) {
            switch (shareType) {
                case 0:
                    callJsCallbackWithCode("share2WechatCallback", 2);
                    break;
                case 1:
                    callJsCallbackWithCode("share2WechatCallback", 2);
                    break;
                case 2:
                    callJsCallbackWithCode("share2QQCallback", 2);
                    break;
                case 3:
                    callJsCallbackWithCode("share2QzoneCallback", 2);
                    break;
                case 4:
                    callJsCallbackWithCode("share2WeiboCallback", 2);
                    break;
            }
        } else if (1102 == resultCode) {
            switch (shareType) {
                case 0:
                    callJsCallbackWithCode("share2WechatCallback", 0);
                    break;
                case 1:
                    callJsCallbackWithCode("share2WechatCallback", 0);
                    break;
                case 2:
                    callJsCallbackWithCode("share2QQCallback", 0);
                    break;
                case 3:
                    callJsCallbackWithCode("share2QzoneCallback", 0);
                    break;
                case 4:
                    callJsCallbackWithCode("share2WeiboCallback", 0);
                    break;
            }
        }
    }

    /**
     * 更新Share配置
     */
    private void applyShareConfig(String configStr) {
        // Expects string fields title, desc, imgUrl and link plus an optional menuList array. A
        // missing string field throws JSONException, which hides the share button, but fields read
        // before the failing one keep their new values.
        try {
            JSONObject jsonObject = new JSONObject(configStr);
            title = jsonObject.getString("title");
            desc = jsonObject.getString("desc");
            imgUrl = jsonObject.getString("imgUrl");
            link = jsonObject.getString("link");
            // optJSONArray returns null when menuList is missing or not an array; the earlier
            // menuList is then kept.
            JSONArray menuArray = jsonObject.optJSONArray("menuList");
            if (menuArray != null) {
                menuList = new ArrayList<>();
                for (int i = 0; i < menuArray.length(); i++) {
                    menuList.add(menuArray.getString(i));
                }
            }

            // An empty or absent list hides the share button; otherwise shareChannels is rebuilt
            // from scratch.
            if (menuList != null && menuList.size() > 0) {
                titleBar.getNextView().setVisibility(View.VISIBLE);

                shareChannels = new ArrayList<>();
                // Names map to the numbers onItemSelected switches on; unknown names are dropped,
                // and order and duplicates carry over. For example, ["qq", "weibo", "other"] gives
                // shareChannels [2, 1].
                for (int i = 0; i < menuList.size(); i++) {
                    String menu = menuList.get(i);
                    if (menu.equals("wechatMoment")) {
                        shareChannels.add(5);
                    } else if (menu.equals("wechatFriends")) {
                        shareChannels.add(4);
                    } else if (menu.equals("qzone")) {
                        shareChannels.add(3);
                    } else if (menu.equals("weibo")) {
                        shareChannels.add(1);
                    } else if (menu.equals("qq")) {
                        shareChannels.add(2);
                    }
                }
            } else {
                titleBar.getNextView().setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            titleBar.getNextView().setVisibility(View.GONE);
        }
    }

    /**
     * javascript 需要执行无参的回调函数
     */
    private void callJsCallbackNoArg(final String funcName) {
        // Posted rather than run at once; the inner null check skips the call when onDestroy has
        // cleared webView in the meantime. For example, openLoginCallback loads
        // javascript:openLoginCallback('').
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:" + funcName + "('')");
                    }
                }
            });
        }
    }

    /**
     * javascript 需要执行1个参数并且是返回Code的回调函数
     */
    private void callJsCallbackWithCode(final String funcName, final int code) {
        // The code is embedded as a quoted string, so openPublishCourseCallback with 2 loads
        // javascript:openPublishCourseCallback('2'). Posting to the view also moves the call onto
        // the UI thread when publish runs it from a bridge call.
        if (webView != null) {
            webView.post(new Runnable() {
                @Override
                public void run() {
                    if (webView != null) {
                        webView.loadUrl("javascript:" + funcName + "('" + code + "')");
                    }
                }
            });
        }
    }

    /**
     * 初始化WebView
     */
    private void initWebView() {
        // Clients and the bridge are attached before the start URL loads, so the first page's
        // onPageStarted records its host and the bridge is in place for that page.
        webView = (ProgressWebView) findViewById(R.id.base_webview);
        loadFailedView = findViewById(R.id.load_failed_view);
        webView.setWebChromeClient(new PageChromeClient());
        webView.setWebViewClient(new PageWebViewClient());

        //重新加载视图的点击事件
        loadFailedView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the failure flag before reloading so the next onPageFinished shows the
                // web view again; a new error sets it back.
                loadFailed = false;
                showWebView();
                webView.reload();
            }
        });

        jsInterface = new JavascriptInterface();
        webView.addJsInterface(jsInterface, "jWebviewListener");
        // Subclass bridges are added after the base one and before loadUrl.
        addJavascriptInterfaces();

        WebSettings webSettings = webView.getWebView().getSettings();
        // Appends " CourseApp/" and the app's version name to the default user agent string of
        // this view.
        String ua = webSettings.getUserAgentString() + " CourseApp/" + AppUtils.getVersionName(this);
        webSettings.setUserAgentString(ua);

        //设置启动的URL
        webView.loadUrl(getStartUrl());
    }

    /**
     * 是否可以调用Javascript
     */
    private boolean canInvokeJs() {
        // Reads the volatile field once so the null check and the lookup use the same value. A
        // host not in allowedHosts, or null before the first page starts, makes every bridge
        // method do nothing or return null.
        String host = currentPageHost;
        return host != null && allowedHosts.contains(host);
    }

    /**
     * 记录当前页面的域名
     */
    private void updatePageHost(String url) {
        // A null URL, or one without a host, leaves null, which canInvokeJs rejects. The host is
        // lowercased because allowedHosts holds lowercase names, and Locale.US keeps that
        // lowercasing independent of the device language.
        String host = url == null ? null : Uri.parse(url).getHost();
        currentPageHost = host == null ? null : host.toLowerCase(Locale.US);
    }

    /**
     * 获取要加载的URL
     */
    protected abstract String getStartUrl();

    /**
     * Hook for subclasses that add their own JS bridges; called before the start URL loads. The
     * default adds none.
     */
    protected void addJavascriptInterfaces() {
    }

    /**
     * 初始化Navigation
     */
    private void initTitleBar() {
        titleBar = (LImageRImageTitle) findViewById(R.id.titleBar);
        // Pops web history first and finishes only when there is none; unlike the back key, it
        // does not close share dialogs.
        titleBar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });

        // Stays hidden until a config call with a non-empty menuList shows it.
        titleBar.getNextView().setVisibility(View.GONE);
        titleBar.getNextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap builds a fresh dialog from the current shareChannels, dismissing the
                // previous one first.
                if (shareDialog != null) {
                    shareDialog.dismiss();
                }

                shareDialog = new ShareDialog(BaseWebViewActivity.this, shareChannels);
                shareDialog.setListener(new ShareItemListener() {
                    @Override
                    public void onItemSelected(int shareTo) {
                        // Cases match the numbers applyShareConfig puts in shareChannels; each
                        // passes the share fields as stored by the last config call.
                        switch (shareTo) {
                            case 1:
                                ShareActivity.shareWebToWeibo(BaseWebViewActivity.this, title, desc, imgUrl, link);
                                break;
                            case 2:
                                ShareActivity.shareWebToQq(BaseWebViewActivity.this, title, desc, imgUrl, link);
                                break;
                            case 3:
                                ShareActivity.shareWebToQzone(BaseWebViewActivity.this, title, desc, imgUrl, link);
                                break;
                            case 4:
                                //微信好友分享
                                ShareActivity.shareWebToWechat(BaseWebViewActivity.this, title, desc, imgUrl, link);
                                break;
                            case 5:
                                //微信朋友圈分享
                                ShareActivity.shareWebToWechatTimeline(BaseWebViewActivity.this, title, desc, imgUrl, link);
                                break;
                            default:
                        }
                    }
                });

                shareDialog.show();
            }
        });
    }

    /**
     * 显示WebView，隐藏失败视图
     */
    private void showWebView() {
        // The webView check makes this and showLoadFailedView do nothing once onDestroy has
        // cleared the view.
        if (webView != null) {
            loadFailedView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 隐藏WebView，显示加载失败视图
     */
    private void showLoadFailedView() {
        if (webView != null) {
            loadFailedView.setVisibility(View.VISIBLE);
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_base_webview);
        // The title bar comes first because initWebView starts loading at once, and the chrome
        // client and applyShareConfig write to titleBar.
        initTitleBar();
        initWebView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (this.webView != null) {
            webView.removeAllViews();
            webView.clearHistory();
            webView.destroy();
            // Cleared after destroy so posted JavaScript callbacks and the pause and resume
            // handlers skip the destroyed view.
            webView = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result = false;

        // Back key order: web history, then the share dialog, then the course share dialog
        // reported by isShareDialogShowing, then finish. Any other key returns false without
        // calling super.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();

            result = true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (shareDialog != null && shareDialog.isShowing()) {//关闭分享对话框
                shareDialog.dismiss();
                result = true;
            } else if (isShareDialogShowing()) {// 关闭课程分享对话框
                closeShareCourseDialog();
                result = true;
            } else {
                finish();

                result = true;
            }
        }

        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Skipped after onDestroy has cleared webView; onResume does the same.
        if (this.webView != null) {
            webView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (this.webView != null) {
            webView.resume();
        }
    }

    /**
     * The page reaches this object as jWebviewListener. Its annotated methods run on the WebView's
     * JavaScript thread rather than the UI thread, so UI work is posted with runOnUiThread. Each
     * method calls canInvokeJs, so a page from a host outside allowedHosts gets no effect and null
     * results.
     */
    public class JavascriptInterface {
        /**
         * 配置分享
         */
        @android.webkit.JavascriptInterface
        public void config(final String json) {
            if (canInvokeJs()) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked when the posted work runs on the UI thread, since the activity
                        // may be destroyed after the call was queued.
                        if (!mIsDestroyed) {
                            applyShareConfig(json);
                        }
                    }
                });
            }
        }

        @SuppressWarnings("deprecation")
        @android.webkit.JavascriptInterface
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void copy2Clipboard(String copyStr) {
            if (canInvokeJs()) {
                // Below HONEYCOMB only the older text ClipboardManager exists; newer versions
                // store a plain-text ClipData labelled with this class's simple name.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                    // 得到剪贴板管理器
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(copyStr);
                } else {
                    android.content.ClipboardManager cmb = (android.content.ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText(BaseWebViewActivity.class.getSimpleName(), copyStr));
                }
            }
        }

        @android.webkit.JavascriptInterface
        public String getChannel() {
            // This and the other getters return null to the page when the host check fails.
            String channel = null;

            if (canInvokeJs()) {
                channel = AppUtils.getChannel(BaseWebViewActivity.this);
            }

            return channel;
        }

        @android.webkit.JavascriptInterface
        public String getPackageName() {
            String packageName = null;

            if (canInvokeJs()) {
                packageName = BaseWebViewActivity.this.getPackageName();
            }

            return packageName;
        }

        @android.webkit.JavascriptInterface
        public String getUserInfo() {
            String userInfoStr = null;

            // The user is fetched before the host check. The result is null when nobody is logged
            // in or the host is not allowed; otherwise it is JSON with userId and token. If a put
            // fails, the object built so far is still returned.
            User user = AccountManager.getInstance().getCurrentUser();
            if (user != null && canInvokeJs()) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userId", user.getId());
                    jsonObject.put("token", user.getToken());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                userInfoStr = jsonObject.toString();
            }

            return userInfoStr;
        }

        @android.webkit.JavascriptInterface
        public String getVersionName() {
            String versionName = null;

            if (canInvokeJs()) {
                versionName = AppUtils.getVersionName(BaseWebViewActivity.this);
            }

            return versionName;
        }

        @android.webkit.JavascriptInterface
        public void openAccountSecurity() {
            if (canInvokeJs()) {
                AccountSecurityActivity.start(BaseWebViewActivity.this, 1435);
            }
        }

        @android.webkit.JavascriptInterface
        public void openAddFriends() {
            if (canInvokeJs()) {
                AddFriendsActivity.start(BaseWebViewActivity.this);
            }
        }

        /**
         * 打开市场
         */
        @android.webkit.JavascriptInterface
        public void openAppMarket() {
            if (canInvokeJs()) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // getPackageName here resolves to the bridge's own method, which repeats the host
                // check and returns the activity's package name for the market details URI.
                intent.setData(Uri.parse("market://details?id=" + getPackageName()));
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * 打开发现-类别详情
         */
        @android.webkit.JavascriptInterface
        public void openCategoryDetail(String categoryId) {
            if (canInvokeJs()) {
                CategoryDetailActivity.start(BaseWebViewActivity.this, categoryId, 8, -1);
            }
        }

        /**
         * 打开发现-类别详情
         */
        @android.webkit.JavascriptInterface
        public void openCategoryDetail(String categoryId, int fragmentType) {
            if (canInvokeJs()) {
                CategoryDetailActivity.start(BaseWebViewActivity.this, categoryId, fragmentType, 8, -1);
            }
        }

        /**
         * 打开商品
         *
         * @param commodityId   商品ID
         * @param commodityType 商品类别
         * @param commodityRank 商品排位
         */
        @android.webkit.JavascriptInterface
        public void openCommodity(String commodityId, String commodityType, int commodityRank, String fromWhere) {
            // Proceeds only when NetworkUtil.checkNetworkAndShowToast returns true, then opens the
            // commodity page and reports the click with the same id and type.
            if (canInvokeJs() && NetworkUtil.checkNetworkAndShowToast(BaseWebViewActivity.this)) {
                CommodityHelper.openCommodityPage(BaseWebViewActivity.this, commodityId, commodityType, commodityRank, fromWhere, 2, -1, null);
                CommodityClickApi.getInstance().reportCommodityClick(commodityId, commodityType, 2, -1, null, null);
            }
        }

        /**
         * 打开课程详情页面
         */
        @android.webkit.JavascriptInterface
        public void openCourse(String courseId) {
            // A null courseId is ignored, as is a disallowed host.
            if (courseId != null && canInvokeJs()) {
                CourseDetailActivity.launch(BaseWebViewActivity.this, courseId, 14);
            }
        }

        @android.webkit.JavascriptInterface
        public void openFollowAndFans(String id, String nickname, int index) {
            if (canInvokeJs()) {
                AttentionActivity.start(BaseWebViewActivity.this, id, nickname, index);
            }
        }

        @android.webkit.JavascriptInterface
        public void openIM() {
            if (canInvokeJs()) {
                MessageCenterActivity.start(BaseWebViewActivity.this);
            }
        }

        @android.webkit.JavascriptInterface
        public void openLogin() {
            if (canInvokeJs()) {
                LoginActivity.start(BaseWebViewActivity.this);
            }
        }

        @android.webkit.JavascriptInterface
        public void openMessageComment() {
            if (canInvokeJs()) {
                CommentActivity.start(BaseWebViewActivity.this);
            }
        }

        /**
         * 打开消息通知
         */
        @android.webkit.JavascriptInterface
        public void openNotification() {
            if (canInvokeJs()) {
                NotificationActivity.start(BaseWebViewActivity.this);
            }
        }

        @android.webkit.JavascriptInterface
        public void openPersonalInfo() {
            if (canInvokeJs()) {
                ModifyPersonalInfoActivity.start(BaseWebViewActivity.this);
            }
        }

        /**
         * 打开个人页面
         */
        @android.webkit.JavascriptInterface
        public void openPersonalPage(String userId) {
            if (canInvokeJs()) {
                PersonalPageActivity.start(BaseWebViewActivity.this, userId, 13, -1);
            }
        }

        /**
         * 打开发布课程页面
         */
        @android.webkit.JavascriptInterface
        public void openPublishCourse(String[] categorys, String[] topics) {
            if (canInvokeJs()) {
                // Validation, draft creation and the album launch all happen in publish.
                publish(categorys, topics);
            }
        }

        @android.webkit.JavascriptInterface
        public void openSubjectDetail(String subjectId) {
            if (canInvokeJs()) {
                SubjectDetailActivity.start(BaseWebViewActivity.this, subjectId, 1, -1);
            }
        }

        @android.webkit.JavascriptInterface
        public void openTopicDetail(String topicId) {
            if (canInvokeJs()) {
                TopicDetailActivity.start(BaseWebViewActivity.this, topicId, 9);
            }
        }

        /**
         * 打开话题详情
         */
        @android.webkit.JavascriptInterface
        public void openTopicDetail(String topicId, int fragmentType) {
            if (canInvokeJs()) {
                TopicDetailActivity.start(BaseWebViewActivity.this, topicId, fragmentType, 9, -1);
            }
        }

        @android.webkit.JavascriptInterface
        public void openWallet() {
            if (canInvokeJs()) {
                WalletActivity.start(BaseWebViewActivity.this);
            }
        }

        /**
         * 分享到QQ
         *
         * @param title  分享标题
         * @param desc   分享描述
         * @param imgUrl 分享图片链接
         * @param link   分享链接
         */
        @android.webkit.JavascriptInterface
        public void share2QQ(final String title, final String desc, final String imgUrl, final String link) {
            if (canInvokeJs()) {
                ShareActivity.shareWebToQq(BaseWebViewActivity.this, title, desc, imgUrl, link);
            }
        }

        /**
         * 分享到QQ空间
         *
         * @param title  分享标题
         * @param desc   分享描述
         * @param imgUrl 分享图片链接
         * @param link   分享链接
         */
        @android.webkit.JavascriptInterface
        public void share2Qzone(final String title, final String desc, final String imgUrl, final String link) {
            if (canInvokeJs()) {
                ShareActivity.shareWebToQzone(BaseWebViewActivity.this, title, desc, imgUrl, link);
            }
        }

        /**
         * 分享到微信朋友
         *
         * @param title  分享标题
         * @param desc   分享描述
         * @param imgUrl 分享图片链接
         * @param link   分享链接
         */
        @android.webkit.JavascriptInterface
        public void share2WechatFriends(final String title, final String desc, final String imgUrl, final String link) {
            if (canInvokeJs()) {
                ShareActivity.shareWebToWechat(BaseWebViewActivity.this, title, desc, imgUrl, link);
            }
        }

        /**
         * 分享到朋友圈
         *
         * @param title  分享标题
         * @param desc   分享描述
         * @param imgUrl 分享图片链接
         * @param link   分享链接
         */
        @android.webkit.JavascriptInterface
        public void share2WechatMoment(final String title, final String desc, final String imgUrl, final String link) {
            if (canInvokeJs()) {
                ShareActivity.shareWebToWechatTimeline(BaseWebViewActivity.this, title, desc, imgUrl, link);
            }
        }

        /**
         * 分享到微博
         *
         * @param title  分享标题
         * @param desc   分享描述
         * @param imgUrl 分享图片链接
         * @param link   分享链接
         */
        @android.webkit.JavascriptInterface
        public void share2Weibo(final String title, final String desc, final String imgUrl, final String link) {
            if (canInvokeJs()) {
                ShareActivity.shareWebToWeibo(BaseWebViewActivity.this, title, desc, imgUrl, link);
            }
        }

        /**
         * 显示toast
         *
         * @param message toast的消息
         */
        @android.webkit.JavascriptInterface
        public void toast(final String message) {
            if (canInvokeJs()) {
                // The toast is posted to the UI thread because bridge calls arrive on the
                // JavaScript thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtil.showToast(BaseWebViewActivity.this, message);
                    }
                });
            }
        }

        /**
         * 发布
         *
         * @param category 分类
         * @param topics   话题
         */
        private void publish(String[] category, String[] topics) {
            // Checks run before any draft is made: at most 3 categories, each non-null with a
            // trimmed length of 1 to 6, and at most 20 topics, each with a trimmed length of 1 to
            // 15. A null array skips its checks. The first failure sends
            // openPublishCourseCallback('2') and stops. For example, a topic of 16 characters
            // after trimming fails.
            if (category != null) {
                if (category.length > 3) {
                    callJsCallbackWithCode("openPublishCourseCallback", 2);
                    return;
                }
                for (int i = 0; i < category.length; i++) {
                    String s = category[i];
                    if (s == null || s.trim().length() == 0 || s.trim().length() > 6) {
                        callJsCallbackWithCode("openPublishCourseCallback", 2);
                        return;
                    }
                }
            }
            if (topics != null) {
                if (topics.length > 20) {
                    callJsCallbackWithCode("openPublishCourseCallback", 2);
                    return;
                }
                for (int i = 0; i < topics.length; i++) {
                    String s = topics[i];
                    if (s == null || s.trim().length() == 0 || s.trim().length() > 15) {
                        callJsCallbackWithCode("openPublishCourseCallback", 2);
                        return;
                    }
                }
            }


            long draftId = 0;
            // A logged-in user's draft goes into CourseDatabase's draft DAO, otherwise into
            // CourseDatabaseManager's local draft DAO; the id is read from the entity after
            // insertOrReplace.
            if (AccountManager.getInstance().isLoggedIn()) {
                Draft draft = new Draft();
                CourseDatabase.getInstance(BaseWebViewActivity.this).getDaoSession().getDraftDao().insertOrReplace(draft);
                draftId = draft.getId();
            } else {
                Draft draft = new Draft();
                CourseDatabaseManager.getInstance(BaseWebViewActivity.this).getDaoSession().getLocalDraftDao().insertOrReplace(draft);
                draftId = draft.getId();
            }

            // Request code 1425 brings the album result back to onActivityResult, which hands the
            // returned draft_id to EditActivity.
            AlbumActivity.start(BaseWebViewActivity.this, 50, 1425,
                    draftId, true, 0, category, topics);
            // Posts the opPublishUsers statistic with opSource "1" after the album has started.
            Map<String, String> p = new HashMap<>();
            p.put("opSource", Integer.toString(1));
            StatisticApi.getInstance().postStatistic("opPublishUsers", p);
        }
    }

    /**
     * PageWebViewClient
     */
    private class PageWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Delegates to the default WebViewClient, which lets this view load the URL itself.
            return super.shouldOverrideUrlLoading(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Recorded before super so canInvokeJs reflects the new page as soon as it starts
            // loading; from then on, bridge calls are checked against the new host.
            updatePageHost(url);
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);

            // Shows the web view only when no error has been flagged since the last retry tap.
            if (!loadFailed) {
                loadFailed = false;
                showWebView();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);

            // The failure view stays up until the user taps it, even if a later page finishes.
            loadFailed = true;
            showLoadFailedView();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }
    }

    /**
     * 根据页面更新标题
     */
    public class PageChromeClient extends WebChromeClient {
        /**
         * 加载完成时更新标题
         */
        @Override
        public void onProgressChanged(WebView view, int newprogress) {
            // At 100 percent the title comes from view.getTitle(); onReceivedTitle may already
            // have set it earlier in the load.
            if (newprogress == 100) {
                titleBar.setTitle(view.getTitle());
            }
        }

        /**
         * 处理Title的请求
         */
        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);

            // Each title the page reports replaces the title bar text directly.
            titleBar.setTitle(title);
        }

    }
}
