/*
 * Shows the signed-in user's wallet as two swipeable pages, balance and red envelopes, under a tab
 * indicator and a toolbar with a back icon. start passes the page to open in the "default_tab"
 * extra, and onCreate applies it after the login check once the adapter is in place. The pager
 * adapter and onFragmentAttached share the two fragment fields, so a fragment already reported to
 * the activity is handed back by getItem instead of a new one being built.
 */
package cn.welsadex.course.control.account.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.fragment.FragmentHost;
import cn.welsadex.course.common.widget.indicator.ScrollableIndicator;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.wallet.balance.BalanceFragment;
import cn.welsadex.course.control.account.wallet.redenvelope.RedEnvelopeFragment;

public class WalletActivity extends BaseActivity implements FragmentHost {
    private Toolbar toolbar;
    private ScrollableIndicator indicator;
    private ViewPager viewPager;
    private WalletPagerAdapter pagerAdapter;

    /**
     * Filled either by getItem when it builds a page or by onFragmentAttached; null until one of
     * them runs.
     */
    private BalanceFragment balanceFragment = null;
    private RedEnvelopeFragment redEnvelopeFragment = null;

    @Override
    protected String getStatisticTag() {
        return "WalletActivity";
    }

    @Override
    protected boolean hasFragment() {
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is set before the login check; a user who is not signed in gets finish and
        // return here, so none of the views below are wired up.
        setContentView(R.layout.activity_wallet);
        if (!AccountManager.getInstance().isLoggedIn()) {
            finish();
            return;
        }

        initToolbar();
        // Without the extra the default is ViewPager.SCROLL_STATE_IDLE, which is 0, so the balance
        // page opens.
        int default_tab = getIntent().getIntExtra("default_tab", ViewPager.SCROLL_STATE_IDLE);
        indicator = (ScrollableIndicator) findViewById(R.id.indicator);
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        getSupportActionBar().setTitle(getString(R.string.my_wallet));

        pagerAdapter = new WalletPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The indicator is bound after the adapter is set, so it can read both page titles from
        // getPageTitle.
        indicator.setViewPager(viewPager);

        // Applied last, after the adapter exists; a value of 1 opens the red envelope page.
        viewPager.setCurrentItem(default_tab);
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(getResources().getDimension(R.dimen
                .actionbar_shadow));
        toolbar.setNavigationIcon(R.drawable.md_back);
        // Menu item clicks are forwarded to onOptionsItemSelected, and the navigation icon closes
        // the activity.
        toolbar.setOnMenuItemClickListener(new MenuItemClickListener(this));
        toolbar.setNavigationOnClickListener(new NavigationClickListener(this));
    }

    /**
     * A null context is ignored. FLAG_ACTIVITY_NEW_TASK is added for every context that is not an
     * Activity.
     */
    public static void start(Context context, int default_tab) {
        if (context != null) {
            Intent intent = new Intent(context, WalletActivity.class);
            if (!(context instanceof Activity)) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra("default_tab", default_tab);
            context.startActivity(intent);
        }
    }

    @Override
    public void onFragmentAttached(Fragment fragment) {
        // Keeps a reference to each wallet fragment the host is told about, chosen by type; any
        // other fragment is ignored.
        if (fragment instanceof BalanceFragment) {
            balanceFragment = (BalanceFragment) fragment;
        } else if (fragment instanceof RedEnvelopeFragment) {
            redEnvelopeFragment = (RedEnvelopeFragment) fragment;
        }
    }
    

    private class WalletPagerAdapter extends FragmentPagerAdapter {

        @Override
        public CharSequence getPageTitle(int position) {
            // Position 0 is titled as the balance page; every other position as the red envelope
            // page.
            return position == 0 ? getString(R.string.account_balance) : getString(R.string.my_red_envelope);
        }

        @Override
        public int getCount() {
            // Two pages: 0 for balance, 1 for red envelopes.
            return 2;
        }

        public WalletPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the stored fragment when one exists, and otherwise creates it and stores it
            // in the field, so each position is backed by one instance while the activity lives.
            // Position 0 maps to BalanceFragment and any other position to RedEnvelopeFragment.
            return position == 0 ? (balanceFragment != null ? balanceFragment : (balanceFragment
                    = new BalanceFragment())) : (redEnvelopeFragment != null ? redEnvelopeFragment
                    : (redEnvelopeFragment = new RedEnvelopeFragment()));
        }
    }
    /**
     * Toolbar menu items go to onOptionsItemSelected.
     */
    static class MenuItemClickListener implements Toolbar.OnMenuItemClickListener {
        private final WalletActivity activity;

        MenuItemClickListener(WalletActivity activity) {
            this.activity = activity;
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            return activity.onOptionsItemSelected(item);
        }
    }

    /**
     * The navigation (back) icon closes the wallet.
     */
    static class NavigationClickListener implements View.OnClickListener {
        private final WalletActivity activity;

        NavigationClickListener(WalletActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            activity.finish();
        }
    }
}
