/*
 * Hosts the wallet screen, a view pager holding one balance page. start() launches it from any
 * context. onCreate closes the screen at once when no account is logged in; otherwise it builds
 * the title bar and the pager. The pager adapter creates the BalanceFragment lazily and keeps it
 * in the balanceFragment field, which onFragmentAttached also fills when the fragment manager
 * attaches an existing instance.
 */
package cn.welsadex.course.control.wallet;

import android.app.Activity;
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
import cn.welsadex.course.control.wallet.balance.BalanceFragment;

public class WalletActivity extends SwipeBackBaseActivity implements FragmentHost {

	private LImageRTextTitle titleBar;
	private ViewPager viewPager;
	private WalletPagerAdapter pagerAdapter;
	/**
	 * Filled by onFragmentAttached or by getItem, whichever runs first; getItem reuses it when it
	 * is already set, so only one instance is created.
	 */
	private BalanceFragment balanceFragment = null;

	private void initTitleBar() {
		titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
		titleBar.getBackView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * A null context is ignored and nothing is started.
	 */
	public static void start(Context context) {
		if (context != null) {
			Intent i = new Intent(context, WalletActivity.class);

			// Starting an activity from an application context needs FLAG_ACTIVITY_NEW_TASK. The
			// flag is added for every context that is not an Activity.
			if (!(context instanceof Activity))
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			context.startActivity(i);
		}
	}

	@Override
	public void onFragmentAttached(Fragment fragment) {
		if (fragment instanceof BalanceFragment) {
			balanceFragment = (BalanceFragment) fragment;
		}
	}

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

		// The login check runs before setContentView, so a logged-out user never sees the layout,
		// and the early return skips all view setup and the analytics event.
		if (!AccountManager.getInstance().isLoggedIn()) {
			finish();
			return;
		}

		setContentView(R.layout.activity_wallet);
		initTitleBar();
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new WalletPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.setOffscreenPageLimit(2);

		AnalyticsHelper.onEvent(this, "eventID_click_walletPage");
	}

	private class WalletPagerAdapter extends FragmentPagerAdapter {
		public WalletPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			// Only position 0 exists; getItem and getPageTitle return null for any other position.
			return 1;
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			if (position == 0) {
				if (balanceFragment == null) {
					balanceFragment = new BalanceFragment();
				}
				fragment = balanceFragment;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position == 0) {
				return getString(R.string.account_balance);
			} else {
				return null;
			}
		}
	}

}
