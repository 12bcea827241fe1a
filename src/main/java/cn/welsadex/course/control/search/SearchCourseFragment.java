/*
 * Shows course search results in a two-column grid with pull-to-refresh and paging. The search
 * text, mode, source code and a first page of results travel in the arguments bundle.
 * readArguments copies them into fields on attach, onCreateView builds the grid from them, and
 * updateArguments rewrites them for a new search. onRefresh and onLoadMore both go through
 * loadCourses, which passes a Float action tag to SearchApi. The shared apiCallback uses that tag
 * to decide whether to replace or append to the courses list, then redraws through showCourses.
 */
package cn.welsadex.course.control.search;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.common.widget.listview.grid.GridListView;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.SearchApi;
import cn.welsadex.course.control.course.CourseGridAdapter;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.utils.ImageUtil;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.statistics.ViewMarginUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchCourseFragment extends BaseFragment implements XListView.OnXListViewListener{
	private GridListView listView;
	private CourseGridAdapter adapter;
	/**
	 * Backing list shared by the callback, the adapter and the paging offset; its size is the
	 * offset of the next page.
	 */
	private List<Course> courses = new ArrayList<Course>();
	private View rootView;
	private String searchText;
	private String searchMode;
	/**
	 * Stays -1 when the bundle has no op_source entry.
	 */
	private int opSource = -1;
	/**
	 * Empty-result hint, held inside a list header rather than set as the list's empty view.
	 */
	private View emptyView;
	
	// action tag: 0.2F refreshes from the start, 0.3F loads the next page
	private BaseApi.ApiCallback<List<Course>> apiCallback = new BaseApi.ApiCallback<List<Course>>() {

		@Override
		public void onSuccess(List<Course> model, Object callbackObject) {
			Float actionTag = (Float)callbackObject ;
			// A null page is sent to onError with the same tag, so the list still stops
			// refreshing.
			if(model == null){
				onError(new Exception(" response is null "), callbackObject);
				return;
			}
			if(courses == null){
				courses = new ArrayList<Course>() ;
			}
			Logger.debug("SearchCourseFragment", " onSuccess"+actionTag);
			// A refresh replaces the list; a load-more tag keeps earlier pages and appends.
			if(actionTag.equals(0.2F)){
				courses.clear() ;
			}
			courses.addAll(model);
			if(actionTag.floatValue() == 0.3F){
				listView.stopLoadMore();
			} else if(actionTag.floatValue() == 0.2F){
				listView.stopRefresh();
			}
			// a full page of 20 means more results may follow
			listView.setPullLoadEnable(model.size() == 20);
			showCourses(courses);
		}

		@Override
		public void onError(Exception e, Object callbackObject) {
			e.printStackTrace();
			Float actionTag = (Float)callbackObject ;
			// Refresh is stopped for both tags; only a load-more failure also shows the failure
			// footer.
			listView.stopRefresh();
			if(actionTag.equals(0.3F)){
				listView.showLoadMoreFailed();
			}
		}

	};
	
	public static SearchCourseFragment newInstance(String text, 
			String mode,
			int opSource,
			ArrayList<Course> courses){
		SearchCourseFragment fragment = new SearchCourseFragment();
		Bundle bundle = new Bundle();
		bundle.putString("search_text", text);
		bundle.putString("search_mode", mode);
		bundle.putInt("op_source", opSource);
		// These initial results are the first page shown, before any network call.
		bundle.putParcelableArrayList("init_result", courses);
		fragment.setArguments(bundle);
		
		return fragment;
	}
	
	private void loadCourses(Float action){
		int offset = 0;
		// A refresh always restarts at offset 0; load-more continues after what is held, so with
		// 20 courses loaded the request uses offset 20.
		if(courses != null && !action.equals(Float.valueOf(0.2F))){
			offset = courses.size();
		}
		SearchApi.getInstance().searchCourses(searchText, 
				searchMode, 
				opSource, 
				offset,  
				apiCallback, action);
		
	}
	
	private void showCourses(List<Course> courses){
		adapter.setCourses(courses);
		adapter.notifyDataSetChanged();
		if(courses.isEmpty()){
			emptyView.setVisibility(View.VISIBLE);
		}else{
			emptyView.setVisibility(View.GONE);
		}
	}
	
	private void readFindTag() {
		// Inflated against listView without attaching, then added as a header so the hint scrolls
		// with the list.
		View newView = LayoutInflater.from(getActivity()).inflate(R.layout.no_content_hint_view, listView, false);
		emptyView  = newView.findViewById(R.id.no_content_hint_view);
		ImageView nocontentIcon = (ImageView) newView.findViewById(R.id.no_content_hint_imageview);
		TextView nocontentText = (TextView) newView.findViewById(R.id.no_content_hint_textview);
		nocontentIcon.setImageDrawable(ImageUtil.getDrawable(getActivity(), R.drawable.homepage_search));
		nocontentText.setText(getString(R.string.search_result_empty));
		// The top margin puts the hint near mid-screen: with a 1920-pixel screen and a 200-pixel
		// my_course_top dimension it is 960 - 200 = 760.
		int  recentTagHeight =  (int)(ScreenUtils2.getScreenHeight(getActivity())/2 - getResources().getDimension(R.dimen.my_course_top));
		ViewMarginUtils.setMargins(emptyView, 0,recentTagHeight, 0, 0);
		listView.addHeaderView(newView);
		// Hidden until showCourses finds an empty list.
		emptyView.setVisibility(View.GONE);
		
	}
	
	private void readArguments(){
		Bundle bundle = getArguments();
		this.searchText = bundle.getString("search_text");
		this.searchMode = bundle.getString("search_mode");
		this.opSource = bundle.getInt("op_source", -1);
		// Earlier results are dropped, and the list is refilled from init_result or left empty
		// when the bundle has none.
		if(courses != null){
			courses.clear();
		}else{
			courses = new ArrayList<Course>();
		}
		ArrayList<Course> initResult = bundle.getParcelableArrayList("init_result");
		if(null == initResult){
			initResult = new ArrayList<Course>();
		}
		courses.addAll(initResult);
	}
	
	public void updateArguments(String text, 
			String mode,
			ArrayList<Course> courses){
		Bundle bundle = getArguments();
		if(bundle != null){
			bundle.putString("search_text", text);
			bundle.putString("search_mode", mode);
			bundle.putParcelableArrayList("init_result", courses);
			// Before the view is built, only the bundle changes. Once it is built, the fields are
			// re-read, paging is enabled only for a full page of 20, and the grid scrolls back to
			// the top.
			if(viewCreated){
				readArguments();
				listView.setPullLoadEnable(this.courses.size() == 20);
				showCourses(this.courses);
				listView.setSelection(0);
			}
		}
	}

	@Override
	public String getPageName() {
		return "SearchCourseFragment";
	}
	
	@Override
	public void onLoadMore() {
		loadCourses(0.3F);
	}

	@Override
	public void onRefresh() {
		loadCourses(0.2F);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The fields are filled here, before onCreateView uses them to set up the grid.
		readArguments();
		Logger.debug("SearchCourseFragment", " onAttach to activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewCreated = true;
		rootView = inflater.inflate(R.layout.fragment_course_result, container, false);
		listView = (GridListView) rootView.findViewById(R.id.listview);
		listView.setRequestColumns(2);
		listView.setRowItemMarginRight(getResources().getDimensionPixelSize(R.dimen.grid_course_adapter_margin));
		listView.setRowItemMarginLeft(getResources().getDimensionPixelSize(R.dimen.grid_course_adapter_margin));
		listView.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.grid_course_adapter_margin_left));
		
		// Runs before showCourses below, because it creates the emptyView that showCourses
		// toggles.
		readFindTag();
		adapter = new CourseGridAdapter(getActivity(), 5);
		listView.setAdapter(adapter);
		// Initial results count as a full page only at exactly 20, the same rule apiCallback uses.
		listView.setPullLoadEnable(this.courses.size() == 20);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		showCourses(this.courses);
		Logger.debug("SearchCourseFragment", " onCreate view");
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onDestroyView() {
		// Cleared so that updateArguments stops touching the torn-down grid.
		viewCreated = false;
		rootView = null;
		super.onDestroyView();
	}
	
}
