// Stand-in for the Alibaba TAE/Baichuan SDK's AlibabaSDK: no trade service behind it. asyncInit reports
// a failure (the SDK cannot start here), and getService hands out a trade service that opens nothing.
package com.alibaba.sdk.android;

import android.content.Context;

import com.alibaba.sdk.android.trade.ItemService;
import com.taobao.tae.sdk.callback.InitResultCallback;

public class AlibabaSDK {

    private static final ItemService ITEM_SERVICE = new ItemService();

    public static void asyncInit(Context context, InitResultCallback callback) {
        if (callback != null) {
            callback.onFailure(-1, "trade service not available");
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> type) {
        if (type == ItemService.class) {
            return (T) ITEM_SERVICE;
        }
        return null;
    }
}
