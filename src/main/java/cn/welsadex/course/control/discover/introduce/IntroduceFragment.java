package cn.welsadex.course.control.discover.introduce;

import android.view.View;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.control.course.CoursePageFragment;
import cn.welsadex.course.domain.entity.course.Course;

/**
 * A course's detail page: its title, provider, overview and detail text.
 */
public class IntroduceFragment extends CoursePageFragment {

    private TextView titleText;
    private TextView providerText;
    private TextView overviewText;
    private TextView detailText;

    public static IntroduceFragment newInstance(Course course, boolean hasHeader, int position) {
        return withArguments(new IntroduceFragment(), course, hasHeader, position);
    }

    @Override
    protected int[] layoutIds() {
        return new int[] {R.layout.fragment_course_introduce, R.id.introduce_content, R.id.introduce_scrollview};
    }

    @Override
    protected void findViews(View layout) {
        titleText = (TextView) layout.findViewById(R.id.introduce_title_text);
        providerText = (TextView) layout.findViewById(R.id.introduce_provider_text);
        overviewText = (TextView) layout.findViewById(R.id.introduce_overview_text);
        detailText = (TextView) layout.findViewById(R.id.introduce_detail_text);
    }

    @Override
    public void updateCourse(Course course, boolean hasHeader, int position) {
        super.updateCourse(course, hasHeader, position);
    }

    @Override
    protected void bind(Course course) {
        titleText.setText(course.getTitle());
        providerText.setText(course.getProviderName());
        overviewText.setText(course.getOverview());
        detailText.setText(course.getDetail());
    }
}
