package cn.welsadex.course.control.evaluate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.scroll.ScrollFragment;
import cn.welsadex.course.common.widget.scrollview.NotifyingScrollView;
import cn.welsadex.course.domain.entity.course.Course;

/**
 * A course's evaluation page: its average rating and how many study it. Under a screen's header
 * (hasHeader) the page leaves the header's height free at its top and reports its scrolling.
 */
public class EvaluateFragment extends ScrollFragment {

    private Course course;
    private boolean hasHeader;
    private int position;

    private View contentView;
    private RatingBar ratingBar;
    private TextView ratingText;
    private TextView subscribersText;

    public static EvaluateFragment newInstance(Course course, boolean hasHeader, int position) {
        EvaluateFragment fragment = new EvaluateFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable("course", course);
        bundle.putBoolean("has_header", hasHeader);
        bundle.putInt("position", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public String getPageName() {
        return "EvaluateFragment";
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
        View layout = inflater.inflate(R.layout.fragment_evaluate, container, false);
        contentView = layout.findViewById(R.id.evaluate_content);
        ratingBar = (RatingBar) layout.findViewById(R.id.evaluate_rating_bar);
        ratingText = (TextView) layout.findViewById(R.id.evaluate_rating_text);
        subscribersText = (TextView) layout.findViewById(R.id.evaluate_subscribers_text);
        ((NotifyingScrollView) layout.findViewById(R.id.evaluate_scrollview)).setOnScrollChangedListener(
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
        if (ratingBar == null || course == null) {
            return;
        }
        float rating = course.getAvgRatting() == null ? 0f : course.getAvgRatting();
        ratingBar.setRating(rating);
        ratingText.setText(getString(R.string.evaluate_avg_rating, rating));
        int subscribers = course.getNumSubscribers() == null ? 0 : course.getNumSubscribers();
        subscribersText.setText(getString(R.string.evaluate_subscribers, subscribers));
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
