/*
 * Hosts one MessageCenterFragment in a one-page ViewPager, under a title bar whose back button
 * finishes the screen. start() opens the activity only when an account is logged in, and onCreate
 * asks IMHelper to connect before anything else runs. The fragment field is shared by
 * onFragmentAttached and the pager adapter, so an already attached fragment is handed back instead
 * of a new one being created. When MainActivity.instance is null at finish time, the main screen
 * is started first, so closing this screen leads there.
 */
package cn.welsadex.course.control.message;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import cn.welsadex.course.MainActivity;
import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.fragment.FragmentHost;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.im.IMHelper;

/**
 * Activity class to manage message center for message list.
 */
public class MessageCenterActivity extends SwipeBackBaseActivity implements View.OnClickListener, FragmentHost {

    private LImageRTextTitle titleBar;
    private ViewPager viewPager;
    private MessagePagerAdapter pagerAdapter;
    /**
     * Filled either by onFragmentAttached or by MessagePagerAdapter.getItem, which reuses it when
     * non-null and otherwise creates and stores a new one.
     */
    private MessageCenterFragment fragment;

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
        // If no account is logged in, the call returns without starting anything and gives the
        // caller no feedback.
        if (AccountManager.getInstance().isLoggedIn()) {
            context.startActivity(new Intent(context, MessageCenterActivity.class));
        }
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        // Only a MessageCenterFragment is kept; any other fragment type reported to this host is
        // ignored.
        if (fragment instanceof MessageCenterFragment) {
            this.fragment = (MessageCenterFragment) fragment;
        }
    }

    @Override
    public void finish() {
        // A null MainActivity.instance leads to the main screen being started before this activity
        // is finished, so the user lands there rather than outside the app.
        if (MainActivity.instance == null) {
            MainActivity.startMain(this);
        }
        super.finish();
    }

    @Override
    protected String getStatisticTag() {
        return "MessageCenterActivity";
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
        // The IM connection is requested with false before super.onCreate, so it begins before the
        // base activity and the layout are set up.
        IMHelper.getInstance(getApplicationContext()).connect(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
        initTitleBar();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new MessagePagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        AnalyticsHelper.onEvent(this, "eventID_click_messageCeterPage");
    }

    /**
     * Single-page adapter: with getCount fixed at 1 the pager only asks for position 0, so getItem
     * ignores its argument.
     */
    private class MessagePagerAdapter extends FragmentPagerAdapter {

        public MessagePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            // Lazily creates the fragment only when neither an earlier getItem call nor
            // onFragmentAttached has already stored one.
            if (fragment == null) {
                fragment = new MessageCenterFragment();
            }
            return fragment;
        }

    }

}
