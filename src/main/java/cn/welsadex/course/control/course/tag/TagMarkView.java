package cn.welsadex.course.control.course.tag;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.domain.entity.course.tag.Tag;

/**
 * The mark of one tag on a course image inside the image's RelativeLayout: a white dot on the
 * tagged point and the tag's title beside it. A right-facing tag is placed by its left/top corner
 * (setPosition), a left-facing one (dot on its right) by its right/bottom distance (setOffset);
 * refresh() applies the placement.
 */
public class TagMarkView extends LinearLayout {

    private final View dotView;
    private final TextView titleView;
    private boolean left;
    private int x;
    private int y;

    public TagMarkView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int dotSize = getResources().getDimensionPixelSize(R.dimen.course_image_tag_dot_white_width);
        int dotMargin = getResources().getDimensionPixelSize(R.dimen.course_image_tag_dot_white_margin);
        dotView = new View(context);
        dotView.setBackgroundResource(R.drawable.course_image_tag_dot);
        LayoutParams dotParams = new LayoutParams(dotSize, dotSize);
        dotParams.setMargins(dotMargin, dotMargin, dotMargin, dotMargin);
        dotView.setLayoutParams(dotParams);
        titleView = new TextView(context);
        titleView.setSingleLine(true);
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setBackgroundResource(R.drawable.course_image_tag_bg);
        titleView.setTextSize(12);
        addView(dotView);
        addView(titleView);
    }

    public void bindTag(Tag tag) {
        left = tag.isLeft();
        titleView.setText(tag.getTitle());
        removeAllViews();
        if (left) {
            addView(titleView);
            addView(dotView);
        } else {
            addView(dotView);
            addView(titleView);
        }
    }

    public void setPosition(int left, int top) {
        this.left = false;
        x = left;
        y = top;
    }

    public void setOffset(int right, int bottom) {
        this.left = true;
        x = right;
        y = bottom;
    }

    public void refresh() {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (left) {
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            params.setMargins(0, 0, x, y);
        } else {
            params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            params.setMargins(x, y, 0, 0);
        }
        setLayoutParams(params);
    }
}
