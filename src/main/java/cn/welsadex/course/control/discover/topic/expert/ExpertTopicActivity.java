/*
 * Shows one expert topic as a header with the topic's banner above a single-column list of
 * experts, with pull-to-refresh and paged loading. It follows the same flow as
 * CourseTopicActivity: onCreate reads the intent, builds the list and header, then loadData
 * requests the topic and a page of experts. TopicCallback fills the header, and ProvidersCallback
 * replaces or extends the list and chooses the data, empty or failed view. The three mode
 * constants go out with each request, and the callbacks branch on the mode they receive.
 */
package cn.welsadex.course.control.discover.topic.expert;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadBaseActivity;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.cover.AspectRatio;
import cn.welsadex.course.common.widget.listview.grid.GridRowAdapter;
import cn.welsadex.course.common.widget.listview.grid.GridListView;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.CourseService;
import cn.welsadex.course.domain.entity.category.topic.TopicEntity;
import cn.welsadex.course.domain.entity.course.ProviderEntity;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ScreenUtils2;

import java.util.ArrayList;
import java.util.List;

public class ExpertTopicActivity extends LoadBaseActivity implements XListView.OnXListViewListener {

	/**
	 * Holds the expert rows; ProvidersCallback gives it each new list, and listAdapter wraps it
	 * into grid rows.
	 */
	ExpertTopicAdapter expertAdapter;
	GridListView listView;
	GridRowAdapter listAdapter;

	/**
	 * Null until the first successful page; the error path shows the failed view only while it is
	 * still null.
	 */
	List<ProviderEntity> providers;
	TopicEntity topic;
	
	private String topicId;
	private String topicTitle;

	private View headerView;
	private ImageView bannerView;
	private int screenWidth;
	private int bannerHeight;

	/**
	 * Compared by reference with == and !=, so only these exact boxed objects are recognised as a
	 * given mode.
	 */
	final static Float initMode = 0.1F;
	final static Float refreshMode = 1.1F;
	final static Float loadMoreMode = 2.1F;

	// call back
	private BaseApi.ApiCallback<TopicEntity> topicCallback = new TopicCallback(
			this);
	/**
	 * Each callback keeps this activity and writes its replies straight into its fields.
	 */
	private BaseApi.ApiCallback<List<ProviderEntity>> providersCallback = new ProvidersCallback(
			this);

	public static void start(Context context, String topicId, String topicTitle) {
		Intent intent = new Intent(context, ExpertTopicActivity.class);
		intent.putExtra("topic_id", topicId);
		intent.putExtra("topic_title", topicTitle);
		context.startActivity(intent);
	}

	/**
	 * The expert request, unlike the course request, sends no user id or token. The start index is
	 * 0 for a first load or refresh, otherwise the number of experts already held, and the end
	 * index is 20 past it.
	 */
	private void loadData(Float mode) {
		// load topics
		CourseService.getInstance().loadExpertTopic(topicId, topicCallback, mode);

		// load experts
		int currIndex = 0;

		if (providers != null && refreshMode != mode) {
			currIndex = providers.size();
		}
		CourseService.getInstance().loadTopicExperts(topicId, currIndex, currIndex + 20, providersCallback, mode);
	}

	private void initViews() {
		// init listview
		listView = (GridListView) findViewById(R.id.listview);
		// The list is registered with the base class before onCreate shows the loading view.
		super.bindViews();
		super.setDataView(listView);

		expertAdapter = new ExpertTopicAdapter(this, listView);
		listAdapter = new GridRowAdapter(listView, expertAdapter);
		listAdapter.setItemLayout(R.layout.provider_list_grid_item,
				R.id.gridlistItem);
		listView.setHorizontalSpacing(getResources().getDimension(
				R.dimen.provide_course_margin));
		listView.setItemWidth(getResources().getDimension(
				R.dimen.course_item_width));
		// 设置单列显示
		listView.setRequestColumns(1);
		// Load-more stays off until ProvidersCallback sees a full page of 20.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);

		// topic布局
		headerView = LayoutInflater.from(this).inflate(
				R.layout.expert_topic_header, listView, false);
		bannerView = (ImageView) headerView.findViewById(R.id.topic_banner);
		listView.addHeaderView(headerView);
		listView.setAdapter(listAdapter);
	}

	/**
	 * Only the banner is bound, and only once a topic has arrived, sized by the width and height
	 * fixed in onCreate.
	 */
	final void bindHeader() {
		if (topic != null) {
			ImageLoader.getInstance().displaySized(topic.getBannerUrl(), bannerView, screenWidth, bannerHeight);
		}
	}

	private void readIntent() {
		Intent intent = getIntent();
		if (intent != null) {
			topicId = intent.getStringExtra("topic_id");
			topicTitle = intent.getStringExtra("topic_title");
		}
	}

	private void setupActionBar() {
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setIcon(getResources().getDrawable(R.drawable.shaow_icon));
		// The intent's title is used only when it is non-empty.
		if (topicTitle != null && topicTitle.length() > 0) {
			actionBar.setTitle(topicTitle);
		}

	}

	@Override
	protected void onRetry() {
		// With no network the retry is ignored.
		if (NetworkUtil.isNetworkAvailable(this)) {
			showLoadingView();
			loadData(initMode);
		}
	}

	@Override
	public void onRefresh() {
		// refreshMode resets the start index to 0 in loadData.
		loadData(refreshMode);
	}

	@Override
	protected String getStatisticTag() {
		return "ExpertTopicActivity";
	}

	@Override
	public void onLoadMore() {
		loadData(loadMoreMode);
	}

	@Override
	protected boolean hasFragment() {
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.expert_topic_layout);
		// The banner size is fixed here, before any reply can call bindHeader.
		screenWidth = ScreenUtils2.getScreenWidth((Context) this);
		bannerHeight = AspectRatio.scaleBy9x16(screenWidth);
		readIntent();
		setupActionBar();
		initViews();
		showLoadingView();
		loadData(initMode);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
		case android.R.id.home:
			finish();
			break;
		default:
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	/**
	 * The topic's banner goes into the header; without it the list still shows.
	 */
	static class TopicCallback implements BaseApi.ApiCallback<TopicEntity> {
		private final ExpertTopicActivity activity;

		TopicCallback(ExpertTopicActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(TopicEntity result, Object mode) {
			// Stored before bindHeader reads it.
			activity.topic = result;
			activity.bindHeader();
		}

		@Override
		public void onError(Exception e, Object mode) {
			// A failed topic request is only logged, and the list still loads.
			Logger.error("CourseTopicActivity", "expert topic failed: " + e);
		}
	}

	/**
	 * A page of experts: a first load or refresh replaces the list, a load-more page is appended.
	 * Loading more is offered while full pages of 20 come back.
	 */
	static class ProvidersCallback implements BaseApi.ApiCallback<List<ProviderEntity>> {
		private final ExpertTopicActivity activity;

		ProvidersCallback(ExpertTopicActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(List<ProviderEntity> result, Object mode) {
			// Appends only when a list exists; otherwise the page replaces the list as a new copy.
			if (mode == loadMoreMode && activity.providers != null) {
				activity.providers.addAll(result);
				activity.listView.stopLoadMore();
			} else {
				activity.providers = new ArrayList<ProviderEntity>(result);
				activity.listView.stopRefresh();
			}
			// Decided by this page's size alone: 20 or more keeps load-more on, fewer turns it
			// off.
			activity.listView.setPullLoadEnable(result.size() >= 20);
			activity.expertAdapter.setProviders(activity.providers);
			activity.listAdapter.notifyDataSetChanged();
			// An empty list after this reply shows the no-content view.
			if (activity.providers.isEmpty()) {
				activity.showNoContentView();
			} else {
				activity.showDataView();
			}
		}

		@Override
		public void onError(Exception e, Object mode) {
			Logger.error("CourseTopicActivity", "topic experts failed: " + e);
			// A failed load-more keeps the current list and marks the footer as failed.
			if (mode == loadMoreMode) {
				activity.listView.stopLoadMore();
				activity.listView.showLoadMoreFailed();
			} else {
				activity.listView.stopRefresh();
				// only a first load with nothing shown turns to the failed view
				if (activity.providers == null) {
					activity.showFailedView();
				}
			}
		}
	}
}
