package cn.welsadex.course;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.welsadex.course.common.activity.BaseActivity;
import cn.welsadex.course.common.fragment.FragmentHost;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.course.CourseDetailActivity;
import cn.welsadex.course.control.discover.DiscoverFragment;
import cn.welsadex.course.control.discover.topic.TopicDetailActivity;
import cn.welsadex.course.control.guide.likesetting.PersonalPreferenceActivity;
import cn.welsadex.course.control.home.HomeFragment;
import cn.welsadex.course.control.inappactivities.InAppActivitiesActivity;
import cn.welsadex.course.control.me.MeFragment;
import cn.welsadex.course.control.me.draft.DraftActivity;
import cn.welsadex.course.control.moment.MomentFragment;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.domain.entity.adv.BannerEntity;

/**
 * The main screen: four tabs (home, discover, moments, me). The static starters open it at a tab, and
 * some open a second screen on top of it (login, like setting, a banner's target, drafts, a course).
 */
public class MainActivity extends BaseActivity implements FragmentHost, View.OnClickListener {

	private static final String EXTRA_TAB = "tab";
	private static final int[] TAB_IDS = {R.id.tab_home, R.id.tab_discover, R.id.tab_moment, R.id.tab_me};

	/** The live main screen, or null when there is none. */
	public static MainActivity instance;

	private final Fragment[] tabFragments = new Fragment[TAB_IDS.length];
	private int currentTab = -1;

	public static void startMain(Context context) {
		start(context, 0);
	}

	public static void start(Context context) {
		start(context, 0);
	}

	public static void startMainWithTab(Activity activity, int tab) {
		start(activity, tab);
	}

	public static void start(Context context, int tab) {
		Intent intent = new Intent(context, MainActivity.class);
		intent.putExtra(EXTRA_TAB, tab);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void startLogin(Context context) {
		startMain(context);
		LoginActivity.start(starter(context));
	}

	public static void startPersonalPreference(Context context) {
		startMain(context);
		PersonalPreferenceActivity.start(starter(context));
	}

	/** Opens the main screen and the banner's target over it, routed as the discover banner routes its items. */
	public static void startMainWithBanner(Activity activity, BannerEntity banner) {
		startMain(activity);
		switch (banner.getType()) {
			case 0:
				CourseDetailActivity.launch(activity, banner.getSourceId());
				break;
			case 1:
				PersonalPageActivity.start(activity, banner.getSourceId());
				break;
			case 2:
				TopicDetailActivity.start(activity, banner.getSourceId(), 0);
				break;
			case 3:
				InAppActivitiesActivity.startWithUrl(activity, banner.getSourceId());
				break;
			default:
				break;
		}
	}

	public static void startDraft(Context context) {
		startMain(context);
		DraftActivity.start(starter(context));
	}

	public static void startCourse(Context context, String courseId) {
		startMain(context);
		CourseDetailActivity.launch(starter(context), courseId);
	}

	/**
	 * The context to open a screen from: an activity as it is; any other context (a receiver's, a notification's)
	 * starts the screen in a new task, as Android requires.
	 */
	public static Context starter(Context context) {
		if (context instanceof Activity) {
			return context;
		}
		return new ContextWrapper(context) {
			@Override
			public void startActivity(Intent intent) {
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				super.startActivity(intent);
			}
		};
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		instance = this;
		FragmentManager fm = getSupportFragmentManager();
		for (int i = 0; i < TAB_IDS.length; i++) {
			findViewById(TAB_IDS[i]).setOnClickListener(this);
			tabFragments[i] = fm.findFragmentByTag(EXTRA_TAB + i);
		}
		selectTab(getIntent().getIntExtra(EXTRA_TAB, 0));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		selectTab(intent.getIntExtra(EXTRA_TAB, currentTab));
	}

	@Override
	protected void onDestroy() {
		if (instance == this) {
			instance = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (v.getId() == TAB_IDS[i]) {
				if (i == currentTab && tabFragments[i] instanceof HomeFragment) {
					((HomeFragment) tabFragments[i]).onTabReselected();
				}
				selectTab(i);
			}
		}
	}

	public Fragment getCurrentTabFragment() {
		return currentTab < 0 ? null : tabFragments[currentTab];
	}

	/** Shows the tab's fragment (made on first use) and tells the tab fragments which one is shown. */
	private void selectTab(int tab) {
		if (tab < 0 || tab >= TAB_IDS.length || tab == currentTab) {
			return;
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		if (tabFragments[tab] == null) {
			tabFragments[tab] = newTabFragment(tab);
			ft.add(R.id.tab_content, tabFragments[tab], EXTRA_TAB + tab);
		}
		for (int i = 0; i < TAB_IDS.length; i++) {
			if (tabFragments[i] != null) {
				if (i == tab) {
					ft.show(tabFragments[i]);
				} else {
					ft.hide(tabFragments[i]);
				}
				tabFragments[i].setUserVisibleHint(i == tab);
			}
			findViewById(TAB_IDS[i]).setSelected(i == tab);
		}
		currentTab = tab;
		ft.commitAllowingStateLoss();
	}

	private static Fragment newTabFragment(int tab) {
		switch (tab) {
			case 0:
				return new HomeFragment();
			case 1:
				return new DiscoverFragment();
			case 2:
				return new MomentFragment();
			default:
				return new MeFragment();
		}
	}

	@Override
	public void onFragmentAttached(Fragment fragment) {
	}

	@Override
	protected String getStatisticTag() {
		return "MainActivity";
	}

	@Override
	protected boolean hasFragment() {
		return true;
	}
}
