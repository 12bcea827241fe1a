/*
 * Credit mall web page, loaded from ApiUrls.creditUrl() by the base web view activity. start
 * passes where the user came from and the position as extras. onCreate records an analytics event,
 * then posts those values with user id, device uuid and app version to the statistics API.
 */
package cn.welsadex.course.control.account.credit;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.welsadex.course.MainApplication;
import cn.welsadex.course.common.activity.BaseWebViewActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.StatisticApi;
import cn.welsadex.course.control.api.config.ApiUrls;
import cn.welsadex.course.utils.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class CreditMallActivity extends BaseWebViewActivity{

    @Override
    protected String getStartUrl() {
        return ApiUrls.creditUrl();
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }
    /**
     * Both values travel as int extras that onCreate reads back, where -1 means the value was not
     * given.
     */
    public static void start(Context context, int opSource, int opSourcePos) {
        Intent intent = new Intent(context, CreditMallActivity.class);
        intent.putExtra("op_source", opSource);
        intent.putExtra("op_source_pos", opSourcePos);
        context.startActivity(intent);
    }


    @Override
    protected String getStatisticTag() {
        return "CreditMallActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AnalyticsHelper.onEvent(this, "event_click_credit_mall");

        // -1 is the default when an extra is missing, and the checks below leave such entries out;
        // for example opSource 3 with no position sends opSource "3" and no opSourcePos.
        int opSource = getIntent().getIntExtra("op_source", -1);
        int opSourcePos = getIntent().getIntExtra("op_source_pos", -1);
        Map<String ,String> params = new HashMap<>();

        // userId is added only for a logged-in user, while uuid and app version are sent every
        // time.
        if(AccountManager.getInstance().isLoggedIn()){
            params.put("userId", AccountManager.getInstance().getUserId());
        }
        if(opSource != -1){
            params.put("opSource", Integer.toString(opSource));
        }
        if(opSourcePos != -1){
            params.put("opSourcePos", Integer.toString(opSourcePos));
        }
        params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        params.put("welsadexVersion", AppUtils.getVersionName(MainApplication.getAppContext()));
        StatisticApi.getInstance().postStatistic("opCreditMallSource", params);
    }

}
