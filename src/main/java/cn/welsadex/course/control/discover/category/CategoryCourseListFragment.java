/*
 * Course list page for one category, showing hot or new courses depending on the tab type given to
 * newInstance, and logging an analytics event when the new tab is shown.
 */
package cn.welsadex.course.control.discover.category;

import android.os.Bundle;

import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.CourseApi;
import cn.welsadex.course.control.discover.courselist.CourseListFragment;
import cn.welsadex.course.domain.entity.course.Course;

import java.util.List;

public class CategoryCourseListFragment extends CourseListFragment {
	/**
	 * Packs id, source and tab type into the arguments; the tab type also becomes the find tag
	 * ("0" or "1" from CategoryDetailActivity), which the host uses to tell the two instances
	 * apart.
	 */
	public static CategoryCourseListFragment newInstance(String id, int sources, int sourceTabType) {
	    CategoryCourseListFragment f = new CategoryCourseListFragment();
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putInt("op_source", sources);
		bundle.putInt("op_source_tab_type", sourceTabType);
		f.putFindTag(bundle, String.valueOf(sourceTabType));
		f.setArguments(bundle);
		return f;
	}

    @Override
    protected void loadCourses(int start, int count, BaseApi.ApiCallback<List<Course>> apiCallback, Object tag) {
        // Tab type 0 pages through hot courses and any other value through new courses; courseId
        // and sourceTabType are inherited from CourseListFragment.
        if (sourceTabType == 0) {
            CourseApi.getInstance().getHotCourses(courseId, start, count, apiCallback, tag);
        } else {
            CourseApi.getInstance().getNewCourses(courseId, start, count, apiCallback, tag);
        }
    }

    @Override
    public String getPageName() {
        return CategoryCourseListFragment.class.getSimpleName();
    }
    
    @Override
    public void onShow() {
    	super.onShow();
    	// Only tab type 1 logs an event, and only for source types 3 and 2; CategoryDetailActivity
    	// builds its fragments with sources 3.
    	if (sourceType == 3 
    			&& sourceTabType == 1) {
    		AnalyticsHelper.onEvent(getActivity(), "eventID_click_categoryHomepageNewtap");
    	} else if (sourceType == 2 
    			&& sourceTabType == 1) {
    		AnalyticsHelper.onEvent(getActivity(), "eventID_click_topicHomepageNewtap");
    	}
    }
}
