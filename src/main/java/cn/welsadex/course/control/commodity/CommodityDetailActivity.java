/*
 * Web-view screen for one commodity: start puts the URL into the "item_url" extra, onCreate reads
 * it back, and getStartUrl hands it to the base activity.
 */
package cn.welsadex.course.control.commodity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.welsadex.course.common.activity.BaseWebViewActivity;

public class CommodityDetailActivity extends BaseWebViewActivity {

    private String itemUrl;

    /**
     * 启动商品详情页面
     */
    public static void start(Context context, String itemUrl) {
        Intent intent = new Intent(context, CommodityDetailActivity.class);
        intent.putExtra("item_url", itemUrl);
        context.startActivity(intent);
    }

    private void initWebView() {
        itemUrl = getIntent().getStringExtra("item_url");
    }

    @Override
    protected String getStartUrl() {
        return itemUrl;
    }

    @Override
    protected String getStatisticTag() {
        return "CommodityDetailActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The extra is read before super.onCreate so that getStartUrl already returns it during
        // the base class's own setup.
        initWebView();
        super.onCreate(savedInstanceState);
    }
}
