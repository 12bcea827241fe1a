/*
 * Sends a commodity tap to the right viewer and reports how a purchase ended. openCommodity turns
 * a commodity's source into a type code: "taobao" is 0, "tmall" is 1 and anything else is -1.
 * openCommodityPage opens types 0 and 1 through the Alibaba SDK item service and opens every other
 * type as a plain URL in CommodityDetailActivity. For SDK pages, a TradeProcessCallback passes
 * failure or payment success to trackBuyResult, which builds a string map of the operation context
 * and posts it as a statistic event.
 */
package cn.welsadex.course.control.commodity;

import android.app.Activity;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.R;
import cn.welsadex.course.control.api.StatisticApi;
import cn.welsadex.course.domain.entity.commodity.Commodity;
import cn.welsadex.course.utils.AppUtils;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ToastUtil;

import com.alibaba.sdk.android.AlibabaSDK;
import com.alibaba.sdk.android.trade.ItemService;
import com.alibaba.sdk.android.trade.callback.TradeProcessCallback;
import com.alibaba.sdk.android.trade.model.TradeResult;
import com.taobao.tae.sdk.model.TaokeParams;
import com.taobao.tae.sdk.webview.TaeWebViewUiSettings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class CommodityHelper {

    /**
     * 展示商品详情
     */
    public static void openCommodity(Activity activity, Commodity commodity, int opSource, int opSourcePos, String opSourseSubjectId) {

        // Any source other than the two known strings leaves type at -1, so openCommodityPage
        // opens the item as a web view.
        int type = -1;
        if (commodity.getSource().equals("taobao")) {
            type = 0;
        } else if (commodity.getSource().equals("tmall")) {
            type = 1;
        }
        openCommodityPage(activity, commodity.getID(), commodity.getGoodsId(), type, commodity.getUrl(), opSource, opSourcePos, opSourseSubjectId);
    }

    /**
     * 展示商品详情
     */
    public static void openCommodity(Activity activity, String itemId, String cpItemId, int type, String itemUrl, int opSource) {
        // This overload has no list position or subject. It passes -1 and null, which
        // trackBuyResult treats as absent and leaves out of the statistic.
        openCommodityPage(activity, itemId, cpItemId, type, itemUrl, opSource, -1, null);
    }

    public static void openCommodityPage(Activity activity, final String id, final String goodsId, final int type, final String url, final int opSource, final int opSourcePos, final String opSourceSubjectId) {
        if (type == 0 || type == 1) {
            TaeWebViewUiSettings taeWebViewUiSettings = new TaeWebViewUiSettings();
            TaokeParams taokeParams = new TaokeParams();
            taokeParams.pid = "YOUR_TAOKE_PID"; // 淘宝联盟ID
            // Type 0 becomes buy type 1 and type 1 becomes buy type 2 for the SDK call.
            final int buyType = type == 0 ? 1 : 2;
            TradeProcessCallback tradeProcessCallback = new TradeProcessCallback() {
                @Override
                public void onFailure(int code, String msg) {
                    Logger.debug("CommodityHelper", "trade onFailure " + code + " " + msg);
                    // goodsId is reported as cpItemId and id as itemId. A failure carries no order
                    // ids.
                    trackBuyResult(opSource, opSourcePos, opSourceSubjectId, goodsId, id, null, false);
                }

                @Override
                public void onPaySuccess(TradeResult tradeResult) {
                    Logger.debug("CommodityHelper", "trade onPaySuccess " + tradeResult);
                    // Order ids come from the result's paySuccessOrders, or are null when the SDK
                    // returns no result.
                    trackBuyResult(opSource, opSourcePos, opSourceSubjectId, goodsId, id,
                            tradeResult == null ? null : tradeResult.paySuccessOrders, true);
                }
            };
            ItemService itemService = AlibabaSDK.getService(ItemService.class);
            // 判断是调用打开商品详情还是打开详情页面
            try {
                // With a goods id, the native taoke detail page is opened by numeric id. Without
                // one, the SDK shows the raw URL instead.
                if (goodsId != null) {
                    Logger.info("CommodityHelper", "open taoke page, page type: " + buyType);
                    Map<String, String> exParams = new HashMap<>();
                    exParams.put("itemDetailViewType", "taobaoNative");
                    // Long.valueOf throws on a non-numeric goodsId. That exception, like any
                    // exception from the SDK, goes to the catch below, which only shows a toast.
                    itemService.showTaokeItemDetailByItemId(activity, tradeProcessCallback, taeWebViewUiSettings, Long.valueOf(goodsId),
                            buyType, exParams, taokeParams);
                } else {
                    Logger.info("CommodityHelper", "show page");
                    itemService.showPage(activity, tradeProcessCallback, taeWebViewUiSettings, url);
                }
            } catch (Exception e) {
                ToastUtil.showToast(activity, R.string.can_not_open_commodity);
            }
        } else {
            CommodityDetailActivity.start(activity, url);
        }
    }

    private static void trackBuyResult(int opSource, int opSourcePos, String opSourceSubjectId,
                                    String cpItemId, String itemId, List<Long> orderIds, boolean succeed) {
        Map<String, String> data = new HashMap<>();
        // -1 marks an absent source or position, so those keys are left out.
        if (opSource != -1) {
            data.put("opSource", Integer.toString(opSource));
        }
        if (opSourcePos != -1) {
            data.put("opSourcePos", Integer.toString(opSourcePos));
        }
        // Source 0 stores the subject id under "opSourceCourseId". Any other source, -1 included,
        // stores it under "subjectId".
        if (opSource == 0){
            if (opSourceSubjectId != null) {
                data.put("opSourceCourseId", opSourceSubjectId);
            }
        } else {
            if (opSourceSubjectId != null) {
                data.put("subjectId", opSourceSubjectId);
            }
        }
        if (orderIds != null) {
            // Order ids are written as a JSON array, e.g. ids 11 and 12 become "[11,12]".
            data.put("orderIds", new JSONArray(orderIds).toString());
        }
        if (cpItemId != null) {
            data.put("cpItemId", cpItemId);
        }
        if (itemId != null) {
            data.put("itemId", itemId);
        }
        data.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));
        // The same map is posted under one of two event names, depending on whether payment
        // succeeded.
        if (succeed) {
            StatisticApi.getInstance().postStatistic("opCommodityBuySucceed", data);
        } else {
            StatisticApi.getInstance().postStatistic("opCommodityBuyFailed", data);
        }
    }


}
