/*
 * A GridListView whose refresh completion only calls resetHeaderHeight, so the pull header springs
 * back with none of the base class's completion handling.
 */
package cn.welsadex.course.control.personal.homepage;

import android.content.Context;
import android.util.AttributeSet;

import cn.welsadex.course.common.widget.listview.grid.GridListView;

public class HomePageListView extends GridListView {
    public HomePageListView(Context context) {
        super(context);
    }

    public HomePageListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomePageListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Does not call super, so the base class's version of this method never runs for this list.
     */
    @Override
    protected void onRefreshComplete() {
        resetHeaderHeight();
    }
}
