package cn.welsadex.course.control.commodity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import cn.welsadex.course.AppTestRunner;
import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.ProgressWebView;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.ConscryptMode;

import backend.BackendServer;

/**
 * A subject's page lists its commodities; buying goes through CommodityHelper.openCommodityPage: a taobao/tmall item
 * to the trade service, any other to the commodity web page.
 */
@RunWith(AppTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class SubjectDetailActivityTest {

    @Test
    public void otherShopCommodityOpensItsWebPage() throws Exception {
        SubjectDetailActivity activity = open();
        XListView list = (XListView) activity.findViewById(R.id.listview);
        assertEquals("新手烘焙用得上的工具", ((TextView) activity.findViewById(R.id.subject_description)).getText().toString());
        View row = list.getAdapter().getView(list.getHeaderViewsCount() + 1, null, list);
        assertEquals("电子秤", ((TextView) row.findViewById(R.id.subject_detail_title)).getText().toString());
        row.findViewById(R.id.subject_detail_purchase_layout).performClick();
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(CommodityDetailActivity.class.getName(), page.getComponent().getClassName());
        CommodityDetailActivity web = Robolectric.buildActivity(CommodityDetailActivity.class, page).setup().get();
        ProgressWebView webView = (ProgressWebView) web.findViewById(R.id.base_webview);
        assertEquals("https://m.example.com/item/m2", shadowOf(webView.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void taobaoCommodityGoesToTheTradeServiceAndReportsItsOutcome() throws Exception {
        SubjectDetailActivity activity = open();
        XListView list = (XListView) activity.findViewById(R.id.listview);
        View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
        row.findViewById(R.id.subject_detail_purchase_layout).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // the trade stand-in refuses, and the failed buy is reported with the shop's item id
        String report = null;
        for (int i = 0; i < 200 && report == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            for (String request : BackendServer.requests()) {
                if (request.contains("/opCommodityBuyFailed")) {
                    report = request;
                }
            }
        }
        assertTrue(String.valueOf(report), report != null && report.contains("cpItemId=5201") && report.contains("itemId=m1"));
    }

    private static SubjectDetailActivity open() throws Exception {
        BackendServer.start(new File("src/test/resources/discover"));
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        SubjectDetailActivity.start(caller, "s1", 0, 0);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        SubjectDetailActivity activity = Robolectric.buildActivity(SubjectDetailActivity.class, intent).setup().get();
        XListView list = (XListView) activity.findViewById(R.id.listview);
        for (int i = 0; i < 200 && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
        return activity;
    }
}
