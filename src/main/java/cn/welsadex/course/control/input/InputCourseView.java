/*
 * Shows at most one attached course as a cover image, title and author line with a delete button,
 * or only an add button when none is attached. The state is course plus momentId. setCourseWithId
 * changes them without notifying anyone, while setCourse and the delete button also pass the new
 * course to the CourseChangeListener. The add button starts MomentCourseShareActivity for a
 * result, using the current momentId.
 */
package cn.welsadex.course.control.input;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.control.moment.share.MomentCourseShareActivity;
import cn.welsadex.course.domain.entity.comment.DBCommentCourse;

public class InputCourseView extends FrameLayout implements View.OnClickListener {

    private Context context;
    private View layout;
    private ImageView coverImage;
    private TextView titleText;
    private TextView authorText;
    private View deleteView;
    private View addView;

    /**
     * Pixel width from resources, passed to the image loader for the cover.
     */
    private int imageWidth;
    private DBCommentCourse course;
    /**
     * Passed to the share activity and kept when setCourse changes only the course.
     */
    private String momentId;

    private CourseChangeListener courseChangeListener = null;

    public InputCourseView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public InputCourseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public InputCourseView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InputCourseView(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.view_input_course, this);

        layout = view.findViewById(R.id.inputcourseview_course_layout);
        coverImage = (ImageView)view.findViewById(R.id.inputcourseview_course_cover_image);
        titleText = (TextView)view.findViewById(R.id.inputcourseview_course_title_text);
        authorText = (TextView)view.findViewById(R.id.inputcourseview_course_author_text);
        deleteView = view.findViewById(R.id.inputcourseview_delete_view);
        addView = view.findViewById(R.id.inputcourseview_add_view);

        deleteView.setOnClickListener(this);
        addView.setOnClickListener(this);

        // Read before updateView, which uses it to load a cover.
        imageWidth = context.getResources().getDimensionPixelSize(R.dimen.inputcourseview_course_image_width);

        // course is still null here, so the view starts with only the add button visible.
        updateView();
    }

    private void updateView() {
        // With no course only the add button shows; with a course the card and delete button show
        // and the add button hides.
        if (course == null) {
            layout.setVisibility(View.GONE);
            deleteView.setVisibility(View.GONE);
            addView.setVisibility(View.VISIBLE);
        } else {
            layout.setVisibility(View.VISIBLE);
            deleteView.setVisibility(View.VISIBLE);
            addView.setVisibility(View.GONE);

            // update data
            ImageLoader.with(context).displayWithWidth(course.getCoverUrl(), coverImage, imageWidth);
            titleText.setText(course.getTitle());
            // The author name is inserted into a format string from resources.
            authorText.setText(String.format(context.getString(R.string.inputcourseview_author_text),
                    course.getAuthorName()));
        }
    }

    public void setCourse(DBCommentCourse course) {
        // Keeps the current momentId and then notifies with the stored course.
        setCourseWithId(course, momentId);
        if (courseChangeListener != null) {
            courseChangeListener.onCourseChanged(this.course);
        }
    }

    /**
     * Changes state without calling the listener, so a caller filling the view from a draft does
     * not write back into it.
     */
    public void setCourseWithId(DBCommentCourse course, String momentId) {
        this.course = course;
        this.momentId = momentId;
        updateView();
    }

    public DBCommentCourse getDBCommentCourse() {
        return course;
    }

    @Override
    public void onClick(View v) {
        if (v == deleteView) {
            // Clears the course and then notifies the listener with null.
            setCourseWithId(null, momentId);
            if (courseChangeListener != null) {
                courseChangeListener.onCourseChanged(course);
            }
        } else if (v == addView) {
            // The cast needs a view inside an Activity; 1438 is the request code sent with the
            // launch.
            MomentCourseShareActivity.launch((Activity) v.getContext(), 1438, momentId);
        }
    }

    public void setOnCourseChangeListener(CourseChangeListener l) {
        courseChangeListener = l;
    }

    public interface CourseChangeListener {
        void onCourseChanged(DBCommentCourse course);
    }
}
