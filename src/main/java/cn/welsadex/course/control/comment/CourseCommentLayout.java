/*
 * Input panel view that builds on BaseInputLayout. It supplies only its own content, inflating
 * layout_course_comment, and each of its four constructors passes straight to the matching base
 * constructor.
 */
package cn.welsadex.course.control.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import cn.welsadex.course.R;
import cn.welsadex.course.control.input.BaseInputLayout;

public class CourseCommentLayout extends BaseInputLayout {

    public CourseCommentLayout(Context context) {
        super(context);
    }

    public CourseCommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CourseCommentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CourseCommentLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void inflateLayout() {
        // With attachToRoot set to true, the inflated views become direct children of this layout.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_course_comment, this, true);
    }

}
