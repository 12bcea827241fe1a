/*
 * Shows a prize page whose address comes from the "url" intent extra, using the shared web view
 * screen.
 */
package cn.welsadex.course.control.account.credit;

import android.os.Bundle;

import cn.welsadex.course.common.activity.BaseWebViewActivity;

/**
 * 中奖界面,在webview中显示中奖页面
 */
public class PrizeActivity extends BaseWebViewActivity {

    private String url;

    @Override
    protected String getStartUrl() {
        return url;
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the field already holds the address if the base class asks
        // getStartUrl while it is being created; a missing extra leaves it null.
        url = getIntent().getStringExtra("url");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected String getStatisticTag() {
        return "PrizeActivity";
    }
}
