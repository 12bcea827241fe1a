package cn.welsadex.course.control.account.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.ProgressWebView;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.AccountTests;
import cn.welsadex.course.control.settings.AccountSettingActivity;
import cn.welsadex.course.control.share.weibo.WeiboEntryActivity;
import cn.welsadex.course.domain.entity.user.User;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The old credits web base: what its page reaches through the "creditListener" bridge.
 */
@RunWith(AppTestRunner.class)
public class BaseCreditWebViewActivityTest {

    /** Opened by class with the page's address, as the manifest declares it. */
    private static BaseCreditWebViewActivity open() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BaseCreditWebViewActivity.class)
                .putExtra("url", "https://app.service.example/credit");
        return Robolectric.buildActivity(BaseCreditWebViewActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() throws Exception {
        AccountTests.resetApp();
    }

    @Test
    public void opensItsUrlAndItsBridgeGivesTheUserAndOpensSettings() throws Exception {
        BaseCreditWebViewActivity page = open();
        assertEquals("https://app.service.example/credit", shadowOf(webView(page)).getLastLoadedUrl());
        assertNull(bridge(page).getUserInfo());

        AccountTests.signIn("u1", "s1");
        org.json.JSONObject info = new org.json.JSONObject(bridge(page).getUserInfo());
        assertEquals("u1", info.getString("userId"));
        assertEquals("s1", info.getString("token"));
        assertEquals(page.getPackageName(), bridge(page).getPackageName());

        bridge(page).startPersonalInfoActivity();
        assertEquals(AccountSettingActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void weiboShareOutcomeGoesToThePagesCallback() {
        BaseCreditWebViewActivity page = open();
        bridge(page).share2weibo("积分", "来赚积分", "https://app.service.example/credit", null, "onShared");

        // Weibo's answer comes back through the app's entry activity (errcode 1: cancelled).
        Intent answer = new Intent(RuntimeEnvironment.getApplication(), WeiboEntryActivity.class)
                .putExtra("_weibo_resp_errcode", 1);
        Robolectric.buildActivity(WeiboEntryActivity.class, answer).create();
        assertEquals("javascript:onShared('0')", shadowOf(webView(page)).getLastLoadedUrl());
    }

    private static BaseCreditWebViewActivity.JavascriptInterface bridge(BaseCreditWebViewActivity page) {
        return (BaseCreditWebViewActivity.JavascriptInterface) shadowOf(webView(page)).getJavascriptInterface("creditListener");
    }

    private static WebView webView(BaseCreditWebViewActivity page) {
        return ((ProgressWebView) page.findViewById(R.id.base_webview)).getWebView();
    }
}
