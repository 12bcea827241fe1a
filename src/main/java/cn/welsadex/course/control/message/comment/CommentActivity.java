/*
 * Shows the discussion comment list as one DiscussFragment inside a one-page ViewPager, under a
 * title bar whose back button finishes the screen. start() opens it only for a logged-in account.
 * The fragment field is filled either by onFragmentAttached or lazily by the pager adapter, and
 * getItem returns the stored instance when there is one. Unlike the message center screen, this
 * activity makes no IM connection and leaves finish to the base class.
 */
package cn.welsadex.course.control.message.comment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.fragment.FragmentHost;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;

/**
 * Activity class to manage message center for comment list.
 */
public class CommentActivity extends SwipeBackBaseActivity implements View.OnClickListener, FragmentHost {

    private LImageRTextTitle titleBar;
    private ViewPager viewPager;
    private CommentPagerAdapter pagerAdapter;
    /**
     * Shared by onFragmentAttached and CommentPagerAdapter.getItem; a non-null value is reused
     * instead of creating another DiscussFragment.
     */
    private DiscussFragment fragment;

    /**
     * Initialize the title bar.
     */
    private void initTitleBar() {
        titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
        titleBar.getBackView().setOnClickListener(this);
        titleBar.getRightText().setVisibility(View.GONE);
    }

    /**
     * Start this activity.
     */
    public static void start(Context context) {
        // Without a logged-in account the method does nothing, so the screen is never opened for a
        // guest.
        if (AccountManager.getInstance().isLoggedIn()) {
            context.startActivity(new Intent(context, CommentActivity.class));
        }
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        // Fragments of any other type are ignored, so only a DiscussFragment becomes the pager's
        // page.
        if (fragment instanceof DiscussFragment) {
            this.fragment = (DiscussFragment) fragment;
        }
    }

    @Override
    protected String getStatisticTag() {
        return "DiscussActivity";
    }

    @Override
    protected boolean hasFragment() {
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == titleBar.getBackView()) {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate runs before setContentView and initTitleBar, because the title bar and
        // pager are looked up in the layout set here.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_center_comment);
        initTitleBar();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new CommentPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        AnalyticsHelper.onEvent(this, "eventID_click_commetListPage");
    }

    /**
     * One-page adapter: getCount returns 1, so getItem is only asked for position 0 and ignores
     * the position.
     */
    private class CommentPagerAdapter extends FragmentPagerAdapter {

        public CommentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            // Creates the DiscussFragment only when none was stored by an earlier call or by
            // onFragmentAttached.
            if (fragment == null) {
                fragment = new DiscussFragment();
            }
            return fragment;
        }

    }

}
