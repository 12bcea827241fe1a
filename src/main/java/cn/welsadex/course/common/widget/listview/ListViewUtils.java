package cn.welsadex.course.common.widget.listview;

import android.support.v7.widget.RecyclerView;
import android.widget.AbsListView;

/**
 * Jumps a list to a position, e.g. back to the top when the title bar is double-tapped.
 */
public class ListViewUtils {

    public static void scrollToPosition(AbsListView listView, int position) {
        if (listView == null) {
            return;
        }
        listView.setSelection(position);
    }

    public static void scrollToPosition(RecyclerView recyclerView, int position) {
        if (recyclerView == null) {
            return;
        }
        recyclerView.scrollToPosition(position);
    }
}
