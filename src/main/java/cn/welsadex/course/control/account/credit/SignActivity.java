/*
 * Daily sign-in page loaded from ApiUrls.dailyAttendanceUrl(). start passes where the user came
 * from as an extra. onCreate posts that source with user id and device uuid to the statistics API,
 * then logs an analytics event.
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

public class SignActivity extends BaseWebViewActivity{

    @Override
    protected String getStartUrl() {
        return ApiUrls.dailyAttendanceUrl();
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected String getStatisticTag() {
        return "SignActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 marks a missing source and keeps opSource out of the parameters.
        int opSource = getIntent().getIntExtra("op_source", -1);
        Map<String ,String> params = new HashMap<>();

        // A logged-out user is reported by device uuid alone.
        if(AccountManager.getInstance().isLoggedIn()){
            params.put("userId", AccountManager.getInstance().getUserId());
        }
        if(opSource != -1){
            params.put("opSource", Integer.toString(opSource));
        }
        params.put("uuid", AppUtils.getUuid(MainApplication.getAppContext()));
        StatisticApi.getInstance().postStatistic("opSignSource", params);
        AnalyticsHelper.onEvent(this, "eventID_click_signin");
    }

    /**
     * Only op_source is set here; unlike the credit mall, no position is passed or reported.
     */
    public static void start(Context context, int opSource) {
        Intent intent = new Intent(context, SignActivity.class);
        intent.putExtra("op_source", opSource);
        context.startActivity(intent);
    }
}
