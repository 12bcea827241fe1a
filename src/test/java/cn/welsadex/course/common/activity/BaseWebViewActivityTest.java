package cn.welsadex.course.common.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.addfriends.AddFriendsActivity;
import cn.welsadex.course.control.commodity.CommodityDetailActivity;
import cn.welsadex.course.control.course.CourseDetailActivity;
import cn.welsadex.course.control.discover.category.CategoryDetailActivity;
import cn.welsadex.course.control.discover.topic.TopicDetailActivity;
import cn.welsadex.course.control.inappactivities.InAppActivitiesActivity;
import cn.welsadex.course.control.me.ModifyPersonalInfoActivity;
import cn.welsadex.course.control.message.MessageCenterActivity;
import cn.welsadex.course.control.message.comment.CommentActivity;
import cn.welsadex.course.control.message.notification.NotificationActivity;
import cn.welsadex.course.control.personal.attention.AttentionActivity;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.control.publish.gallery.AlbumActivity;
import cn.welsadex.course.control.settings.AccountSecurityActivity;
import cn.welsadex.course.control.commodity.SubjectDetailActivity;
import cn.welsadex.course.control.wallet.WalletActivity;
import cn.welsadex.course.domain.entity.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * The jWebviewListener bridge of a web screen, called as its page calls it: pages of the allowed hosts get
 * answers and open screens, other pages get nothing.
 */
@RunWith(AppTestRunner.class)
public class BaseWebViewActivityTest {
    private static final String PAGE = "https://app.site-one.example/act/1";

    private InAppActivitiesActivity page;
    private WebView web;

    private BaseWebViewActivity.JavascriptInterface open(String url) {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        InAppActivitiesActivity.start(caller, "活动", "a1", PAGE);
        page = Robolectric.buildActivity(InAppActivitiesActivity.class, shadowOf(caller).getNextStartedActivity())
                .setup().get();
        web = page.webView.getWebView();
        ShadowWebView shadow = shadowOf(web);
        assertEquals(PAGE, shadow.getLastLoadedUrl());
        shadow.getWebViewClient().onPageStarted(web, url, null);
        return (BaseWebViewActivity.JavascriptInterface) shadow.getJavascriptInterface("jWebviewListener");
    }

    @Test
    public void answersGoToAllowedHostsOnly() {
        BaseWebViewActivity.JavascriptInterface js = open("https://APP.Site-One.example/act/1");
        assertEquals("cn.welsadex.course", js.getPackageName());
        assertEquals("1.0", js.getVersionName());
        assertEquals("", js.getChannel());
        assertNull(js.getUserInfo());
        AccountTests.signIn("u1", "s1");
        assertEquals("{\"userId\":\"u1\",\"token\":\"s1\"}", js.getUserInfo());

        js.copy2Clipboard("邀请码 A1");
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("邀请码 A1", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        js.toast("已复制");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());
        js.config("{\"title\":\"活动\",\"desc\":\"一起来学\",\"imgUrl\":\"\",\"link\":\"" + PAGE + "\",\"menuList\":[\"qq\"]}");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, page.findViewById(R.id.titleBar).findViewById(R.id.title_next_image).getVisibility());

        // a QQ share from the page ends as the share screen answers (no QQ here: error) and the page is told '2'
        js.share2QQ("活动", "一起来学", null, PAGE);
        Intent share = shadowOf(page).getNextStartedActivity();
        ActivityController<ShareActivity> shareScreen = Robolectric.buildActivity(ShareActivity.class, share).setup();
        ShadowActivity shareShadow = shadowOf(shareScreen.get());
        shadowOf(page).receiveResult(share, shareShadow.getResultCode(), shareShadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:share2QQCallback('2')", shadowOf(web).getLastLoadedUrl());

        js.openAppMarket();
        assertEquals("market://details?id=cn.welsadex.course", shadowOf(page).getNextStartedActivity().getDataString());

        // another site's page: no answers, no toast, no screens, no market
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://other.example/act/1", null);
        assertNull(js.getPackageName());
        assertNull(js.getVersionName());
        assertNull(js.getUserInfo());
        int toasts = ShadowToast.shownToastCount();
        js.toast("另一个");
        js.openLogin();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(toasts, ShadowToast.shownToastCount());
        js.openAppMarket();
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void openCallsReachTheirScreens() {
        BaseWebViewActivity.JavascriptInterface js = open(PAGE);
        AccountTests.signIn("u1", "s1");

        js.openAccountSecurity();
        assertOpened(AccountSecurityActivity.class);
        js.openAddFriends();
        assertOpened(AddFriendsActivity.class);
        js.openCategoryDetail("cat1");
        assertEquals("cat1", assertOpened(CategoryDetailActivity.class).getStringExtra("categoryId"));
        js.openCategoryDetail("cat2", 1);
        assertOpened(CategoryDetailActivity.class);
        ConnectivityManager connectivity = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        js.openCommodity("g1", null, 2, "https://www.site-one.example/goods/g1");
        assertOpened(CommodityDetailActivity.class);
        js.openCourse("c1");
        assertEquals("c1", assertOpened(CourseDetailActivity.class).getStringExtra("courseId"));
        js.openFollowAndFans("u2", "小林", 1);
        assertOpened(AttentionActivity.class);
        js.openIM();
        assertOpened(MessageCenterActivity.class);
        js.openLogin();
        assertOpened(LoginActivity.class);
        js.openMessageComment();
        assertOpened(CommentActivity.class);
        js.openNotification();
        assertOpened(NotificationActivity.class);
        js.openPersonalInfo();
        assertOpened(ModifyPersonalInfoActivity.class);
        js.openPersonalPage("u2");
        assertOpened(PersonalPageActivity.class);
        js.openPublishCourse(new String[] {"摄影"}, new String[] {"手冲咖啡"});
        assertOpened(AlbumActivity.class);
        js.openSubjectDetail("s1");
        assertEquals("s1", assertOpened(SubjectDetailActivity.class).getStringExtra("subject_id"));
        js.openTopicDetail("t1");
        assertOpened(TopicDetailActivity.class);
        js.openTopicDetail("t2", 1);
        assertOpened(TopicDetailActivity.class);
        js.openWallet();
        assertOpened(WalletActivity.class);

        js.share2Qzone("活动", "一起来学", null, PAGE);
        assertEquals(ShareActivity.SHARE_TYPE_QQ_ZONE, shareType());
        js.share2WechatFriends("活动", "一起来学", null, PAGE);
        assertEquals(ShareActivity.SHARE_TYPE_WECHAT_FRIENDS, shareType());
        js.share2WechatMoment("活动", "一起来学", null, PAGE);
        assertEquals(ShareActivity.SHARE_TYPE_WECHAT_TIMELINE, shareType());
        js.share2Weibo("活动", "一起来学", null, PAGE);
        assertEquals(ShareActivity.SHARE_TYPE_WEIBO, shareType());

        // more than three categories: the page is told '2' and nothing opens
        js.openPublishCourse(new String[] {"a", "b", "c", "d"}, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("javascript:openPublishCourseCallback('2')", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    private Intent assertOpened(Class<?> screen) {
        Intent intent = shadowOf(page).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        assertNull(shadowOf(page).getNextStartedActivity());
        return intent;
    }

    private int shareType() {
        Intent intent = assertOpened(ShareActivity.class);
        return intent.getIntExtra(ShareActivity.SHARE_TYPE, -1);
    }
}
