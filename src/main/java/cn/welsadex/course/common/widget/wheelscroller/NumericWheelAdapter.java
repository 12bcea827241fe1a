package cn.welsadex.course.common.widget.wheelscroller;

import android.content.Context;

/**
 * The numbers minValue..maxValue (both included), each followed by the label, e.g. "1990年".
 */
public class NumericWheelAdapter extends WheelTextAdapter {

    private final int minValue;
    private final int maxValue;
    private String label;

    public NumericWheelAdapter(Context context, int minValue, int maxValue) {
        super(context);
        this.minValue = minValue;
        this.maxValue = maxValue;
    }

    public void setLabel(String label) {
        this.label = label;
        notifyDataChanged();
    }

    @Override
    public int getItemsCount() {
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    public CharSequence getItemText(int index) {
        String value = Integer.toString(minValue + index);
        return label == null ? value : value + label;
    }
}
