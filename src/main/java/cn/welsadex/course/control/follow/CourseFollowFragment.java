/*
 * Shows a paged list of course updates from followed users, with pull-to-refresh, load-more and an
 * empty-list or login prompt. onCreateView builds the list and either reuses the cached
 * courseItems or starts a reload. loadCourses sends a request tagged with its float request type,
 * and requestCallback merges the returned page into courseItems, passes it to the adapter and sets
 * the list and state views. EventBus handlers, registered in onCreate and removed in onDestroy,
 * reset the list when the user changes and patch adapter rows when courses, likes, follows,
 * reposts or comments change elsewhere. Once the content view is visible, updateEmptyView picks
 * the empty prompt from followCount.
 */
package cn.welsadex.course.control.follow;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.StateViewFragment;
import cn.welsadex.course.common.widget.listview.ListViewUtils;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.account.LoginActivity;
import cn.welsadex.course.control.addfriends.AddFriendsActivity;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.CourseApi2;
import cn.welsadex.course.control.course.CourseListAdapter;
import cn.welsadex.course.control.events.CourseEvent;
import cn.welsadex.course.control.events.CourseItemEvent;
import cn.welsadex.course.control.events.Events;
import cn.welsadex.course.control.events.SyncEvent;
import cn.welsadex.course.control.events.UserChangeEvent;
import cn.welsadex.course.control.events.UserEvent;
import cn.welsadex.course.domain.entity.course.CourseItem;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.NetworkUtil;
import de.greenrobot.event.EventBus;

import java.util.List;

public class CourseFollowFragment extends StateViewFragment implements View.OnClickListener, XListView.OnXListViewListener {
	private XListView listView;
	private CourseListAdapter adapter;
	private View emptyView;
	private ImageView emptyImage;
	private TextView emptyText;
	/**
	 * Null means no page is held yet, so onCreateView loads instead of reusing; the user events
	 * set it back to null.
	 */
	private List<CourseItem> courseItems = null;
	/**
	 * True only when the last page came back full (20 items); it turns on pull-to-load for the
	 * list.
	 */
	private boolean hasMore = false;
	/**
	 * Follow count taken from the last successful response; updateEmptyView uses it to choose
	 * between the no-content and no-follow prompts.
	 */
	private int followCount = 0;

	@Override
	public String getPageName() {
		return "CourseFollowFragment";
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view;
		if (getActivity() == null) {
			view = super.onCreateView(inflater, container, savedInstanceState);
		} else {
			super.onCreateView(inflater, container, savedInstanceState);
			Logger.debug("CourseFollowFragment", " onCreate view ");
			view = inflater.inflate(R.layout.fragment_course_homepage_follow, container, false);
			emptyView = view.findViewById(R.id.common_image_text_tips_layout);
			emptyImage = (ImageView) view.findViewById(R.id.common_image_text_tips_image);
			emptyText = (TextView) view.findViewById(R.id.common_image_text_tips_text);
			listView = (XListView) view.findViewById(R.id.listview);
			initViews(view);
			// Registers the list as the content view that the base class shows and hides, and
			// whose visibility showLoginTip and updateEmptyView depend on.
			setContentView(listView);
			emptyView.setOnClickListener(this);

			adapter = new CourseListAdapter(getActivity(), 1);
			// The adapter also receives the list's scroll events.
			listView.setOnScrollListener(adapter);
			listView.setAdapter(adapter);
			listView.setXListViewListener(this);
			listView.setPullLoadEnable(hasMore);
			listView.setPullRefreshEnable(true);
			// Cached items from an earlier view are shown without item animation; otherwise a full
			// reload runs behind the loading view.
			if (isLoggedIn()) {
				if (courseItems != null) {
					showCourses(courseItems, false);
					showContent();
				} else {
					showLoading();
					loadCourses(0.1F);
				}
			} else {
				showLoginTip();
			}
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

	@Override
	public void onClick(View v) {
		// The prompt leads to adding friends when logged in and to login otherwise;
		// updateEmptyView disables it when the user already follows someone, so no click arrives
		// then.
		if (v == emptyView) {
			if (isLoggedIn()) {
				AddFriendsActivity.start(getActivity());
			} else {
				LoginActivity.start((Context) getActivity());
			}
		}
	}

	private void showLoginTip() {
		// Hides every base state view and turns the empty view into a login prompt that stays
		// clickable.
		contentView.setVisibility(View.GONE);
		loadingView.setVisibility(View.GONE);
		failedView.setVisibility(View.GONE);
		emptyView.setVisibility(View.VISIBLE);
		emptyImage.setImageResource(R.drawable.loadfailed_icon);
		emptyText.setText(R.string.not_login_tip);
		emptyView.setEnabled(true);
	}

	// type: 0.1F reload, 0.2F pull to refresh, 0.3F load more; pages hold 20 items
	private void loadCourses(float type) {
		// Only load-more continues from the current size: with 40 items held it asks for 40 to 60,
		// while reload and refresh always ask for 0 to 20.
		int start = 0;
		if (0.3F == type && courseItems != null) {
			start = courseItems.size();
		}
		CourseApi2.getInstance().getFollowUpdates(start, start + 20, requestCallback, Float.valueOf(type));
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
			// The tag is read as an array whose first entry is the request type and whose second
			// is the follow count.
			Object[] obs = (Object[]) tag;
			float reqType = (Float) obs[0];
			followCount = (Integer) obs[1];
			Logger.debug("CourseFollowFragment", " onSuccess" + reqType + "  size:" + result.size());
			// A short page, such as 13 items, sets hasMore to false and disables pull-to-load
			// further down.
			hasMore = result.size() == 20;
			// Collect result
			if (reqType == 0.1F || reqType == 0.2F) {
				if (courseItems != null) {
					courseItems.clear();
				}
				courseItems = result;
			} else if (courseItems != null) {
				courseItems.addAll(result);
			}
			showCourses(courseItems, true);

			// Setting listview state
			if (reqType == 0.3F) {
				listView.stopLoadMore();
			} else if (reqType == 0.2F) {
				listView.stopRefresh();
			}
			listView.setPullLoadEnable(hasMore);

			// Only reload and refresh switch to the content view, which through the override also
			// refreshes the empty prompt.
			if (reqType == 0.1F || reqType == 0.2F) {
				showContent();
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

	@Override
	protected void showContent() {
		// Runs the empty-view check after the base class has made the content visible, since
		// updateEmptyView does nothing otherwise.
		super.showContent();
		updateEmptyView();
	}

	@Override
	protected void showFailed() {
		super.showFailed();
		emptyView.setVisibility(View.GONE);
	}

	@Override
	protected void showLoading() {
		super.showLoading();
		emptyView.setVisibility(View.GONE);
	}

	@Override
	protected void onReload() {
		// Reloads only when the network check passes.
		if (NetworkUtil.checkNetworkAndShowToast(getActivity())) {
			showLoading();
			loadCourses(0.1F);
		}
	}

	/**
	 * A new user invalidates the list: cached items are dropped and, when views exist, the adapter
	 * is cleared and a full reload starts.
	 */
	public void onEventMainThread(UserEvent event) {
		if (event != null) {
			courseItems = null;
			if (adapter != null) {
				showLoading();
				showCourses(courseItems, false);
				loadCourses(0.1F);
			}
		}
	}

	/**
	 * Shows the login prompt and empties the adapter; no request is sent.
	 */
	public void onEventMainThread(UserChangeEvent event) {
		if (event != null) {
			showLoginTip();
			courseItems = null;
			showCourses(courseItems, false);
		}
	}

	/**
	 * Plain onEvent handlers run on the posting thread in this EventBus, unlike the
	 * onEventMainThread ones. Removing a deleted own course may leave no rows, so the empty prompt
	 * is checked again.
	 */
	public void onEvent(CourseEvent event) {
		if (event != null && event.getCourse() != null && isLoggedIn() && adapter != null) {
			adapter.removeOwnCourse(event.getCourse().getId());
			updateEmptyView();
		}
	}

	public void onEvent(CourseItemEvent event) {
		if (event != null && event.getCourseItem() != null && isLoggedIn() && adapter != null) {
			adapter.removeRepost(event.getCourseItem().getId());
			updateEmptyView();
		}
	}

	/**
	 * After the like state is updated, item animation is switched back on 200 ms later, unless the
	 * fragment has lost its activity by then.
	 */
	public void onEvent(Events.ReactionHolder event) {
		if (event != null && isLoggedIn() && adapter != null) {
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

	public void onEvent(SyncEvent event) {
		if (event != null && isLoggedIn() && adapter != null) {
			adapter.updateFollowState(event);
		}
	}

	public void onEvent(Events.TitleHolder event) {
		if (event != null && isLoggedIn() && adapter != null) {
			adapter.updateRepostCount(event);
		}
	}

	public void onEvent(Events.ChangeRecord event) {
		if (event != null && adapter != null) {
			adapter.updateCommentCount(event);
		}
	}

	/**
	 * A count of 1 scrolls the list back to the top.
	 */
	public void onEvent(Events.CountHolder event) {
		if (event != null && event.getCount() == 1) {
			ListViewUtils.scrollToPosition(listView, 0);
		}
	}

	@Override
	public void onRefresh() {
		Logger.debug("CourseFollowFragment", " onRefresh");
		loadCourses(0.2F);
	}

	@Override
	public void onLoadMore() {
		Logger.debug("CourseFollowFragment", " load more");
		loadCourses(0.3F);
	}

	private void updateEmptyView() {
		// Does nothing unless the content view is shown, so the login tip and the loading or
		// failed views are not overwritten.
		if (contentView.getVisibility() == View.VISIBLE) {
			if (courseItems == null || courseItems.isEmpty()) {
				emptyView.setVisibility(View.VISIBLE);
				emptyImage.setImageResource(R.drawable.icon_smile);
				// 该分支 已经关注其他人发布的课程全部看过了
				if (followCount > 0) {
					emptyText.setText(R.string.no_content);
					emptyView.setEnabled(false);
				} else {
					emptyText.setText(R.string.no_follow);
					emptyView.setEnabled(true);
				}
			} else {
				emptyView.setVisibility(View.GONE);
			}
		}
	}
}
