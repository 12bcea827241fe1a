// Stand-in for the Alibaba TAE/Baichuan SDK's ItemService: no trade pages; every request ends in onFailure.
package com.alibaba.sdk.android.trade;

import android.app.Activity;

import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.taobao.tae.sdk.model.TaokeParams;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

import java.util.Map;

public class ItemService {

    public void showPage(Activity activity, TradeProcessCallback callback, TaeWebViewUiSettings settings, String url) {
        fail(callback);
    }

    public void showTaokeItemDetailByItemId(Activity activity, TradeProcessCallback callback, TaeWebViewUiSettings settings,
            Long itemId, int type, Map<String, String> exParams, TaokeParams taokeParams) {
        fail(callback);
    }

    private static void fail(TradeProcessCallback callback) {
        if (callback != null) {
            callback.onFailure(-1, "trade service not available");
        }
    }
}
