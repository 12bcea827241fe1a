/*
 * Hosts the redeem screen: a toolbar whose back arrow finishes the activity, and a ViewPager with
 * a scrollable tab indicator over a single page. onCreate sets the layout first, then wires the
 * toolbar, then the pager. The pager adapter builds the RedeemFragment lazily and keeps it in a
 * field, so every request for page 0 gets the same instance.
 */
package cn.welsadex.course.control.wallet.redeem;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.widget.indicator.ScrollableIndicator;

/**
 * Redeem activity, managing the red-envelope tab.
 */

public class RedeemActivity extends SwipeBackBaseActivity {

    private Toolbar toolbar;

    private ScrollableIndicator indicator;
    private ViewPager viewPager;

    private RedeemPagerAdapter pagerAdapter;

    // redeem fragment reference to notify content change
    private RedeemFragment redeemFragment;

    @Override
    protected String getStatisticTag() {
        // Returned to the base activity as this screen's statistics tag. It does not match the
        // class name, so search for this literal rather than the class name.
        return "ExchangeActivity";
    }

    @Override
    protected boolean hasFragment() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initToolbar and initViewPager, since both look up their
        // views in it with findViewById and would get null views otherwise.
        setContentView(R.layout.activity_exchange);
        initToolbar();
        initViewPager();
    }

    private void initViewPager() {
        indicator = (ScrollableIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new RedeemPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The adapter is attached first, so the pager already has its page when the indicator is
        // bound to it.
        indicator.setViewPager(viewPager);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The getSupportActionBar calls below depend on this call; before it the action bar may be
        // null.
        setSupportActionBar(toolbar);
        // 监听返回事件
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen.actionbar_shadow));
        toolbar.setNavigationIcon(R.drawable.md_back);
        // The switch has no cases, so every menu item click is reported as not handled by
        // returning false.
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                }
                return false;
            }
        });
        toolbar.setTitle(getString(R.string.exchange));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the navigation arrow closes the screen, the same as a back press.
                finish();
            }
        });
    }

    private class RedeemPagerAdapter extends FragmentPagerAdapter {

        public RedeemPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Only one page exists, so getItem and getPageTitle are normally asked only for
            // position 0.
            return 1;
        }

        @Override
        public Fragment getItem(int position) {

            Fragment fragment = null;
            switch (position) {
                case 0:
                    // Reuses the cached fragment, so repeated getItem calls for position 0 return
                    // the instance the activity already holds.
                    if (redeemFragment == null) {
                        redeemFragment = new RedeemFragment();
                    }
                    fragment = redeemFragment;
                    break;
            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 gets the red-envelope title; any other position falls to the default and
            // gets null.
            switch (position) {
                case 0:
                    return getString(R.string.red_envelope);
                default:
                    break;
            }
            return null;
        }
    }

}
