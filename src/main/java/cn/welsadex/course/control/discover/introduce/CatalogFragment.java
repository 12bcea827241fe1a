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
 * A course's catalog page: how many lectures it has and how far the user has studied. The page
 * always sits under the screen's header, so it leaves the header's height free at its top and
 * reports its scrolling.
 */
public class CatalogFragment extends ScrollFragment {

    private Course course;
    private int position;

    private View contentView;
    private TextView lecturesText;
    private TextView progressText;

    public static CatalogFragment newInstance(Course course, int position) {
        CatalogFragment fragment = new CatalogFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "CatalogFragment";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        course = bundle.getParcelable("course");
        position = bundle.getInt("position");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View layout = inflater.inflate(R.layout.fragment_course_catalog, container, false);
        contentView = layout.findViewById(R.id.catalog_content);
        lecturesText = (TextView) layout.findViewById(R.id.catalog_lectures_text);
        progressText = (TextView) layout.findViewById(R.id.catalog_progress_text);
        ((NotifyingScrollView) layout.findViewById(R.id.catalog_scrollview)).setOnScrollChangedListener(
                new NotifyingScrollView.OnScrollChangedListener() {
                    @Override
                    public void onScrollChanged2(ScrollView who, int l, int t, int oldl, int oldt) {
                        if (scrollChangeListener != null) {
                            scrollChangeListener.onScrollChanged(who, position);
                        }
                    }
                });
        bindCourse();
        return layout;
    }

    public void updateCourse(Course course, int position) {
        this.course = course;
        this.position = position;
        bindCourse();
    }

    private void bindCourse() {
        if (lecturesText == null || course == null) {
            return;
        }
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

    @Override
    public void onScrollChanged(View view, int position) {
    }

    @Override
    public void onHeaderOffsetChanged(int headerBottom, int headerTranslation) {
        if (contentView != null) {
            contentView.setPadding(contentView.getPaddingLeft(), headerBottom - headerTranslation,
                    contentView.getPaddingRight(), contentView.getPaddingBottom());
        }
    }
}
