/*
 * Hosts the hot courses screen: a tab strip over a pager whose first tab is a recommendation
 * fragment and whose later tabs each show one hot category. The category list is fetched through
 * CourseApi2 and saved with HotCategoryStore; it is restored from saved state on recreation and
 * read from that store when the request fails. Each load builds a new CategoryPagerAdapter.
 * Category fragments are kept in categoryFragments, filled lazily by getItem or by
 * onFragmentAttached when the child manager recreates them, and matched by a numbered find tag.
 * User, login-change and logout events reload everything, deferred to onResume while the fragment
 * is not active.
 */
package cn.welsadex.course.control.hot;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.common.fragment.FragmentHost;
import cn.welsadex.course.common.fragment.StateViewFragment;
import cn.welsadex.course.common.widget.indicator.PagerSlidingTabStrip;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.CourseApi2;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.events.UserEvent;
import cn.welsadex.course.control.guide.likesetting.PersonalPreferenceActivity;
import cn.welsadex.course.control.recommend.CourseRecommendFragment;
import cn.welsadex.course.domain.entity.category.HotCategoryEntity;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;

public class HotFragment extends StateViewFragment implements FragmentHost {
	private PagerSlidingTabStrip tabStrip;
	private ViewPager viewPager;
	private CategoryPagerAdapter pagerAdapter;
	/**
	 * Null until categories are loaded or restored; CategoryPagerAdapter needs it to be non-null.
	 */
	private ArrayList<HotCategoryEntity> categories;
	private CourseRecommendFragment recommendFragment;
	/**
	 * One slot per category at the tab position minus one; null slots are filled on demand.
	 */
	private HotCategoryCourseFragment[] categoryFragments;
	/**
	 * Set when a user event arrives while the fragment is inactive, so that onResume runs the
	 * reload.
	 */
	private boolean needReload = false;

	@Override
	public String getPageName() {
		return "HotFragment";
	}

	private void restoreState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// Reads back the list stored under the same key in onSaveInstanceState.
			categories = savedInstanceState.getParcelableArrayList("categorys");
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Logger.debug("HotFragment", " onAttach to activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		restoreState(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		if (getActivity() == null) {
			view = super.onCreateView(inflater, container, savedInstanceState);
		} else {
			super.onCreateView(inflater, container, savedInstanceState);
			Logger.debug("HotFragment", " onCreate view ");
			view = inflater.inflate(R.layout.fragment_hot, container, false);
			View dataLayout = view.findViewById(R.id.data_view);
			initViews(view);
			setContentView(dataLayout);
			view.findViewById(R.id.to_like_setting_image).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!AccountManager.getInstance().isLoggedIn()) {
						LoginActivity.start((Context) getActivity());
					} else {
						PersonalPreferenceActivity.start(getActivity());
					}
				}
			});

			tabStrip = (PagerSlidingTabStrip) view.findViewById(R.id.id_stickynavlayout_indicator);
			viewPager = (ViewPager) view.findViewById(R.id.id_stickynavlayout_viewpager);
			// Restored categories let the pager be built at once, without a request.
			if (categories != null) {
				pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
				viewPager.setAdapter(pagerAdapter);
				tabStrip.setViewPager(viewPager);
				showContent();

				// Posted so that it runs after this pass; it then selects the first tab without
				// animation and scrolls the strip back to its start.
				viewPager.post(new Runnable() {
					@Override
					public void run() {
						viewPager.setCurrentItem(0, false);
						tabStrip.scrollTo(0, 0);
					}
				});
			} else {
				showLoading();
				loadCategories();
			}
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		try {
			// Clears the private child-manager field of the support library Fragment by
			// reflection; if the field is missing or cannot be accessed, the failure is rethrown
			// as a RuntimeException.
			Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * A count of 0 asks the current tab to scroll to the top. Tab 0 gets a null label, which
	 * category fragments ignore because they need a positive count. Tab 3 gets count 3 and the id
	 * of the category at index 2, which only that category's fragment matches.
	 */
	public void onEvent(Events.CountHolder event) {
		if (event != null && viewPager != null && event.getCount() == 0) {
			if (viewPager.getCurrentItem() == 0) {
				EventBus.getDefault().post(new Events.CountedLabel(0, null));
			} else if (categories != null) {
				EventBus.getDefault().post(new Events.CountedLabel(viewPager.getCurrentItem(), categories.get(viewPager.getCurrentItem() - 1).getId()));
			}
		}
	}
	
    /**
     * While the fragment is active the reload runs now; otherwise it waits for onResume. The two
     * handlers below do the same for login changes and logout.
     */
    public void onEventMainThread(UserEvent event) {
        if (event != null && getActivity() != null) {
            if (isActive()) {
                reload();
            } else {
                needReload = true;
            }
        }
    }

    public void onEventMainThread(UserChangeEvent event) {
        if (event != null && getActivity() != null) {
            if (isActive()) {
                reload();
            } else {
                needReload = true;
            }
        }
    }

    public void onEventMainThread(Events.LogoutEvent event) {
        if (event != null && getActivity() != null) {
            if (isActive()) {
                reload();
            } else {
                needReload = true;
            }
        }
    }
	
	@Override
	public void onResume() {
		super.onResume();
		if (needReload) {
			needReload = false;
			reload();
		}
	}

	/**
	 * Removes the child fragments from the manager, then clears each one's find tag so
	 * onFragmentAttached no longer slots it. The array is dropped so that the next adapter
	 * allocates a fresh one sized to the new categories.
	 */
	private void clearFragments() {
		if (pagerAdapter != null) {
			pagerAdapter.removeFragments();
			pagerAdapter = null;
		}
		if (categoryFragments != null) {
			for (HotCategoryCourseFragment f : categoryFragments) {
				if (f != null) {
					f.putFindTag(f.getArguments(), null);
				}
			}
			categoryFragments = null;
		}
	}

	/**
	 * Unlike onReload, drops the categories and every child fragment before fetching, so the tabs
	 * are rebuilt from scratch.
	 */
	private void reload() {
		categories = null;
		clearFragments();
		showLoading();
		loadCategories();
	}

	@Override
	protected void onReload() {
		// Keeps the existing fragments and only fetches the categories again, once the network
		// check passes.
		if (NetworkUtil.checkNetworkAndShowToast(getActivity())) {
			showLoading();
			loadCategories();
		}
	}

	@Override
	public void onShow() {
		super.onShow();
		if (getCurrentFragment() != null)
			getCurrentFragment().onShow();
	}

	@Override
	public void onHide() {
		super.onHide();
		if (getCurrentFragment() != null)
			getCurrentFragment().onHide();
	}

	/**
	 * Goes through getItem, so it creates the current tab's fragment if its slot is still empty.
	 */
	private BaseFragment getCurrentFragment() {
		if (viewPager != null && pagerAdapter != null) {
			int pos = viewPager.getCurrentItem();
			return (BaseFragment) pagerAdapter.getItem(pos);
		}
		return null;
	}

	private void loadCategories() {
		CourseApi2.getInstance().getHotCategories(new BaseApi.ApiCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject result, Object tag) {
				// Results are ignored once the activity is gone. The raw JSON is saved before
				// parsing, and a null parse result shows the failed view.
				if (getActivity() != null) {
					HotCategoryStore.saveHotCategories(getActivity(), result);
					categories = HotCategoryStore.parseHotCategories(result);
					if (categories == null) {
						showFailed();
						return;
					}
					showContent();
					pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
					viewPager.setAdapter(pagerAdapter);
					tabStrip.setViewPager(viewPager);
				}
			}

			@Override
			public void onError(Exception e, Object tag) {
				if (getActivity() != null) {
					e.printStackTrace();
					// Falls back to the categories saved by an earlier success; with none stored,
					// the failed view is shown.
					categories = HotCategoryStore.loadHotCategories(getActivity());
					if (categories == null) {
						showFailed();
					} else {
						showContent();
						pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
						viewPager.setAdapter(pagerAdapter);
						tabStrip.setViewPager(viewPager);
					}
				}
			}
		}, "HotFragment");
	}

	private class CategoryPagerAdapter extends FragmentPagerAdapter {
		FragmentManager fragmentManager;

		public CategoryPagerAdapter(FragmentManager fm) {
			super(fm);
			this.fragmentManager = fm;
			// Keeps an existing array, so fragments recorded by onFragmentAttached survive a new
			// adapter.
			if (categoryFragments == null) {
				categoryFragments = new HotCategoryCourseFragment[categories.size()];
			}
		}

		public void removeFragments() {
			// Commits one transaction that removes every created category fragment and executes it
			// at once, so the removal is done before new fragments are added; the recommend
			// fragment is not removed.
			FragmentTransaction ft = fragmentManager.beginTransaction();
			if (categoryFragments != null) {
				int count = categoryFragments.length;
				for (int i = 0; i < count; i++) {
					Fragment f = categoryFragments[i];
					if (f != null) {
						ft.remove(f);
					}
				}
				ft.commit();
				fragmentManager.executePendingTransactions();
			}
		}

		@Override
		public int getCount() {
			// One extra tab holds the recommendations, so 4 categories give 5 tabs.
			return categories.size() + 1;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return position == 0 ? getString(R.string.recomend) : categories.get(position - 1).getTitle();
		}

		@Override
		public Fragment getItem(int position) {
			StateViewFragment f;
			if (position == 0) {
				if (recommendFragment == null) {
					recommendFragment = new CourseRecommendFragment();
				}
				f = recommendFragment;
			} else {
				if (categoryFragments[position - 1] == null) {
					// The find tag carries the slot index while the source position is the tab
					// position, so tab 3 gets tag_hot_fragment2 and source position 3.
					categoryFragments[position - 1] = HotCategoryCourseFragment.newInstance(categories.get(position - 1).getId(), position, "tag_hot_fragment" + String.valueOf(position - 1));
				}
				f = categoryFragments[position - 1];
			}

			return f;
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelableArrayList("categorys", categories);
	}

	@Override
	public void onFragmentAttached(Fragment newFragment) {
		// Recreated child fragments are slotted back only when the categories are known. A
		// category fragment's tag suffix is parsed back to its slot, so tag_hot_fragment2 goes to
		// index 2. An index beyond the current array is ignored, and a suffix that is not a number
		// makes Integer.valueOf throw.
		if (categories != null) {
			if (categoryFragments == null) {
				categoryFragments = new HotCategoryCourseFragment[categories.size()];
			}
			if (newFragment instanceof CourseRecommendFragment) {
				recommendFragment = (CourseRecommendFragment) newFragment;
			} else if (newFragment instanceof HotCategoryCourseFragment) {
				String tag = ((HotCategoryCourseFragment)newFragment).getFindTag();
				if (tag != null) {
					int len = "tag_hot_fragment".length();
					int pos = Integer.valueOf(tag.substring(len));
					if (pos < categoryFragments.length) {
						categoryFragments[pos] = (HotCategoryCourseFragment) newFragment;
					}
				}
			}
		}
	}
}
