package cn.welsadex.course.control.home;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.follow.CourseFollowFragment;
import cn.welsadex.course.control.hot.HotFragment;
import de.greenrobot.event.EventBus;

/**
 * The home tab: pages the hot feed (page 0) and the feed of followed users (page 1). A re-tap on the tab posts
 * Events.CountHolder with the current page, which scrolls that page back to its top.
 */
public class HomeFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager viewPager;
    private View hotTab;
    private View followTab;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        hotTab = view.findViewById(R.id.home_tab_hot);
        followTab = view.findViewById(R.id.home_tab_follow);
        hotTab.setOnClickListener(this);
        followTab.setOnClickListener(this);
        viewPager = (ViewPager) view.findViewById(R.id.home_pager);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? new HotFragment() : new CourseFollowFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateTabs(position);
            }
        });
        updateTabs(0);
        return view;
    }

    @Override
    public void onClick(View v) {
        viewPager.setCurrentItem(v == hotTab ? 0 : 1);
    }

    /** The home tab was tapped while shown. */
    public void onTabReselected() {
        if (viewPager != null) {
            EventBus.getDefault().post(new Events.CountHolder(viewPager.getCurrentItem()));
        }
    }

    private void updateTabs(int position) {
        hotTab.setSelected(position == 0);
        followTab.setSelected(position == 1);
    }

    @Override
    public String getPageName() {
        return "HomeFragment";
    }
}
