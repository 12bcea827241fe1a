package cn.welsadex.course.common.widget.wheelscroller;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Supplies the wheel with its item count and views, and registers observers of data changes.
 */
public interface WheelViewAdapter {
    int getItemsCount();

    View getItemView(int paramInt, View paramView, ViewGroup paramViewGroup);

    View getEmptyItemView(View paramView, ViewGroup paramViewGroup);

    void registerDataSetObserver(DataSetObserver paramDataSetObserver);

    void unregisterDataSetObserver(DataSetObserver paramDataSetObserver);
}
