/*
 * Shows course search results in a two-column grid that can start from results passed in as
 * arguments and can then be refreshed or paged further through the search API. onAttach fills the
 * shared courses list from the arguments, and onCreateView builds the grid and shows that list at
 * once without a request. loadCallback later replaces or extends the list according to the float
 * load type that loadCourses sends along. resetSearch swaps in a new query and result list, in the
 * arguments and, once the view exists, on screen.
 */
package cn.welsadex.course.control.moment.share;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.StateViewFragment;
import cn.welsadex.course.common.widget.listview.grid.GridListView;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.SearchApi;
import cn.welsadex.course.control.course.CourseDetailActivity;
import cn.welsadex.course.control.course.CourseGridAdapter;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;

import java.util.ArrayList;
import java.util.List;

public class SearchCourseShareFragment extends StateViewFragment implements
		XListView.OnXListViewListener {

	private static final String TAG = SearchCourseShareFragment.class
			.getSimpleName();

	private GridListView gridListView;

	private CourseGridAdapter courseAdapter;
	private String momentId;

	/**
	 * First load and refresh clear the list and load more appends; the Float param is unboxed from
	 * what loadCourses passed.
	 */
	private BaseApi.ApiCallback<List<Course>> loadCallback = new BaseApi.ApiCallback<List<Course>>() {

		public void handleResult(List<Course> courses, Object param) {
			float loadType = (Float) param;
			if ((loadType == 0.2F) || (loadType == 0.1F)) {
				SearchCourseShareFragment.this.courses.clear();
			}
			SearchCourseShareFragment.this.courses.addAll(courses);
			if (loadType == 0.3F) {
				gridListView.stopLoadMore();
			} else if (loadType == 0.2F) {
				gridListView.stopRefresh();
			}
			// Load more stays enabled only when this response held exactly 20 courses.
			gridListView.setPullLoadEnable(courses.size() == 20);
			// showCourses chooses between content and the empty-result tips from the accumulated
			// list, not from this page alone.
			showCourses(SearchCourseShareFragment.this.courses);
		}

		@Override
		public void onError(Exception e, Object param) {
			e.printStackTrace();
			float loadType = (Float) param;
			// Load more gets a failure marker, and a failed first load shows the failed view, which
			// retries on a tap. A failed refresh leaves the list on screen as it was.
			gridListView.stopRefresh();
			if (loadType == 0.3F) {
				gridListView.showLoadMoreFailed();
			} else if (loadType == 0.1F) {
				showFailed();
			}
		}

		@Override
		public void onSuccess(List<Course> courses, Object param) {
			handleResult(courses, param);
		}

	};

	/**
	 * Shared result list; readArguments, resetSearch and loadCallback clear and refill it in
	 * place, and only create a new list when it is null.
	 */
	private List<Course> courses = new ArrayList<Course>();
	private String searchText;
	/**
	 * Stays -1 when no op_source argument is given, matching the default used in readArguments.
	 */
	private int opSource = -1;
	private View rootView;

	/**
	 * Packs the query, op source and initial results under the keys that readArguments and
	 * resetSearch use.
	 */
	public static SearchCourseShareFragment newInstance(String searchText,
			int opSource, ArrayList<Course> courses) {
		SearchCourseShareFragment fragment = new SearchCourseShareFragment();
		Bundle arg = new Bundle();
		arg.putString("search_text", searchText);
		arg.putInt("op_source", opSource);
		arg.putParcelableArrayList("init_result", courses);
		fragment.setArguments(arg);
		return fragment;
	}

	// load types: 0.1F first load, 0.2F pull to refresh, 0.3F load more
	private void loadCourses(float loadType) {
		// Load more sends the count already held, for example 20 after one full page; a first
		// load, a refresh, or a call before the adapter exists sends 0.
		int page = courseAdapter != null
				&& loadType != 0.1F
				&& loadType != 0.2F ? courses.size() : 0;
		// The network check only notifies the user; the search is sent either way and failures
		// reach onError.
		NetworkUtil.checkNetworkAndShowToast(getActivity());
		SearchApi.getInstance().searchCourses(searchText, "normal", opSource,
				page, loadCallback, Float.valueOf(loadType));

	}

	private void showCourses(List<Course> courses) {
		courseAdapter.setCourses(courses);
		courseAdapter.notifyDataSetChanged();
		// An empty list shows the tips layout filled by initEmptyView.
		if (courses.isEmpty()) {
			showTipsAndContent();
		} else {
			showContent();
		}
	}

	private void readArguments() {
		// A re-attach rebuilds the list from the arguments alone, so pages loaded since are
		// dropped.
		if (courses != null) {
			courses.clear();
		} else {
			courses = new ArrayList<Course>();
		}
		Bundle arguments = getArguments();
		if (arguments != null) {
			searchText = arguments.getString("search_text");
			// Without arguments the query stays null, the op source keeps its current value and
			// the list stays empty.
			opSource = arguments.getInt("op_source", -1);
			ArrayList<Course> initResult = arguments
					.getParcelableArrayList("init_result");
			// A missing initial result counts as empty, so the grid opens on the empty-result
			// tips.
			if (initResult == null) {
				initResult = new ArrayList<Course>();
			}
			courses.addAll(initResult);
		}
	}

	private void initViews() {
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
		// Base-class setup runs before the content view is set and the empty tips are filled.
		initViews(rootView);
		setContentView(gridListView);
		initEmptyView();
		courseAdapter = new CourseGridAdapter(getActivity());
		courseAdapter.setMultiSelect(true);
		courseAdapter.setSelectable(true);
		courseAdapter.enterSelectionMode();
		courseAdapter
				.setListener(new CourseGridAdapter.CourseSelectionListener() {

					@Override
					public void onCourseSelected(Course course, boolean fromSearch, int pos) {
						// momentId is only set through setMomentId; if it was never called, the
						// argument after the null is 0.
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
						// A long press hands the course back only when the host is
						// MomentCourseShareActivity, then finishes it.
						if (activity instanceof MomentCourseShareActivity) {
							((MomentCourseShareActivity) activity)
									.finishWithCourse(course);
							activity.finish();
						}
					}
				});
		gridListView.setAdapter(courseAdapter);
		// Initial results from the arguments enable load more only when they are exactly one full
		// page of 20.
		gridListView.setPullLoadEnable(courses.size() == 20);
		gridListView.setPullRefreshEnable(true);
		gridListView.setXListViewListener(this);

	}

	private void initEmptyView() {
		ImageView searchEmptyImageView = (ImageView) tipsLayout
				.findViewById(R.id.common_image_text_tips_image);
		TextView searchEmptyTextView = (TextView) tipsLayout
				.findViewById(R.id.common_image_text_tips_text);
		searchEmptyImageView.setImageResource(R.drawable.homepage_search);
		searchEmptyTextView.setText(R.string.search_result_empty);
	}

	public void setMomentId(String momentId) {
		this.momentId = momentId;
	}

	/**
	 * The arguments are updated first so that a later re-attach reads the new query and results;
	 * the screen is only changed once viewCreated is true, when gridListView exists. The op source
	 * is left as it was.
	 */
	public void resetSearch(String searchText, ArrayList<Course> courses) {
		Bundle arguments = getArguments();
		if (arguments != null) {
			arguments.putString("search_text", searchText);
			arguments.putParcelableArrayList("init_result", courses);
		}
		if (viewCreated) {
			this.searchText = searchText;
			if (this.courses != null) {
				this.courses.clear();
			} else {
				this.courses = new ArrayList<Course>();
			}
			// A null result list leaves the list empty, which shows the empty-result tips.
			if (courses != null) {
				this.courses.addAll(courses);
			}
			gridListView.setPullLoadEnable(this.courses.size() == 20);
			showCourses(this.courses);
			// Scrolls back to the first row so the new results start at the top.
			gridListView.setSelection(0);
		}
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
		loadCourses(0.1F);
	}

	@Override
	public void onLoadMore() {
		loadCourses(0.3F);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		readArguments();
		Logger.info(TAG, " onAttach to activity");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(
				R.layout.moment_course_share_search_fragment, container, false);
		initViews();
		// Results read from the arguments are shown straight away; no request is made on creation.
		showCourses(courses);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		rootView = null;
	}

}
