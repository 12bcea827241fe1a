package cn.welsadex.course.common.widget.wheelscroller;

import android.content.Context;

import java.util.ArrayList;

/**
 * The items at indices minIndex..maxIndex of a list, as far as the list reaches. Items of the
 * form "id-name" show their name.
 */
public class ArrayWheelAdapter extends WheelTextAdapter {

    private final int minIndex;
    private final int maxIndex;
    private ArrayList<Object> items;

    public ArrayWheelAdapter(Context context, int minIndex, int maxIndex, ArrayList<Object> items) {
        super(context);
        this.minIndex = minIndex;
        this.maxIndex = maxIndex;
        this.items = items;
    }

    public void setItems(ArrayList<Object> items) {
        this.items = items;
        notifyDataChanged();
    }

    @Override
    public int getItemsCount() {
        if (items == null) {
            return 0;
        }
        int last = Math.min(maxIndex, items.size() - 1);
        return Math.max(0, last - minIndex + 1);
    }

    @Override
    public CharSequence getItemText(int index) {
        String text = String.valueOf(items.get(minIndex + index));
        int dash = text.indexOf('-');
        return dash >= 0 ? text.substring(dash + 1) : text;
    }
}
