/*
 * Shows the paged course list for one hot category inside HotFragment's pager, with
 * pull-to-refresh and load-more. newInstance packs the category id, tab position and find tag into
 * arguments that onCreate reads back. onCreateView builds the list and either reuses the cached
 * courseItems or starts a reload, and requestCallback merges each page of up to 20 items and picks
 * between the content view and the tips-with-content view. EventBus handlers, registered in
 * onCreate and removed in onDestroy, patch or remove adapter rows and scroll to the top when
 * HotFragment posts this category's id.
 */
package cn.welsadex.course.control.hot;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.StateViewFragment;
import cn.welsadex.course.common.widget.listview.ListViewUtils;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.CourseApi2;
import cn.welsadex.course.control.course.CourseListAdapter;
import cn.welsadex.course.control.events.CourseDetailEvent;
import cn.welsadex.course.control.events.CourseEvent;
import cn.welsadex.course.control.events.CourseItemEvent;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.SyncEvent;
import cn.welsadex.course.domain.entity.course.CourseItem;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import de.greenrobot.event.EventBus;

import java.util.List;

public class HotCategoryCourseFragment extends StateViewFragment implements XListView.OnXListViewListener {
	private View rootView;
	private XListView listView;
	private CourseListAdapter adapter;
	private String categoryId;
	private List<CourseItem> courseItems = null;
	private boolean hasMore = false;
	/**
	 * Tab position in the parent pager, or -1 when the arguments lack one; it is passed to the
	 * adapter together with the category id.
	 */
	private int sourcePos = -1;

	public static HotCategoryCourseFragment newInstance(String categoryId, int sourcePos, String findTag) {
		HotCategoryCourseFragment fragment = new HotCategoryCourseFragment();
		Bundle bundle = new Bundle();
		bundle.putString("category_id", categoryId);
		bundle.putInt("op_source_pos", sourcePos);
		// HotFragment reads this tag back with getFindTag to put a recreated fragment back into
		// its slot.
		fragment.putFindTag(bundle, findTag);
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public String getPageName() {
		return "HotCategoryCourseFragment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);

		// Arguments are required here, so instances are made through newInstance.
		categoryId = getArguments().getString("category_id");
		sourcePos = getArguments().getInt("op_source_pos", -1);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Drops only the inflated root; the list, adapter and cached items stay, so a rebuilt view
		// can reuse courseItems.
		rootView = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		if (getActivity() == null) {
			view = super.onCreateView(inflater, container, savedInstanceState);
		} else {
			super.onCreateView(inflater, container, savedInstanceState);
			Logger.debug("HotCategoryCourseFragment", " onCreate view ");
			rootView = inflater.inflate(R.layout.fragment_hot_category_course, container, false);
			listView = (XListView) rootView.findViewById(R.id.id_stickynavlayout_innerscrollview);
			initViews(rootView);
			setContentView(listView);

			// The adapter is told which category and tab position it serves.
			adapter = new CourseListAdapter(getActivity(), 17);
			adapter.setSource(categoryId, sourcePos);
			listView.setOnScrollListener(adapter);
			listView.setAdapter(adapter);
			listView.setXListViewListener(this);
			listView.setPullLoadEnable(hasMore);
			listView.setPullRefreshEnable(true);
			// Cached items from an earlier view are shown without animation and the empty state is
			// rechecked; otherwise a full reload runs.
			if (courseItems != null) {
				adapter.setItems(courseItems);
				adapter.setAnimateItemsAndRefresh(false);
				showContent();
				updateEmptyView();
			} else {
				showLoading();
				loadCourses(0.1F);
			}
			view = rootView;
		}
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	private boolean isLoggedIn() {
		return AccountManager.getInstance().isLoggedIn();
	}

	// type: 0.1F reload, 0.2F pull to refresh, 0.3F load more; pages hold 20 items
	private void loadCourses(float type) {
		int start = 0;
		// Load-more starts at the current size, so 20 held items request 20 to 40; reload and
		// refresh request 0 to 20.
		if (0.3F == type && courseItems != null) {
			start = courseItems.size();
		}
		CourseApi2.getInstance().getHotCategoryCourses(categoryId, start, start + 20, requestCallback, Float.valueOf(type));
	}

	private void showCourses(List<CourseItem> courseItems, boolean animateItems) {
		adapter.setItems(courseItems);
		adapter.setAnimateItemsAndRefresh(animateItems);
	}

	private BaseApi.ApiCallback<List<CourseItem>> requestCallback = new BaseApi.ApiCallback<List<CourseItem>>() {
		@Override
		public void onSuccess(List<CourseItem> result, Object tag) {
			if (getActivity() == null) {
				return;
			}
			// Unlike the follow list, the tag here is the bare request type.
			float reqType = (Float) tag;
			Logger.debug("HotCategoryCourseFragment", " onSuccess" + reqType + "  size:" + result.size());
			// Collect result
			if (reqType == 0.1F || reqType == 0.2F) {
				if (courseItems != null) {
					courseItems.clear();
				}
				courseItems = result;
			} else {
				courseItems.addAll(result);
			}
			showCourses(courseItems, true);

			// Setting listview state
			if (reqType == 0.3F) {
				listView.stopLoadMore();
			} else if (reqType == 0.2F) {
				listView.stopRefresh();
			}
			// A full page of 20 keeps pull-to-load on; any shorter page turns it off.
			hasMore = result.size() == 20;
			listView.setPullLoadEnable(hasMore);

			// After a reload or refresh, an empty result shows the tips together with the content
			// view instead of plain content.
			if (reqType == 0.1F || reqType == 0.2F) {
				if (courseItems.isEmpty()) {
					showTipsAndContent();
				} else {
					showContent();
				}
			}
		}

		@Override
		public void onError(Exception e, Object tag) {
			if (getActivity() == null) {
				return;
			}
			e.printStackTrace();
			float reqType = (Float) tag;

			// Setting listview state
			listView.stopRefresh();
			if (reqType == 0.3F) {
				listView.showLoadMoreFailed();
			} else if (reqType == 0.1F) {
				showFailed();
			}
		}
	};

	/**
	 * Each handler returns early once the fragment has no activity or no adapter. Follow, like and
	 * repost updates apply only to a logged-in user, while comment counts, course details and
	 * removals apply regardless of login.
	 */
	public void onEvent(SyncEvent event) {
		if (getActivity() == null || adapter == null) {
			return;
		}
		if (isLoggedIn()) {
			adapter.updateFollowState(event);
		}
	}

	public void onEvent(Events.ReactionHolder event) {
		if (getActivity() == null || adapter == null) {
			return;
		}
		if (isLoggedIn()) {
			// Item animation is switched back on 200 ms after the like update, unless the activity
			// is gone by then.
			adapter.updateLikeState(event);
			
			// Force to animate Items and refresh adapter
			listView.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (getActivity() == null) {
						return;
					}
					adapter.setAnimateItems(true);
				}
			}, 200);
		}
	}

	public void onEvent(Events.TitleHolder event) {
		if (getActivity() == null || adapter == null) {
			return;
		}
		if (isLoggedIn()) {
			adapter.updateRepostCount(event);
		}
	}

	public void onEvent(Events.ChangeRecord event) {
		if (getActivity() == null || adapter == null) {
			return;
		}
		adapter.updateCommentCount(event);
	}

	public void onEvent(CourseDetailEvent event) {
		if (getActivity() == null || adapter == null) {
			return;
		}
		if (event.getCourseDetail() != null) {
			adapter.updateCourse(event.getCourseDetail());
		}
	}

	public void onEvent(CourseEvent event) {
		if (getActivity() == null || adapter == null) {
			return;
		}
		if (event.getCourse() != null) {
			adapter.removeOwnCourse(event.getCourse().getId());
			// A removal may empty the list, so the empty state is rechecked.
			updateEmptyView();
		}
	}

	public void onEvent(CourseItemEvent event) {
		if (getActivity() == null || adapter == null) {
			return;
		}
		if (event.getCourseItem() != null) {
			adapter.removeRepost(event.getCourseItem().getId());
			updateEmptyView();
		}
	}

	public void onEvent(Events.CountedLabel event) {
		if (getActivity() == null || listView == null) {
			return;
		}
		// HotFragment posts the current tab's category id as the label. The count test comes
		// first, so the null label it sends for the recommend tab, with count 0, is never
		// compared.
		if (event.getCount() > 0 && event.getLabel().equals(categoryId)) {
			ListViewUtils.scrollToPosition(listView, 0);
		}
	}

	@Override
	public void onRefresh() {
		Logger.debug("HotCategoryCourseFragment", " onRefresh");
		loadCourses(0.2F);
	}

	@Override
	public void onLoadMore() {
		Logger.debug("HotCategoryCourseFragment", " load more");
		loadCourses(0.3F);
	}

	private void updateEmptyView() {
		// Acts only while the content view is shown: plain content when items are held, tips with
		// content when the list is null or empty.
		if (contentView.getVisibility() == View.VISIBLE) {
			if (courseItems != null && !courseItems.isEmpty()) {
				showContent();
			} else {
				showTipsAndContent();
			}
		}
	}

	@Override
	protected void onReload() {
		// Reloads only when the network check passes.
		if (NetworkUtil.checkNetworkAndShowToast(getActivity())) {
			showLoading();
			loadCourses(0.1F);
		}
	}

}
