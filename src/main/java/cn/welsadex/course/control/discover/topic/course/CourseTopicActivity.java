/*
 * Shows one course topic as a header with the topic's banner and description above a single-column
 * list of its courses, with pull-to-refresh and paged loading. onCreate reads the topic id and
 * title from the launch intent, builds the list and header, shows the loading view and calls
 * loadData. loadData sends two independent requests, one for the topic and one for a page of
 * courses. Each request carries one of three mode constants, and the callbacks branch on the mode
 * they receive. TopicCallback fills the header, and CoursesCallback replaces or extends the course
 * list and picks the data, empty or failed view.
 */
package cn.welsadex.course.control.discover.topic.course;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadBaseActivity;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.cover.AspectRatio;
import cn.welsadex.course.common.widget.listview.grid.GridRowAdapter;
import cn.welsadex.course.common.widget.listview.grid.GridListView;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.CourseService;
import cn.welsadex.course.control.discover.adapter.CourseListAdapter;
import cn.welsadex.course.domain.entity.category.topic.TopicEntity;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.domain.entity.user.User;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ScreenUtils2;

import java.util.ArrayList;
import java.util.List;

public class CourseTopicActivity extends LoadBaseActivity implements XListView.OnXListViewListener {
	
	private static final String TAG = "CourseTopicActivity";
	
	/**
	 * Holds the course rows; CoursesCallback hands it each new list, and listAdapter wraps it so
	 * items are laid out in grid rows.
	 */
	CourseListAdapter courseAdapter;
	
	GridListView listView;
	GridRowAdapter listAdapter;
	
	/**
	 * Null until the first successful course page, and still null after a failed first load; the
	 * error path relies on this to decide whether to show the failed view.
	 */
	List<Course> courses;
	TopicEntity topic;
	
	private String topicId;
	private String topicTitle;
	
	private View headerView;
	private ImageView bannerView;
	private TextView descView;
	private int screenWidth;
	private int bannerHeight;
	
	/**
	 * These modes are boxed Floats compared with == and !=, that is, by reference, so only these
	 * very objects match; a numerically equal Float made elsewhere would not count as load-more or
	 * refresh.
	 */
	final static Float initMode = 0.1F;
	final static Float refreshMode = 1.1F;
	final static Float loadMoreMode = 2.1F;
	
	//call back
	private BaseApi.ApiCallback<TopicEntity> topicCallback = new TopicCallback(this);
	/**
	 * Both callbacks keep a reference to this activity, so replies write straight into its fields
	 * and views.
	 */
	private BaseApi.ApiCallback<List<Course>> coursesCallback = new CoursesCallback(this);
	
	/**
	 * The extras are stored under "topic_id" and "topic_title", the same keys readIntent reads
	 * back.
	 */
	public static void start(Context context, String topicId, String topicTitle){
		Intent intent = new Intent(context, CourseTopicActivity.class);
		intent.putExtra("topic_id", topicId);
		intent.putExtra("topic_title", topicTitle);
		context.startActivity(intent);
	}
	
	/**
	 * Asks for the topic and for up to 20 courses starting at the number already held. A first
	 * load or refresh starts at 0 and asks for 0 to 20; a load-more while 40 courses are held asks
	 * for 40 to 60.
	 */
	private void loadData(Float mode){
		//load topics
		CourseService.getInstance().loadCourseTopic(topicId, topicCallback, mode);
		
		//load courses
		int currIndex = 0;
		
		if (courses != null && refreshMode != mode){
			currIndex = courses.size();
		}
		// With no signed-in user, the user id and token are sent as null.
		User userEntity;
		String userId = null, token = null;
		userEntity = AccountManager.getInstance().getCurrentUser();
		if (userEntity != null){
			userId = userEntity.getUserId();
			token = userEntity.getToken();
		}
		CourseService.getInstance().loadTopicCourses(userId, token, topicId, currIndex, currIndex + 20, coursesCallback, mode);
	}
	
	private void initViews(){
		//init listview
        listView = (GridListView)findViewById(R.id.listview);
        // The base class gets its views bound and the list registered as its data view before
        // onCreate calls showLoadingView.
        super.bindViews();
        super.setDataView(listView);

        courseAdapter = new CourseListAdapter(this,listView , 10);
		listAdapter = new GridRowAdapter(listView, courseAdapter);
		listAdapter.setItemLayout(R.layout.provider_list_grid_item, R.id.gridlistItem);
		listView.setHorizontalSpacing(getResources().getDimension(R.dimen.provide_course_margin));
		listView.setItemWidth(getResources().getDimension(R.dimen.course_item_width));
		//设置单列显示
		listView.setRequestColumns(1);
		// Load-more starts off, and CoursesCallback turns it on only after a full page comes back.
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		
		//topic布局
		headerView = LayoutInflater.from(this).inflate(R.layout.topic_header, listView, false);
		bannerView = (ImageView)headerView.findViewById(R.id.topic_banner);
		descView = (TextView)headerView.findViewById(R.id.topic_desc);
		listView.addHeaderView(headerView);	
		listView.setAdapter(listAdapter);
	}
	
	/**
	 * Does nothing until a topic has arrived. The banner is requested at the screen width and the
	 * banner height that onCreate computes.
	 */
	final void bindHeader(){
		if (topic != null){
			ImageLoader.getInstance().displaySized(topic.getBannerUrl(), bannerView, screenWidth, bannerHeight);
			descView.setText(topic.getDescription());
		}
	}
	
	/**
	 * If the extras are missing, the id and title stay null.
	 */
	private void readIntent(){
		Intent intent = getIntent();
		if (intent != null){
			topicId = intent.getStringExtra("topic_id");
			topicTitle = intent.getStringExtra("topic_title");
		}
	}
	
	
	private void setupActionBar(){
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setIcon(getResources().getDrawable(R.drawable.shaow_icon));
		// The intent's title replaces the default title only when it is non-empty.
		if (topicTitle != null && topicTitle.length() > 0){
			actionBar.setTitle(topicTitle);
		}	
		
	}

	@Override
	protected void onRetry() {
		// Without a network the retry does nothing and the current view stays as it is.
		if (NetworkUtil.isNetworkAvailable(this)){
			showLoadingView();
			loadData(initMode);
		}
	}

	@Override
	public void onRefresh() {
		Logger.debug(TAG, " 刷新");
		// refreshMode makes loadData start again from index 0.
		loadData(refreshMode);
	}

	@Override
	protected String getStatisticTag() {
		return TAG;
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
		setContentView(R.layout.provider_detail_layout);
		// Width and banner height must be set before loadData, since bindHeader reads them when
		// the topic reply arrives.
		screenWidth = ScreenUtils2.getScreenWidth((Context) this);
		bannerHeight = AspectRatio.scaleBy9x16(screenWidth);
		// readIntent comes first because setupActionBar needs the title and loadData needs the id.
		readIntent();
		setupActionBar();
		initViews();
		showLoadingView();
		loadData(initMode);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		
		// The up button closes this screen; every other item goes to the superclass.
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
	 * The topic's banner and description go into the header; without them the list still shows.
	 */
	static class TopicCallback implements BaseApi.ApiCallback<TopicEntity> {
		private final CourseTopicActivity activity;

		TopicCallback(CourseTopicActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(TopicEntity result, Object mode) {
			// The topic is stored before bindHeader reads it from the activity.
			activity.topic = result;
			activity.bindHeader();
		}

		@Override
		public void onError(Exception e, Object mode) {
			// Only logged: the header stays empty and the course list is unaffected.
			Logger.error(TAG, "course topic failed: " + e);
		}
	}

	/**
	 * A page of the topic's courses: a first load or refresh replaces the list, a load-more page is
	 * appended. Loading more is offered while full pages of 20 come back.
	 */
	static class CoursesCallback implements BaseApi.ApiCallback<List<Course>> {
		private final CourseTopicActivity activity;

		CoursesCallback(CourseTopicActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onSuccess(List<Course> result, Object mode) {
			// A load-more reply is appended only when a list already exists; any other reply,
			// including a load-more with no list yet, becomes a fresh copy that replaces the old
			// list.
			if (mode == loadMoreMode && activity.courses != null) {
				activity.courses.addAll(result);
				activity.listView.stopLoadMore();
			} else {
				activity.courses = new ArrayList<Course>(result);
				activity.listView.stopRefresh();
			}
			// Based on this page alone: a page of 20 turns load-more on, while a page of 13 or an
			// empty page turns it off.
			activity.listView.setPullLoadEnable(result.size() >= 20);
			// The adapter gets the same list object that later pages are appended to, and the
			// notify call redraws the grid rows.
			activity.courseAdapter.setCourses(activity.courses);
			activity.listAdapter.notifyDataSetChanged();
			// An empty list after this reply shows the no-content view instead of the data view.
			if (activity.courses.isEmpty()) {
				activity.showNoContentView();
			} else {
				activity.showDataView();
			}
		}

		@Override
		public void onError(Exception e, Object mode) {
			Logger.error(TAG, "topic courses failed: " + e);
			// A failed load-more keeps the courses already shown and only marks the footer as
			// failed.
			if (mode == loadMoreMode) {
				activity.listView.stopLoadMore();
				activity.listView.showLoadMoreFailed();
			} else {
				activity.listView.stopRefresh();
				// only a first load with nothing shown turns to the failed view
				if (activity.courses == null) {
					activity.showFailedView();
				}
			}
		}
	}
}
