/*
 * Sets the inherited mode, referrer and referrerPosition fields from its arguments after
 * super(context); CourseListFragment passes its source type, course id and tab type here.
 */
package cn.welsadex.course.control.discover.courselist;

import android.content.Context;

public class CourseGridAdapter extends cn.welsadex.course.control.course.CourseGridAdapter {

    public CourseGridAdapter(Context context, int mode, String referrer, int referrerPosition) {
        super(context);
        this.mode = mode;
        this.referrer = referrer;
        this.referrerPosition = referrerPosition;
    }
}
