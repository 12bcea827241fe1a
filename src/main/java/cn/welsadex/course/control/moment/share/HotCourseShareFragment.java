/*
 * Shows a two-column grid of courses fetched for one moment id. A tap opens the course detail, and
 * a long press hands the course back to the hosting share activity and closes it. loadCourses
 * passes a float load type as the callback parameter, and loadCallback uses it to decide whether
 * to replace or append to the shared courses list and which list indicator to stop. The moment id
 * is read from the arguments in onAttach, and the first load only runs in onCreateView when that
 * id is non-empty.
 */
package cn.welsadex.course.control.moment.share;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.StateViewFragment;
import cn.welsadex.course.common.widget.listview.grid.GridListView;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.MomentApi;
import cn.welsadex.course.control.course.CourseDetailActivity;
import cn.welsadex.course.control.course.CourseGridAdapter;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class HotCourseShareFragment extends StateViewFragment implements
		XListView.OnXListViewListener {

	private static final String TAG = HotCourseShareFragment.class
			.getSimpleName();

	private String momentId;
	private View rootView;

	private GridListView gridListView;
	private CourseGridAdapter courseAdapter;
	private View headerView;

	/**
	 * Receives every page result; the Float param is the load type given to loadCourses, and the
	 * unboxing cast assumes the param is always a Float.
	 */
	private BaseApi.ApiCallback<List<Course>> loadCallback = new BaseApi.ApiCallback<List<Course>>() {

		public void handleResult(List<Course> courses, Object param) {
			float loadType = (Float) param;
			// A first load or a refresh starts over from an empty list, while load more appends: a
			// 20-course page followed by a 20-course load more leaves 40.
			if ((loadType == 0.2F) || (loadType == 0.1F)) {
				HotCourseShareFragment.this.courses.clear();
			}
			HotCourseShareFragment.this.courses.addAll(courses);
			if (loadType == 0.1F) {
				showContent();
			} else if (loadType == 0.3F) {
				gridListView.stopLoadMore();
			} else if (loadType == 0.2F) {
				gridListView.stopRefresh();
			}
			// Load more stays on only when the page just received held exactly 20 courses; a page
			// of 7 turns it off, whatever the accumulated total.
			gridListView.setPullLoadEnable(courses.size() == 20);
			HotCourseShareFragment.this.courseAdapter
					.setCourses(HotCourseShareFragment.this.courses);
			HotCourseShareFragment.this.courseAdapter.notifyDataSetChanged();
			// With no courses at all the header is made INVISIBLE and the tips layout, whose text
			// initViews sets, is shown instead.
			if (HotCourseShareFragment.this.courses.isEmpty()) {
				headerView.setVisibility(View.INVISIBLE);
				showTipsAndContent();
			} else {
				headerView.setVisibility(View.VISIBLE);
				showContent();
			}
		}

		@Override
		public void onError(Exception e, Object param) {
			e.printStackTrace();
			float loadType = (Float) param;
			// Any failure stops a pending refresh indicator; a failed first load shows the failed
			// view and a failed load more marks the footer, while a failed refresh keeps the
			// current list.
			gridListView.stopRefresh();
			if (loadType == 0.1F) {
				showFailed();
			} else if (loadType == 0.3F) {
				gridListView.showLoadMoreFailed();
			}
		}

		@Override
		public void onSuccess(List<Course> courses, Object param) {
			handleResult(courses, param);
		}

	};

	/**
	 * Courses accumulated across pages, cleared and refilled by loadCallback and handed to the
	 * adapter after each result.
	 */
	private List<Course> courses = new ArrayList<Course>();

	/**
	 * Stores the moment id under the same key readArguments reads back in onAttach.
	 */
	public static HotCourseShareFragment newInstance(String momentId) {
		HotCourseShareFragment fragment = new HotCourseShareFragment();
		Bundle arg = new Bundle();
		arg.putString("moment_id", momentId);
		fragment.setArguments(arg);
		return fragment;
	}

	// load types: 0.1F first load, 0.2F pull to refresh, 0.3F load more
	private void loadCourses(float loadType) {
		// Refresh and first load request from offset 0, and load more from the count already held,
		// for example 40 after two full pages; before the adapter exists the offset is 0 for any
		// type.
		int offset = 0;
		if ((courseAdapter != null)
				&& (loadType != 0.1F)
				&& (loadType != 0.2F)) {
			offset = courses.size();
		}
		// The network check only notifies the user; the request is sent either way, and a failure
		// comes back through onError.
		NetworkUtil.checkNetworkAndShowToast(getActivity());
		MomentApi.getInstance().getCourses(momentId, offset, 0, loadCallback,
				Float.valueOf(loadType));
	}

	private void readArguments() {
		Bundle arguments = getArguments();
		momentId = arguments.getString("moment_id");

	}

	private void initViews() {
		// Base-class view setup on the root view runs before the tips text lookup below.
		initViews(rootView);
		gridListView = (GridListView) rootView.findViewById(R.id.listView);
		gridListView.setRequestColumns(2);
		gridListView
				.setRowItemMarginRight(getResources().getDimensionPixelSize(
						R.dimen.grid_course_adapter_margin));
		gridListView
				.setRowItemMarginLeft(getResources().getDimensionPixelSize(
						R.dimen.grid_course_adapter_margin));
		gridListView
				.setHorizontalSpacing(getResources().getDimensionPixelSize(
						R.dimen.grid_course_adapter_margin_left));
		TextView textView = (TextView) tipsLayout
				.findViewById(R.id.common_image_text_tips_text);
		textView.setText(R.string.moment_course_share_no_course);
		// The header is inflated with the grid as parent for its layout params but not attached,
		// then added as a list header.
		headerView = LayoutInflater.from(getActivity()).inflate(
				R.layout.moment_course_share_hot_fragment_header, gridListView,
				false);
		gridListView.addHeaderView(headerView);
		courseAdapter = new CourseGridAdapter(getActivity());
		// The adapter starts in multi-select selection mode, and item gestures reach the listener
		// below.
		courseAdapter.setMultiSelect(true);
		courseAdapter.setSelectable(true);
		courseAdapter.enterSelectionMode();
		courseAdapter
				.setListener(new CourseGridAdapter.CourseSelectionListener() {

					@Override
					public void onCourseSelected(Course course, boolean fromSearch, int pos) {
						// The argument after the null is 1 when a moment id is set and 0 when it
						// is null.
						CourseDetailActivity.launchFromMoment(
								getActivity(),
								course.getId(),
								25,
								momentId,
								null,
								momentId == null ? 0 : 1,
								pos);
					}

					@Override
					public void onCourseLongPressed(Course course, boolean fromSearch, int pos) {
						Activity activity = getActivity();
						// Only inside MomentCourseShareActivity does a long press return the
						// course and finish the activity; in any other host it does nothing.
						if (activity instanceof MomentCourseShareActivity) {
							((MomentCourseShareActivity) activity)
									.finishWithCourse(course);
							activity.finish();
						}
					}
				});
		gridListView.setAdapter(courseAdapter);
		// Load more starts off and is turned on only by a full page in loadCallback.
		gridListView.setPullLoadEnable(false);
		gridListView.setPullRefreshEnable(true);
		gridListView.setXListViewListener(this);
		setContentView(gridListView);

	}

	@Override
	public void onRefresh() {
		loadCourses(0.2F);
	}

	@Override
	public String getPageName() {
		return TAG;
	}

	@Override
	protected void onReload() {
		super.onReload();
		showLoading();
		// Repeats the first load under the loading view; on success the list is cleared and
		// refilled.
		loadCourses(0.1F);
	}

	@Override
	public void onLoadMore() {
		loadCourses(0.3F);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Reading the arguments on attach sets momentId before onCreateView decides whether to
		// load.
		readArguments();
		Logger.info(TAG, " onAttach to activity");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(
				R.layout.moment_course_share_hot_fragment, container, false);
		initViews();
		// With a null or empty moment id no request is sent and no loading view is shown.
		if (!TextUtils.isEmpty(momentId)) {
			showLoading();
			loadCourses(0.1F);
		}
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
	}

}
