/*
 * Builds a title bar with text on the left, a centred title and text on the right, inflated from
 * one layout into this view. Each constructor ends in initViews, which finds the three text views.
 * When XML attributes exist, it also sets their texts, text colours and the bar background. Unlike
 * the image-based bars, it keeps no reference to the bar layout and looks it up once when
 * colouring it.
 */
package cn.welsadex.course.common.widget.toolbar.titlebar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.Styleables;

public class LTextRTextTitle extends RelativeLayout {

    private TextView leftText;
    private TextView titleText;
    private TextView rightText;

    @SuppressLint("NewApi")
    public LTextRTextTitle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context, attrs, defStyle);
    }

    public LTextRTextTitle(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context, attrs, 0);
    }

    public LTextRTextTitle(Context context) {
        super(context);
        initViews(context, null, 0);
    }

    private void initViews(Context context, AttributeSet attrs, int defStyle) {
        LayoutInflater.from(context).inflate(R.layout.title_ltext_rtext, this);

        leftText = (TextView) findViewById(R.id.title_back_text);
        titleText = (TextView) findViewById(R.id.title_title_text);
        rightText = (TextView) findViewById(R.id.title_next_text);

        if (attrs != null) {
            // Indexes 0 to 6 are read as text and colour pairs for left, title and right, then the
            // background. Absent texts become empty and absent colours use the app's defaults.
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.AttrStyleables.LTextRTextTitle, defStyle, 0);

            leftText.setText(a.getString(0));
            leftText.setTextColor(a.getColor(1, getResources().getColor(R.color.common_text_color)));
            titleText.setText(a.getString(2));
            titleText.setTextColor(a.getColor(3, getResources().getColor(R.color.common_text_color)));
            rightText.setText(a.getString(4));
            rightText.setTextColor(a.getColor(5, getResources().getColor(R.color.common_text_color)));
            int color = a.getColor(6, getResources().getColor(R.color.bg_title_bar));
            // The background colour was read into a local first, so the array can be recycled
            // before the colour is applied.
            a.recycle();
            findViewById(R.id.title_bar_layout).setBackgroundColor(color);
        }
    }

    public TextView getLeftText() {
        return leftText;
    }

    public TextView getRightText() {
        return rightText;
    }

    public TextView getTitleText() {
        return titleText;
    }

    /**
     * Only replaces the stored reference that getLeftText returns; the view shown inside the bar
     * stays the one inflated here.
     */
    public void setLeftText(TextView leftText) {
        this.leftText = leftText;
    }

    public void setRightText(TextView rightText) {
        this.rightText = rightText;
    }

    public void setTitleText(TextView titleText) {
        this.titleText = titleText;
    }

}
