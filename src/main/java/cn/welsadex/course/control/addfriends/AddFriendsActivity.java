/*
 * Shows three add-friend pages (recommended, Weibo and phone-contact fragments) in a ViewPager
 * with a tab indicator, plus a back button and a search button. The pager adapter creates each
 * fragment on first request and caches it in an activity field. onFragmentAttached also fills
 * those fields whenever the fragment manager attaches one of these fragments, so the fields point
 * at the live instances. onActivityResult relies on that cache to forward results to the fragment
 * on the current page.
 */
package cn.welsadex.course.control.addfriends;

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
import cn.welsadex.course.common.fragment.StateViewFragment;
import cn.welsadex.course.common.widget.indicator.ScrollableIndicator;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRImageTitle;
import cn.welsadex.course.control.addfriends.phone.AddFriendsPhoneFragment;
import cn.welsadex.course.control.addfriends.recommend.AddFriendsRecommendFragment;
import cn.welsadex.course.control.addfriends.weibo.AddFriendsWeiboFragment;
import cn.welsadex.course.control.search.SearchActivity;

public class AddFriendsActivity extends SwipeBackBaseActivity implements FragmentHost {

    private ViewPager mViewPager;
    private AddFriendsPagerAdapter mPagerAdapter;

    //这三个fragment的引用一定要存放下来,以免OnActivityResult找不到对应的fragment
    private AddFriendsRecommendFragment mWelsadexFriends;//推荐关注
    private AddFriendsWeiboFragment mWeiboFriends;//微博好友
    private AddFriendsPhoneFragment mPhoneFriends;//通讯录好友

    /**
     * The back image finishes the activity. The right image opens SearchActivity, passing 1 as its
     * second argument.
     */
    private void initTitle() {
        LImageRImageTitle title = (LImageRImageTitle) findViewById(R.id.toolbar);
        title.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title.getNextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchActivity.start(v.getContext(), 1);
            }
        });
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, AddFriendsActivity.class);
        context.startActivity(intent);
    }

    private void initViews() {
        ScrollableIndicator tabBar = (ScrollableIndicator) findViewById(R.id.indicator);
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        // The adapter reads and writes the three fragment fields. Because of this, it and
        // onFragmentAttached share the same fragment instances.
        mPagerAdapter = new AddFriendsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        //避免viewPage销毁,离线数据都没了.
        mViewPager.setOffscreenPageLimit(2);
        tabBar.setViewPager(mViewPager);
    }

    /**
     * Receives fragments through FragmentHost when they attach. After the activity is recreated,
     * FragmentPagerAdapter finds existing fragments by tag without calling getItem. This callback
     * is what puts those restored instances back into the fields.
     */
    @Override
    public void onFragmentAttached(Fragment fragment) {
        if (fragment instanceof AddFriendsRecommendFragment) {
            mWelsadexFriends = (AddFriendsRecommendFragment) fragment;
        } else if (fragment instanceof AddFriendsWeiboFragment) {
            mWeiboFriends = (AddFriendsWeiboFragment) fragment;
        } else if (fragment instanceof AddFriendsPhoneFragment) {
            mPhoneFriends = (AddFriendsPhoneFragment) fragment;
        }
    }

    @Override
    protected String getStatisticTag() {
        return "AddFriendsActivity";
    }

    @Override
    protected boolean hasFragment() {
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // getItem returns the cached field when it is set rather than building a new fragment.
        // That way the result reaches the fragment the user is looking at.
        Fragment fragment = mPagerAdapter.getItem(mViewPager.getCurrentItem());
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friends);
        initTitle();
        initViews();
        // Logs the follow-page analytics event once per creation of the activity.
        AnalyticsHelper.onEvent(this, "eventID_click_followpage");
    }

    private class AddFriendsPagerAdapter extends FragmentPagerAdapter {

        public AddFriendsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // The page count is fixed at three. getItem and getPageTitle cover positions 0 to 2
            // and return null for any other position.
            return 3;
        }

        /**
         * Creates each page's fragment lazily, once, and stores it in the matching activity field.
         * Later calls, including the one from onActivityResult, return that same instance.
         */
        @Override
        public Fragment getItem(int position) {
            StateViewFragment fragment = null;
            switch (position) {
                case 0:
                    if(mWelsadexFriends == null) {
                        mWelsadexFriends = new AddFriendsRecommendFragment();
                    }
                    fragment = mWelsadexFriends;
                    break;
                case 1:
                    if(mWeiboFriends == null) {
                        mWeiboFriends = new AddFriendsWeiboFragment();
                    }
                    fragment = mWeiboFriends;
                    break;
                case 2:
                    if(mPhoneFriends == null) {
                        mPhoneFriends = new AddFriendsPhoneFragment();
                    }
                    fragment = mPhoneFriends;
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // The titles come from string resources, so they follow the device language.
            String title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.add_friends_welsadex);
                    break;
                case 1:
                    title = getString(R.string.add_friends_weibo);
                    break;
                case 2:
                    title = getString(R.string.add_friends_phone);
                    break;
            }
            return title;
        }
    }

}
