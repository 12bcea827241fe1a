package cn.welsadex.course.control.discover.introduce;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.scroll.ScrollFragment;
import cn.welsadex.course.common.widget.scrollview.NotifyingScrollView;
import cn.welsadex.course.domain.entity.course.Course;

/**
 * A course's detail page: its title, provider, overview and detail text. Under a screen's header
 * (hasHeader) the page leaves the header's height free at its top and reports its scrolling.
 */
public class IntroduceFragment extends ScrollFragment {

    private Course course;
    private boolean hasHeader;
    private int position;

    private View contentView;
    private TextView titleText;
    private TextView providerText;
    private TextView overviewText;
    private TextView detailText;

    public static IntroduceFragment newInstance(Course course, boolean hasHeader, int position) {
        IntroduceFragment fragment = new IntroduceFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putBoolean("has_header", hasHeader);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "IntroduceFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        course = bundle.getParcelable("course");
        hasHeader = bundle.getBoolean("has_header");
        position = bundle.getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_course_introduce, container, false);
        contentView = layout.findViewById(R.id.introduce_content);
        titleText = (TextView) layout.findViewById(R.id.introduce_title_text);
        providerText = (TextView) layout.findViewById(R.id.introduce_provider_text);
        overviewText = (TextView) layout.findViewById(R.id.introduce_overview_text);
        detailText = (TextView) layout.findViewById(R.id.introduce_detail_text);
        ((NotifyingScrollView) layout.findViewById(R.id.introduce_scrollview)).setOnScrollChangedListener(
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

    public void updateCourse(Course course, boolean hasHeader, int position) {
        this.course = course;
        this.hasHeader = hasHeader;
        this.position = position;
        bindCourse();
    }

    private void bindCourse() {
        if (titleText == null || course == null) {
            return;
        }
        titleText.setText(course.getTitle());
        providerText.setText(course.getProviderName());
        overviewText.setText(course.getOverview());
        detailText.setText(course.getDetail());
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
