package cn.welsadex.course.control.course;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import cn.welsadex.course.common.widget.scroll.ScrollFragment;
import cn.welsadex.course.common.widget.scrollview.NotifyingScrollView;
import cn.welsadex.course.domain.entity.course.Course;

/**
 * A page of the course screens' tabs (introduction, catalog, evaluation, service) showing one Course.
 * Under a screen's header (hasHeader) the page leaves the header's height free at its top and
 * reports its scrolling; a subclass names its layout and fills its views from the course.
 */
public abstract class CoursePageFragment extends ScrollFragment {

    private Course course;
    private boolean hasHeader;
    private int position;

    private View contentView;

    protected static <T extends CoursePageFragment> T withArguments(T fragment, Course course,
            boolean hasHeader, int position) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putBoolean("has_header", hasHeader);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    /** The page's layout, its content view (padded under the header) and its scroll view. */
    protected abstract int[] layoutIds();

    /** Looks up the views the page fills. */
    protected abstract void findViews(View layout);

    /** Fills the page from the course; called once the views exist. */
    protected abstract void bind(Course course);

    @Override
    public String getPageName() {
        return getClass().getSimpleName();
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
        int[] ids = layoutIds();
        View layout = inflater.inflate(ids[0], container, false);
        contentView = layout.findViewById(ids[1]);
        findViews(layout);
        ((NotifyingScrollView) layout.findViewById(ids[2])).setOnScrollChangedListener(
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

    protected void updateCourse(Course course, boolean hasHeader, int position) {
        this.course = course;
        this.hasHeader = hasHeader;
        this.position = position;
        bindCourse();
    }

    private void bindCourse() {
        if (contentView != null && course != null) {
            bind(course);
        }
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
