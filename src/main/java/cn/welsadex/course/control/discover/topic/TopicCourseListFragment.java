/*
 * Course list for one tab of a topic page. The inherited list logic calls loadCourses with a range
 * and a callback, and this subclass sends the request to the topic's hot or newest courses.
 */
package cn.welsadex.course.control.discover.topic;

import android.os.Bundle;

import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.TopicApi;
import cn.welsadex.course.control.discover.courselist.CourseListFragment;
import cn.welsadex.course.domain.entity.course.Course;

import java.util.List;

public class TopicCourseListFragment extends CourseListFragment {


    public static TopicCourseListFragment newInstance(String courseId, int opSource, int tabType) {
        TopicCourseListFragment fragment = new TopicCourseListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("id", courseId);
        bundle.putInt("op_source", opSource);
        bundle.putInt("op_source_tab_type", tabType);
        // The find tag is the tab type as text, so the host activity can tell the hot and new
        // fragments apart when they are attached again.
        fragment.putFindTag(bundle, String.valueOf(tabType));
        fragment.setArguments(bundle);
        return fragment;
    }

	@Override
	protected void loadCourses(int startPos, int count, BaseApi.ApiCallback<List<Course>> callBack, Object callBackObject) {
		// Tab type 0 loads hot courses; any other value loads new ones.
		if (sourceTabType == 0) {
			TopicApi.getInstance().loadHotCourses(courseId, startPos, count, callBack, callBackObject);
		} else {
			TopicApi.getInstance().loadNewCourses(courseId, startPos, count, callBack, callBackObject);
		}
	}

	@Override
	public String getPageName() {
		return "TopicCourseListFragment";
	}
}
