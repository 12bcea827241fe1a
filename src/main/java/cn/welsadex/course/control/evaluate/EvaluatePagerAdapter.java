package cn.welsadex.course.control.evaluate;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.welsadex.course.R;
import cn.welsadex.course.domain.entity.course.Course;

/**
 * The evaluate screen's pages: one page with the course's evaluation.
 */
public class EvaluatePagerAdapter extends FragmentPagerAdapter {

    private final Activity activity;
    private final Course course;

    public EvaluatePagerAdapter(Activity activity, FragmentManager fm, Course course) {
        super(fm);
        this.activity = activity;
        this.course = course;
    }

    @Override
    public Fragment getItem(int position) {
        return EvaluateFragment.newInstance(course, false, position);
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.getString(R.string.evaluate_title);
    }
}
