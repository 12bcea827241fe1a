package cn.welsadex.course.common.widget.textview.span;

import android.view.View;

import cn.welsadex.course.common.widget.textview.link.TouchableSpan;

/**
 * A span that colours its text, with another colour and a background while it is pressed. A tap
 * on it does nothing unless a subclass handles onClick.
 */
public class ColorSpan extends TouchableSpan {

    public ColorSpan(int normalTextColor, int pressedTextColor, int pressedBackgroundColor) {
        super(normalTextColor, pressedTextColor, pressedBackgroundColor);
    }

    @Override
    public void onClick(View widget) {
    }
}
