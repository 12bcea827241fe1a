/*
 * Paged two-column course grid whose fetching is left to subclasses through loadCourses.
 * onCreateView reads the arguments, builds the list, shows loading and requests the first page.
 * The callback merges each page into courses, skipping ids already present, and advances offset by
 * the number of new courses. It also stops the refresh or load-more indicator for the mode and
 * enables load-more only when the page held exactly 20 courses. Pull-down resets the list and
 * offset; pull-up continues from offset.
 */
package cn.welsadex.course.control.discover.courselist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.StateViewFragment;
import cn.welsadex.course.common.widget.listview.grid.GridListView;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.domain.entity.course.Course;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class CourseListFragment extends StateViewFragment implements XListView.OnXListViewListener {
	/**
	 * Modes travel as the request tag and return to the callback; they are Integer objects, so
	 * they are compared with equals. REFRESH_MODE is the first load, LOAD_MORE_MODE comes from
	 * onRefresh (pull down: start over) and RETRY_MODE from onLoadMore (the next page).
	 */
	private final static Integer REFRESH_MODE = 1;
	private final static Integer 	LOAD_MORE_MODE = 2;
	private final static Integer 	RETRY_MODE = 3;

    private GridListView listView;
	private CourseGridAdapter adapter;
	
    /**
     * Kept in step with courseIds, which holds the ids already shown so that a course repeated
     * across pages is added once. Both are created with the first non-null result.
     */
    private List<Course> courses;
    private Set<String> courseIds;
    /**
     * Number of distinct courses added since the last reset, used as the start of the next page.
     */
    private int offset = 0;
    
    /**
     * Stay -1 when the fragment has no arguments.
     */
    protected int sourceType = -1;
    protected int sourceTabType = -1;

    protected String courseId;
    
    private View rootView;
    

	private BaseApi.ApiCallback<List<Course>> callback = new BaseApi.ApiCallback<List<Course>>() {
    	public void handleResult(List<Course> courses, Object tag) {
    		Integer mode = (Integer)tag;
			// A null result, or a missing tag, falls to the branch that only stops the indicators
			// or shows the failure state.
			if(courses != null && mode != null){
				if (CourseListFragment.this.courses == null) {
    				CourseListFragment.this.courses = new ArrayList<Course>();
    				courseIds = new HashSet<String>();
    			}
    			if(adapter == null){
					adapter = new CourseGridAdapter(getActivity(), sourceType, courseId, sourceTabType);
    				listView.setAdapter(adapter);
    			}
    			//这两种模式都清空列表内容，从头加载
    			if(mode.equals(REFRESH_MODE) || mode.equals(LOAD_MORE_MODE)){
    				CourseListFragment.this.courses.clear();
    				courseIds.clear();
    				offset = 0;
    			}
				if(!courses.isEmpty()){
					int count = 0;
					for (Course course : courses) {
						if (!courseIds.contains(course.getId())) {
							courseIds.add(course.getId());
							CourseListFragment.this.courses.add(course);
							count ++;
						}
					}
					// Only new courses count: a page of 20 with 3 already shown moves offset by
					// 17.
					offset += count;
				}
				if (mode.equals(RETRY_MODE)){
    				listView.stopLoadMore();
    			}else if(mode.equals(LOAD_MORE_MODE)){
    				listView.stopRefresh();
    			}
				// Tests the page just received, not the merged list: a full page of 20 may have
				// more behind it, while 19 or fewer turns load-more off.
				listView.setPullLoadEnable(courses.size() == 20);
    			adapter.setCourses(CourseListFragment.this.courses);
    			adapter.notifyDataSetChanged();
				showContent();
    		}else{
    			// A null result stops the indicators and the courses already shown stay; a null
    			// first load has nothing to show, so the failure state replaces the content.
    			if(mode.equals(RETRY_MODE)){
    				listView.stopLoadMore();
    			}else if(mode.equals(LOAD_MORE_MODE)){
    				listView.stopRefresh();
    			}else if(mode.equals(REFRESH_MODE)){
    				showFailed();
    			}
    		}
		}

		@Override
		public void onError(Exception e, Object tag) {
			e.printStackTrace();
			Integer mode = (Integer)tag;
			// A failed next page keeps the courses already shown and marks only the footer as
			// failed.
			if (mode.equals(RETRY_MODE)){
				listView.stopLoadMore();
				listView.showLoadMoreFailed();
			}else if(mode.equals(LOAD_MORE_MODE)){
				listView.stopRefresh();
			}else if(mode.equals(REFRESH_MODE)){
				showFailed();
			}
		}

		@Override
		public void onSuccess(List<Course> result, Object tag) {
			handleResult(result, tag);
		}
	};
    
    private void load(Integer mode){
  		// With no adapter nothing has been shown yet, so even a load-more request starts from
  		// zero.
  		if(adapter == null || mode.equals(REFRESH_MODE) || mode.equals(LOAD_MORE_MODE)){
  			offset = 0;
    	}
  		// The second argument is offset + 20, for example 0 and 20 on the first page.
  		loadCourses(offset, offset + 20, callback, mode);
    }

    private void readArguments(){
    	Bundle bundle = getArguments();
    	if(bundle != null && !bundle.isEmpty()){
    		sourceType = bundle.getInt("op_source");
			sourceTabType = bundle.getInt("op_source_tab_type");
    		courseId = bundle.getString("id");
    	}
    }
    
    private void initViews(){
		initViews(rootView);

		listView = (GridListView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
		listView.setRequestColumns(2);
		listView.setRowItemMarginRight(getResources().getDimensionPixelSize(R.dimen.grid_course_adapter_margin));
		listView.setRowItemMarginLeft(getResources().getDimensionPixelSize(R.dimen.grid_course_adapter_margin));
		listView.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.grid_course_adapter_margin_left));

		// The hint view stands in for the grid whenever the adapter has no items.
		listView.setEmptyView(hintView);
		hintView.setVisibility(View.VISIBLE);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		setContentView(listView);
		offset = 0;
		// A view made again (back from the back stack) gets the adapter its courses are in.
		if (adapter != null) {
			listView.setAdapter(adapter);
		}
    }
    
    protected abstract void loadCourses(int start, int count, BaseApi.ApiCallback<List<Course>> callback, Object tag);

	@Override
	public void onLoadMore() {
		load(RETRY_MODE);
	}

	@Override
	public void onReload() {
		super.onReload();
		showLoading();
		load(REFRESH_MODE);
	}

	@Override
	public void onRefresh() {
		load(LOAD_MORE_MODE);
	}
	
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.fragment_show_course_list, container, false);
    	readArguments();
    	initViews();
		showLoading();
		load(REFRESH_MODE);
		return rootView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Only the view reference is released; the adapter and course list outlive the view and
		// are reattached by initViews.
		rootView = null;
	}
}
