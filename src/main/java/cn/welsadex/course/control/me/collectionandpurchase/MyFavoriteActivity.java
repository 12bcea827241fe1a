/*
 * Favorites screen: chooses the collection list type, gives the adapter source type 10, sets the
 * title and logs a page event.
 */
package cn.welsadex.course.control.me.collectionandpurchase;

import android.os.Bundle;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.analytics.AnalyticsHelper;

/**
 * 我的收藏列表
 */
public class MyFavoriteActivity extends MyCourseListActivity {

	@Override
	protected String getStatisticTag() {
		return "MyFavoriteActivity";
	}

	@Override
	protected boolean hasFragment() {
		return false;
	}

	@Override
	protected int getListType() {
		return MY_COLLECTION;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate has started the first load; the adapter reads it when built in
		// the load callback.
		sourceType = 10;// 收藏课程
		TextView titleView = (TextView) findViewById(R.id.title_title_text);
		titleView.setText(R.string.my_collection);
		AnalyticsHelper.onEvent(this, "eventID_click_collectListPage");
	}
}
