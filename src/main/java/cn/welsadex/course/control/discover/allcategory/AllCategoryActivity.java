/*
 * Shows every category as a vertical list of rows, each row a horizontal grid of categories.
 * onCreate first fills the list from DiscoverCache, then starts the refresh indicator and requests
 * all categories with the tag 0.1F. On success the callback parses the JSON into rows, saves that
 * JSON back to the cache and replaces the adapter's rows. On error it shows the failure page only
 * for the first load when nothing is cached, and otherwise a toast, so cached rows stay visible.
 * onRetry repeats the first load.
 */
package cn.welsadex.course.control.discover.allcategory;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadSwipeBackActivity;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.DiscoverApi;
import cn.welsadex.course.control.discover.cache.DiscoverCache;
import cn.welsadex.course.domain.dao.discover.CategoryListParser;
import cn.welsadex.course.domain.entity.category.Category;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ToastUtil;

import java.util.List;

import org.json.JSONObject;

public class AllCategoryActivity extends LoadSwipeBackActivity implements XListView.OnXListViewListener {

	private XListView listView;
	private CategoryRowAdapter adapter;

	/**
	 * The float is passed as the request tag and comes back to the callback, where 0.1F marks the
	 * first load and 0.2F comes from onLoadMore.
	 */
	private void loadCategories(float position){
		DiscoverApi.getInstance().getAllCategories(callback, Float.valueOf(position));
	}

	public static void start(Context context){
		context.startActivity(new Intent(context, AllCategoryActivity.class));
	}

	private void setBackClickListener(){
		LImageRTextTitle titleBar = (LImageRTextTitle) findViewById(R.id.title_bar);
		titleBar.getBackView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	protected void onRetry() {
		// Retries only when the network check returns true; otherwise the failure view stays.
		if(NetworkUtil.checkNetworkAndShowToast(this)){
			showDataView();
			listView.startRefresh();
			loadCategories(0.1F);
		}
	}

	@Override
	public void onLoadMore() {
		loadCategories(0.2F);
	}

	@Override
	public void onRefresh() {
		//不需要做任务处理
	}

	@Override
	protected String getStatisticTag() {
		return "AllCategoryActivity";
	}

	@Override
	protected boolean hasFragment() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_all_category);
		setBackClickListener();
		
		listView = (XListView) findViewById(R.id.listview);
		bindViews();
		setDataView(listView);
		listView.setPullRefreshEnable(true);
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);
		// Cached rows are shown before the request finishes, so the failure page is only needed
		// when both the cache and the request come up empty.
		List<List<Category>> rows = DiscoverCache.getAllCategories(this);
		adapter = new CategoryRowAdapter(this, rows);
		listView.setAdapter(adapter);
		showDataView();
		listView.startRefresh();
		loadCategories(0.1F);
	}

	private BaseApi.ApiCallback<JSONObject> callback = new BaseApi.ApiCallback<JSONObject>() {
		public void handleResult(JSONObject jsonObject, Object tag) {
			// The response can arrive after the activity is destroyed; returning early keeps it
			// from touching views that are gone.
			if(hasDestroyed()){return;}
			float position = (Float)tag;
			List<List<Category>> rows = CategoryListParser.parseCategoryLists(jsonObject);
			// The raw JSON is stored, so the next opening shows these rows from the cache straight
			// away.
			DiscoverCache.saveAllCategories(AllCategoryActivity.this, jsonObject);
			listView.stopRefresh();
			adapter.setRows(rows);
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onError(Exception e, Object tag) {
			if(hasDestroyed()){return;}
			e.printStackTrace();
			float position = (Float)tag;
			listView.stopRefresh();
			// 0.1F 标记首次加载，此时没有缓存数据就显示失败页
			if(position == 0.1F && adapter.getCount() <= 0){
				showFailedView();
			}else{
				ToastUtil.showLongToast(AllCategoryActivity.this, R.string.http_error);
			}
		}

		@Override
		public void onSuccess(JSONObject result, Object tag) {
			handleResult(result, tag);
		}
	};

}
