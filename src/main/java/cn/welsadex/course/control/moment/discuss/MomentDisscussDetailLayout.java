/*
 * A BaseInputLayout for the discussion detail screen whose only own behaviour is the layout it
 * inflates. Each of its four constructors passes its arguments straight to the superclass.
 */
package cn.welsadex.course.control.moment.discuss;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import cn.welsadex.course.R;
import cn.welsadex.course.control.input.BaseInputLayout;

/**
 * Description: 项目讨论详情的布局
 */
public class MomentDisscussDetailLayout extends BaseInputLayout {

    public MomentDisscussDetailLayout(Context context) {
        super(context);
    }

    public MomentDisscussDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MomentDisscussDetailLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MomentDisscussDetailLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * Inflates with attachToRoot true, so the layout's views become children of this view instead
     * of being returned for the caller to add.
     */
    @Override
    protected void inflateLayout() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_moment_discuss_detail, this, true);
    }
}
