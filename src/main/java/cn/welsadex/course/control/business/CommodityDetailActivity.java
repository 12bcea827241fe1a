package cn.welsadex.course.control.business;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.welsadex.course.common.activity.BaseWebViewActivity;

public class CommodityDetailActivity extends BaseWebViewActivity {
    private String itemUrl;

    /**
     * The context must not be null. A null itemUrl is stored as is and comes back from getStartUrl.
     */
    public static void start(Context context, String itemUrl) {
        Intent intent = new Intent(context, CommodityDetailActivity.class);
        intent.putExtra("item_url", itemUrl);
        context.startActivity(intent);
    }

    private void loadItemUrl() {
        Intent intent = getIntent();
        itemUrl = intent.getStringExtra("item_url");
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
        // The extra is read before super.onCreate, so getStartUrl already returns it if the base
        // class asks for it during its own onCreate.
        loadItemUrl();
        super.onCreate(savedInstanceState);
    }
}
