package cn.welsadex.course.control.discover.adapter;

import android.app.Activity;

import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.course.CourseGridAdapter;

/**
 * Course list of the older column, rank, topic, provider, home page and search screens. The
 * source is the op source its course taps report (5 search, 6 home page, 9 provider, 10 topic,
 * 12 boutique, 14 rank); the list view is the one the adapter is shown in.
 */
public class CourseListAdapter extends CourseGridAdapter {

    public CourseListAdapter(Activity activity, XListView listView, int source) {
        super(activity, source);
    }
}
