package cn.welsadex.course.control.evaluate;

import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.control.course.CoursePageFragment;
import cn.welsadex.course.domain.entity.course.Course;

/**
 * A course's evaluation page: its average rating and how many study it.
 */
public class EvaluateFragment extends CoursePageFragment {

    private RatingBar ratingBar;
    private TextView ratingText;
    private TextView subscribersText;

    public static EvaluateFragment newInstance(Course course, boolean hasHeader, int position) {
        return withArguments(new EvaluateFragment(), course, hasHeader, position);
    }

    @Override
    protected int[] layoutIds() {
        return new int[] {R.layout.fragment_evaluate, R.id.evaluate_content, R.id.evaluate_scrollview};
    }

    @Override
    protected void findViews(View layout) {
        ratingBar = (RatingBar) layout.findViewById(R.id.evaluate_rating_bar);
        ratingText = (TextView) layout.findViewById(R.id.evaluate_rating_text);
        subscribersText = (TextView) layout.findViewById(R.id.evaluate_subscribers_text);
    }

    @Override
    public void updateCourse(Course course, boolean hasHeader, int position) {
        super.updateCourse(course, hasHeader, position);
    }

    @Override
    protected void bind(Course course) {
        float rating = course.getAvgRatting() == null ? 0f : course.getAvgRatting();
        ratingBar.setRating(rating);
        ratingText.setText(getString(R.string.evaluate_avg_rating, rating));
        int subscribers = course.getNumSubscribers() == null ? 0 : course.getNumSubscribers();
        subscribersText.setText(getString(R.string.evaluate_subscribers, subscribers));
    }
}
