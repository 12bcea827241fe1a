package cn.welsadex.course.control.business;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.scroll.ScrollFragment;
import cn.welsadex.course.common.widget.scrollview.NotifyingScrollView;
import cn.welsadex.course.control.event.CourseEvents;
import cn.welsadex.course.domain.entity.course.Course;

import de.greenrobot.event.EventBus;

/**
 * A course's service page, the last tab of the course screens for a course that comes with a
 * service. Each time the page comes into view it tells the screen its guide was seen (GuideEvent for
 * the introduction, IndicatorEvent for the study screen), so the tab's badge goes away.
 */
public class ServiceFragment extends ScrollFragment {

    private Course course;
    private int position;
    private boolean hasHeader;

    private View contentView;
    private TextView titleText;
    private TextView providerText;

    public static ServiceFragment newInstance(Course course, int position, boolean hasHeader) {
        ServiceFragment fragment = new ServiceFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putInt("position", position);
        bundle.putBoolean("has_header", hasHeader);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "ServiceFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        course = bundle.getParcelable("course");
        position = bundle.getInt("position");
        hasHeader = bundle.getBoolean("has_header");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_course_service, container, false);
        contentView = layout.findViewById(R.id.service_content);
        titleText = (TextView) layout.findViewById(R.id.service_title_text);
        providerText = (TextView) layout.findViewById(R.id.service_provider_text);
        ((NotifyingScrollView) layout.findViewById(R.id.service_scrollview)).setOnScrollChangedListener(
                new NotifyingScrollView.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged2(ScrollView who, int l, int t, int oldl, int oldt) {
                        if (hasHeader && scrollChangeListener != null) {
                            scrollChangeListener.onScrollChanged(who, position);
                        }
                    }
                });
        bindCourse();
        return layout;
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
        this.course = course;
        this.position = position;
        this.hasHeader = hasHeader;
        bindCourse();
    }

    private void bindCourse() {
        if (titleText == null || course == null) {
            return;
        }
        titleText.setText(getString(R.string.service_of_course, course.getTitle()));
        providerText.setText(course.getProviderName());
    }

    @Override
    public void onScrollChanged(View view, int position) {
    }

    @Override
    public void onHeaderOffsetChanged(int headerBottom, int headerTranslation) {
        if (hasHeader && contentView != null) {
            contentView.setPadding(contentView.getPaddingLeft(), headerBottom - headerTranslation,
                    contentView.getPaddingRight(), contentView.getPaddingBottom());
        }
    }
}
