package cn.welsadex.course.control.discover.introduce;

import android.view.View;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.control.course.CoursePageFragment;
import cn.welsadex.course.domain.entity.course.Course;

/**
 * A course's catalog page: how many lectures it has and how far the user has studied. The page
 * always sits under the screen's header.
 */
public class CatalogFragment extends CoursePageFragment {

    private TextView lecturesText;
    private TextView progressText;

    public static CatalogFragment newInstance(Course course, int position) {
        return withArguments(new CatalogFragment(), course, true, position);
    }

    @Override
    protected int[] layoutIds() {
        return new int[] {R.layout.fragment_course_catalog, R.id.catalog_content, R.id.catalog_scrollview};
    }

    @Override
    protected void findViews(View layout) {
        lecturesText = (TextView) layout.findViewById(R.id.catalog_lectures_text);
        progressText = (TextView) layout.findViewById(R.id.catalog_progress_text);
    }

    public void updateCourse(Course course, int position) {
        updateCourse(course, true, position);
    }

    @Override
    protected void bind(Course course) {
        int lectures = course.getNumLectures() == null ? 0 : course.getNumLectures();
        lecturesText.setText(getString(R.string.catalog_num_lectures, lectures));
        // Progress is a fraction from 0 to 1; a course never studied has none and shows no line.
        if (course.getProgress() == null) {
            progressText.setVisibility(View.GONE);
        } else {
            progressText.setVisibility(View.VISIBLE);
            progressText.setText(getString(R.string.catalog_progress, Math.round(course.getProgress() * 100)));
        }
    }
}
