/*
 * Shows a paged list of topics, 20 at a time, that the user can pull down to refresh and pull up
 * to extend. onCreate, onRefresh, onLoadMore and onRetry all go through loadTopics with a mode
 * tag. The shared topicCallback reads that tag back from the callback object to decide which
 * spinner to stop and whether to replace the rows or append to them. endPosition and sequenceId
 * carry paging state between requests, and the adapter holds the same topics list that the
 * callback fills.
 */
package cn.welsadex.course.control.discover.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadBaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.TopicApi;
import cn.welsadex.course.domain.entity.topic.Topic;
import cn.welsadex.course.utils.Checks;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MoreTopicActivity extends LoadBaseActivity implements
		XListView.OnXListViewListener {
	/**
	 * Offset of the next page; replaced by the "end" value that each successful response carries.
	 */
	private int endPosition = 0;
	/**
	 * Paging cursor from the server; kept from the last response that had a non-empty one and
	 * cleared whenever paging restarts.
	 */
	private String sequenceId;
	private XListView listView;
	private TopicListAdapter adapter;
	private List<Topic> topics;

	private BaseApi.ApiCallback<List<Topic>> topicCallback = new BaseApi.ApiCallback<List<Topic>>() {

		public void onSuccess(List<Topic> result, Object callBackObject) {
			onTopicsLoaded(result, callBackObject);
		}

		public void onTopicsLoaded(List<Topic> result, Object callBackObject) {
			Checks.check(callBackObject == null, " callBack is null ");
			Float tag = null;
			@SuppressWarnings("unchecked")
			Map<String, Object> callBackObjects = (Map<String, Object>) callBackObject;
			tag = (Float) callBackObjects.get("tag");
			String sequenceId2 = (String) callBackObjects.get("sequenceId");
			endPosition = (Integer) callBackObjects.get("end");
			// A response with an empty sequenceId keeps the previous cursor rather than wiping it.
			if (!TextUtils.isEmpty(sequenceId2)) {
				sequenceId = sequenceId2;
			}
			if (tag.equals(0.3F)) {
				listView.stopLoadMore();
			} else if (tag.equals(0.2F)) {
				listView.stopRefresh();
			}
			// A refresh builds a fresh adapter and list; the first response also lands here
			// because adapter is still null.
			if (adapter == null || tag.equals(0.2F)) {
				adapter = new TopicListAdapter(MoreTopicActivity.this);
				topics = new ArrayList<Topic>();
				adapter.setTopics(topics);
				listView.setAdapter(adapter);
			}

			// First load and refresh replace the rows, while load more appends after them.
			if (tag.equals(0.2F)
					|| tag.equals(0.1F)) {
				topics.clear();
			}
			topics.addAll(result);
			adapter.notifyDataSetChanged();
			// Only a full page of 20 enables pull-up, so a page of 13 marks the end of the data.
			listView.setPullLoadEnable(result.size() == 20);
			updateContentState();
		}

		@Override
		public void onError(Exception e, Object callBackObject) {
			float tag = (Float) callBackObject;
			e.printStackTrace();
			// A load-more failure keeps the rows and flags the footer; a first-load failure swaps
			// in the failed view, from which onRetry restarts with the first-load tag.
			listView.stopRefresh();
			if (tag == 0.3F) {
				listView.stopLoadMore();
				listView.showLoadMoreFailed();
			} else if (tag == 0.2F) {
				listView.stopRefresh();
			} else {
				showFailedView();
			}
		}
	};

	/**
	 * Loads a page of 20 topics. The tag is 0.1F for the first load,
	 * 0.2F for pull-down refresh and 0.3F for pull-up load more.
	 */
	private void loadTopics(float pull_tag) {
		// Any mode but load more, or any call before the first response, restarts paging from
		// offset 0 with no cursor.
		if (adapter == null || (pull_tag == 0.2F)
				|| (pull_tag == 0.1F)) {
			endPosition = 0;
			sequenceId = "";
		}
		// Requests the range from endPosition to endPosition + 20, for example 40 to 60 for the
		// third page.
		TopicApi.getInstance().loadTopicsBySequence(endPosition,
				endPosition + 20, sequenceId, topicCallback,
				pull_tag);
	}

	public static void start(Context context) {
		context.startActivity(new Intent(context, MoreTopicActivity.class));
	}

	private void setupBackButton() {
		findViewById(R.id.title_back_image).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}

	private void initViews() {
		setupBackButton();

		listView = (XListView) findViewById(R.id.listview);
		listView.setPullRefreshEnable(true);
		// Pull-up stays off until a full page has arrived.
		listView.setPullLoadEnable(false);
		listView.setXListViewListener(this);

		bindViews();
		setDataView(listView);
		showLoadingView();
	}

	private void updateContentState() {
		// With no rows, the empty-state view replaces the list.
		if (topics == null || topics.isEmpty() || listView == null) {
			showNoContentView();
		} else {
			showDataView();
		}
	}

	@Override
	protected void onRetry() {
		super.onRetry();
		showLoadingView();
		loadTopics(0.1F);
	}

	@Override
	protected String getStatisticTag() {
		return "MoreTopicActivity";
	}

	@Override
	public void onRefresh() {
		loadTopics(0.2F);
	}

	@Override
	public void onLoadMore() {
		loadTopics(0.3F);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.more_topic_activity);
		initViews();
		loadTopics(0.1F);
		AnalyticsHelper.onEvent(this, "eventID_click_MoreHotTopicPage");
	}

	@Override
	protected boolean hasFragment() {
		return false;
	}

}
