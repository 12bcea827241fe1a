package cn.welsadex.course.control.comment;

import android.content.Context;

import cn.welsadex.course.common.widget.textview.span.ColorSpan;

/**
 * The coloured "@name：" prefix of a reply being written; a tap on it does nothing.
 */
public class MentionSpan extends ColorSpan {

    public MentionSpan(Context context, int normalTextColor, int pressedTextColor, int pressedBackgroundColor) {
        super(normalTextColor, pressedTextColor, pressedBackgroundColor);
    }
}
