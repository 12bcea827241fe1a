/*
 * Shows the notification list in a one-page ViewPager under a title bar. The back control closes
 * the screen and the right-hand text is hidden. start opens the screen only for a logged-in
 * account. The pager adapter hands out the single NotificationFragment kept in the fragment field.
 * onFragmentAttached fills that field whenever the fragment manager attaches one, so a fragment
 * restored by the system is reused rather than duplicated.
 */
package cn.welsadex.course.control.message.notification;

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
 * 通知
 */
public class NotificationActivity extends SwipeBackBaseActivity implements View.OnClickListener, FragmentHost {

    private LImageRTextTitle titleBar;
    private ViewPager viewPager;
    private NotificationPagerAdapter pagerAdapter;
    private NotificationFragment fragment;

    private void initTitleBar() {
        titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
        titleBar.getBackView().setOnClickListener(this);
        titleBar.getRightText().setVisibility(View.GONE);
    }

    /**
     * When no one is logged in the intent is simply not sent, and the caller gets no feedback.
     */
    public static void start(Context con){
        if(AccountManager.getInstance().isLoggedIn()){
            con.startActivity(new Intent(con, NotificationActivity.class));
        }
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        if (fragment instanceof NotificationFragment) {
            this.fragment = (NotificationFragment) fragment;
        }
    }

    @Override
    protected String getStatisticTag() {
        return "NotificationActivity";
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

    /**
     * The adapter is set only after the layout is inflated, because the view pager comes from that
     * layout. The analytics event is logged on every creation, including re-creation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notication);

        initTitleBar();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new NotificationPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        AnalyticsHelper.onEvent(this, "eventID_click_notificationListPage");
    }

    private class NotificationPagerAdapter extends FragmentPagerAdapter {
        public NotificationPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 1;
        }

        @Override
        public Fragment getItem(int position) {
            if (fragment == null) {
                fragment = new NotificationFragment();
            }
            return fragment;
        }
    }
}
