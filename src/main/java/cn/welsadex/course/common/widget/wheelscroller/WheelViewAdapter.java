/*
 * Supplies a wheel with its item count, item views and a view for empty slots, plus observers for
 * data changes; convertView lets a view be reused.
 */
package cn.welsadex.course.common.widget.wheelscroller;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface WheelViewAdapter {
    int getItemsCount();

    View getItemView(int index, View convertView, ViewGroup parent);

    View getEmptyItemView(View convertView, ViewGroup parent);

    void registerDataSetObserver(DataSetObserver observer);

    void unregisterDataSetObserver(DataSetObserver observer);
}
