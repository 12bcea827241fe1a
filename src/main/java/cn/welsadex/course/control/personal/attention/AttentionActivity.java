/*
 * Two-tab screen that lists whom a user follows and who follows that user, built from intent
 * extras written by start or startWithCounts. onCreate reads the extras, decides whether the page
 * belongs to the logged-in account, builds the tab titles and attaches a two-page adapter to the
 * ViewPager and its indicator. Tab 0 holds the attention list and tab 1 the fans list; each
 * UserListFragment is created lazily by the adapter or picked up through onFragmentAttached by its
 * find tag. PagingEvent updates for the same user id rewrite the counts shown in the tab titles.
 */
package cn.welsadex.course.control.personal.attention;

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
import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.common.fragment.FragmentHost;
import cn.welsadex.course.common.widget.indicator.ScrollableIndicator;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.events.PagingEvent;
import cn.welsadex.course.utils.FileSizeUtil;
import cn.welsadex.course.utils.ScreenUtils2;

public class AttentionActivity extends SwipeBackBaseActivity implements FragmentHost {

    private LImageRTextTitle titleBar;
    private ScrollableIndicator indicator;
    private ViewPager viewPager;

    private TabPagerAdapter pagerAdapter;

    /**
     * Cached tab fragments, filled either by TabPagerAdapter.getItem or by onFragmentAttached, so
     * a fragment that is already attached is reused instead of a second one being created.
     */
    private UserListFragment attentionFragment = null;
    private UserListFragment fansFragment = null;

    private String userId;
    private String userName;
    private int defaultTab;
    private boolean isSelf = false;
    /**
     * Counts shown beside the tab titles; a negative value means no count is known, and the title
     * is then shown without a number.
     */
    private int attentCount = 0;
    private int fansCount = 0;

    private String[] titles = new String[2];

    private void initTitleBar() {
        titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
        // Caps the title width at the screen width minus two title-image widths, leaving room for
        // the views on each side.
        titleBar.getTitleView().setMaxWidth(ScreenUtils2.getScreenWidth(this) - 2 * getResources().getDimensionPixelSize(R.dimen.title_image_width));
        titleBar.getBackView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleBar.getRightText().setVisibility(View.GONE);
    }

    public static void start(Context context, String userId, String userName, int defaultTab) {
        Intent intent = new Intent(context, AttentionActivity.class);
        intent.putExtra("uid", userId);
        intent.putExtra("name", userName);
        intent.putExtra("default_tab", defaultTab);
        context.startActivity(intent);
    }

    /**
     * Same as start, but it also passes both counts, so the tab titles include numbers right away
     * instead of waiting for a PagingEvent.
     */
    public static void startWithCounts(Context context, String userId, String userName, int defaultTab,int countAttent,int countFans) {
        Intent intent = new Intent(context, AttentionActivity.class);
        intent.putExtra("uid", userId);
        intent.putExtra("name", userName);
        intent.putExtra("default_tab", defaultTab);
        intent.putExtra("num_attent", countAttent);
        intent.putExtra("num_fans", countFans);
        context.startActivity(intent);
    }

    /**
     * A missing uid or name falls back to the logged-in account; missing counts default to -1,
     * which updateTitles treats as unknown.
     */
    private void readArguments() {
        Bundle arguments = getIntent().getExtras();
        if (arguments != null) {
            userId = arguments.getString("uid");
            if (userId == null) {
                userId = AccountManager.getInstance().getUserId();
            }
            userName = arguments.getString("name");
            if (userName == null && AccountManager.getInstance().getCurrentUser() != null) {
                userName = AccountManager.getInstance().getCurrentUser().getName();
            }
            defaultTab = arguments.getInt("default_tab", 0);
            attentCount = arguments.getInt("num_attent", -1);
            fansCount = arguments.getInt("num_fans", -1);
        } else {
            userId = AccountManager.getInstance().getUserId();
            userName = AccountManager.getInstance().getCurrentUser().getName();
            defaultTab = 0;
            attentCount = -1;
            fansCount = -1;
        }
    }

    /**
     * Example: attentCount 12 gives the attention title, a space and FileSizeUtil.formatCount of
     * 12, while attentCount -1 gives the bare title.
     */
    private void updateTitles() {
        //关注 在前，粉丝在后
        if (attentCount < 0) {
            titles[0] = getString(R.string.title_attent);
        } else {
            titles[0] = getString(R.string.title_attent) + " " + FileSizeUtil.formatCount(this, attentCount);
        }

        if (fansCount < 0) {
            titles[1] = getString(R.string.title_fans);
        } else {
            titles[1] = getString(R.string.title_fans) + " " + FileSizeUtil.formatCount(this, fansCount);
        }
    }

    /**
     * Used after the counts change; onCreate calls updateTitles alone because the indicator has
     * not been looked up yet at that point.
     */
    private void refreshTitles() {
        updateTitles();
        indicator.setTitles(titles);
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        // Fragments with no find tag, or with any other tag, are ignored; only the two tags used
        // in getItem fill the cached fields.
        if (fragment instanceof UserListFragment) {
            String findTag = ((BaseFragment) fragment).getFindTag();
            if (findTag != null) {
                if (findTag.equals("attention_fragment")) {
                    attentionFragment = (UserListFragment) fragment;
                } else if (findTag.equals("fans_fragment")) {
                    fansFragment = (UserListFragment) fragment;
                }
            }
        }
    }

    @Override
    protected String getStatisticTag() {
        return "AttentionActivity";
    }

    @Override
    protected boolean hasFragment() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_attention);
        initTitleBar();

        readArguments();
        // The short-circuit means getUserId is never compared when no one is logged in; isSelf
        // then stays false and the title uses userName.
        isSelf = AccountManager.getInstance().isLoggedIn() && AccountManager.getInstance().getUserId().equals(userId);
        updateTitles();
        indicator = (ScrollableIndicator) findViewById(R.id.attention_indicator);
        viewPager = (ViewPager) findViewById(R.id.attention_viewpager);

        String title = String.format(getString(R.string.title_attention),isSelf ? getString(R.string.me) : userName );
        titleBar.setTitle(title);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        indicator.setViewPager(viewPager);
        // Called after the adapter is attached, so defaultTab (0 or 1) selects the starting list.
        viewPager.setCurrentItem(defaultTab);

        AnalyticsHelper.onEvent(this,"eventID_click_followFansPage");
    }

    /**
     * Only events whose keyword equals this page's userId apply. The code reads the attention
     * count from the event's page index and the fans count from its page size, then rebuilds the
     * indicator titles.
     */
    public void onEvent(PagingEvent event) {
        if (event == null) {
            return;
        }
        if (event.getKeyword().equals(userId)) {
            attentCount = event.getPageIndex();
            fansCount = event.getPageSize();
            refreshTitles();
        }

    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            if (position == 0) {

                if(attentionFragment == null){
                    // Type 1 is passed for the attention list and type 0 for the fans list; the
                    // find tags match those checked in onFragmentAttached.
                    attentionFragment = UserListFragment.newInstance(userId,1, "attention_fragment");
                }

                return attentionFragment;
            } else {
                if(fansFragment == null){
                    fansFragment = UserListFragment.newInstance(userId,0, "fans_fragment");
                }                return fansFragment;
            }
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Reads the array filled by updateTitles, so positions 0 and 1, matching getCount, are
            // the only valid ones.
            return titles[position];
        }
    }

}
