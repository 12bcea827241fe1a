package cn.welsadex.course.control.business;

import android.view.View;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.control.course.CoursePageFragment;
import cn.welsadex.course.control.event.CourseEvents;
import cn.welsadex.course.domain.entity.course.Course;

import de.greenrobot.event.EventBus;

/**
 * A course's service page, the last tab of the course screens for a course that comes with a
 * service. Each time the page comes into view it tells the screen its guide was seen (GuideEvent for
 * the introduction, IndicatorEvent for the study screen), so the tab's badge goes away.
 */
public class ServiceFragment extends CoursePageFragment {

    private TextView titleText;
    private TextView providerText;

    public static ServiceFragment newInstance(Course course, int position, boolean hasHeader) {
        return withArguments(new ServiceFragment(), course, hasHeader, position);
    }

    @Override
    protected int[] layoutIds() {
        return new int[] {R.layout.fragment_course_service, R.id.service_content, R.id.service_scrollview};
    }

    @Override
    protected void findViews(View layout) {
        titleText = (TextView) layout.findViewById(R.id.service_title_text);
        providerText = (TextView) layout.findViewById(R.id.service_provider_text);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            EventBus.getDefault().post(new CourseEvents.GuideEvent());
            EventBus.getDefault().post(new CourseEvents.IndicatorEvent());
        }
    }

    public void updateCourse(Course course, int position, boolean hasHeader) {
        updateCourse(course, hasHeader, position);
    }

    @Override
    protected void bind(Course course) {
        titleText.setText(getString(R.string.service_of_course, course.getTitle()));
        providerText.setText(course.getProviderName());
    }
}
