/*
 * Purchases screen: chooses the purchase list type, gives the adapter source type 11, sets the
 * title and logs a page event.
 */
package cn.welsadex.course.control.me.collectionandpurchase;

import android.os.Bundle;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.analytics.AnalyticsHelper;

/**
 * 我的购买列表
 */
public class MyPurchaseActivity extends MyCourseListActivity {

	@Override
	protected String getStatisticTag() {
		return "MyPurchaseActivity";
	}

	@Override
	protected int getListType() {
		return MY_PURCHASE;
	}

	@Override
	protected boolean hasFragment() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate has started the first load; the adapter reads it when built in
		// the load callback.
		sourceType = 11;// 已购课程
		TextView titleView = (TextView) findViewById(R.id.title_title_text);
		titleView.setText(R.string.my_purchase);
		AnalyticsHelper.onEvent(this, "eventID_click_purchasePage");
	}
}
