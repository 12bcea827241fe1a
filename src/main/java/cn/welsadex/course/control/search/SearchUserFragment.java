/*
 * Shows a paged list of users matching a search, seeded from results passed in the arguments and
 * extended through SearchApi. The arguments are copied into fields on attach, and again whenever
 * updateArguments swaps the query. onCreateView builds the list, a header that serves as the
 * empty-state hint, and the adapter. Pull-to-refresh and load-more both go through loadUsers,
 * which tags the request with a Float action; the shared callback uses that tag to either replace
 * or extend users and to stop the matching list indicator. Load-more stays enabled only while the
 * last page came back full.
 */
package cn.welsadex.course.control.search;

import de.greenrobot.event.EventBus;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.fragment.BaseFragment;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.SearchApi;
import cn.welsadex.course.control.events.SyncEvent;
import cn.welsadex.course.control.personal.attention.UserListAdapter;
import cn.welsadex.course.domain.entity.user.BaseUser;
import cn.welsadex.course.utils.ImageUtil;
import cn.welsadex.course.utils.Logger;
import cn.welsadex.course.utils.ScreenUtils2;
import cn.welsadex.course.utils.statistics.ViewMarginUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchUserFragment extends BaseFragment
		implements XListView.OnXListViewListener {
	private static final String ARG_TEXT = "search_text";
	private static final String ARG_MODE = "search_mode";
	private static final String ARG_SOURCE = "op_source";
	private static final String ARG_INIT = "init_result";
	private static final String ARG_TYPE = "type";

	/**
	 * Users asked for per request; a page holding exactly this many users is taken to mean more
	 * may follow.
	 */
	private static final int API_PAGE_SIZE = 20;

	public static SearchUserFragment newInstance(String searchText, String searchMode,int opSource,
	                                             ArrayList<BaseUser> initResults, int type) {
		SearchUserFragment fragment = new SearchUserFragment();
		Bundle args = new Bundle();
		args.putString(ARG_TEXT, searchText);
		args.putString(ARG_MODE, searchMode);
		args.putInt(ARG_SOURCE, opSource);
		args.putParcelableArrayList(ARG_INIT, initResults);
		args.putInt(ARG_TYPE, type);
		fragment.setArguments(args);
		return fragment;
	}

	private View rootView;

	private String searchText;
	private String searchMode;
	private List<BaseUser> users = new ArrayList<>();

	private XListView listView;
	private UserListAdapter adapter;

	private View emptyView;

	private int userType = 0;

	private int opSource = -1;

	// action 0.2F refreshes from the first page, 0.3F loads the next page
	private void loadUsers(Float action) {
		int pageOffset = 0;

		// Worked example: with 40 users shown, a load-more asks with offsets 40 and 60, while a
		// refresh always asks with 0 and 20.
		if (users != null && !action.equals(0.2F)) {
			pageOffset = users.size();
		}

		// The action is handed over together with the callback, whose methods receive it as an
		// Object and cast it back to Float, so only Float actions may be used here.
		SearchApi.getInstance().searchUsers(searchText, searchMode, opSource,
				pageOffset, pageOffset + API_PAGE_SIZE, callback, action);
	}

	private BaseApi.ApiCallback<List<BaseUser>> callback =
			new BaseApi.ApiCallback<List<BaseUser>>() {
				@Override
				public void onSuccess(List<BaseUser> value, Object action) {
					onResult(value, action);
				}

				@Override
				public void onError(Exception exception, Object action) {
					exception.printStackTrace();

					Float actionValue = (Float) action;

					// Any failure stops the refresh indicator; a failed load-more also shows the
					// failure footer.
					listView.stopRefresh();

					if (actionValue.equals(0.3F)) {
						listView.showLoadMoreFailed();
					}
				}

				public void onResult(List<BaseUser> value, Object action) {
					// A null list is routed to onError so the list indicators still stop.
					if (value == null) {
						onError(new Exception(" response is null "), action);
					} else {
						if (users == null) {
							users = new ArrayList<>();
						}

						Float actionValue = (Float) action;

						Logger.info("SearchUserFragment", " onSuccess" + action);

						// A refresh replaces the list, while a load-more appends to it.
						if (actionValue.equals(0.2F)) {
							users.clear();
						}

						users.addAll(value);

						if (actionValue.equals(0.3F)) {
							listView.stopLoadMore();
						} else if (actionValue.equals(0.2F)) {
							listView.stopRefresh();
						}

						Logger.info("SearchUserFragment", " setPullLoadEnable " + (value.size() == API_PAGE_SIZE));

						// Example: 20 results keep load-more on, 13 results turn it off, and so
						// does an empty page.
						listView.setPullLoadEnable(value.size() == API_PAGE_SIZE);

						updateList(users);

					}
				}
			};

	/**
	 * Hands the list to the adapter and shows the empty-state hint only when the list holds no
	 * users.
	 */
	private void updateList(List<BaseUser> users) {
		adapter.setUsers(users);
		adapter.notifyDataSetChanged();

		if (users.isEmpty()) {
			emptyView.setVisibility(View.VISIBLE);
		} else {
			emptyView.setVisibility(View.GONE);
		}
	}

	/**
	 * Builds the empty-state hint and adds it as a list header, so it scrolls inside the list and
	 * is only switched between visible and gone. Its top margin, half the screen height minus a
	 * fixed dimension, pushes it down towards the middle of the screen.
	 */
	private void readFindTag() {
		View v = LayoutInflater.from(getActivity()).inflate(R.layout.no_content_hint_view, listView, false);
		emptyView = v.findViewById(R.id.no_content_hint_view);
		ImageView emptyImage = (ImageView) v.findViewById(R.id.no_content_hint_imageview);
		TextView emptyText = (TextView) v.findViewById(R.id.no_content_hint_textview);
		emptyImage.setImageDrawable(
				ImageUtil.getDrawable(getActivity(), R.drawable.homepage_search));

		emptyText.setText(getString(
				R.string.search_result_empty));

		int topMargin = (int) (ScreenUtils2.getScreenHeight(getActivity()) / 2 -
				getResources().getDimension(R.dimen.my_course_top));

		ViewMarginUtils.setMargins(
				emptyView, 0, topMargin, 0, 0);

		listView.addHeaderView(v);
		// Stays hidden until updateList finds the list empty.
		emptyView.setVisibility(View.GONE);
	}

	/**
	 * Reloads query, mode, type and source, and resets users to the initial results; missing
	 * results give an empty list, a missing type gives 0 and a missing source gives -1.
	 */
	private void readArguments() {
		Bundle arguments = getArguments();

		searchText = arguments.getString(ARG_TEXT);
		searchMode = arguments.getString(ARG_MODE);
		userType = arguments.getInt(ARG_TYPE, 0);
		opSource = arguments.getInt(ARG_SOURCE,-1);

		if (users != null) {
			users.clear();
		} else {
			users = new ArrayList<>();
		}

		ArrayList<BaseUser> results = arguments.getParcelableArrayList(ARG_INIT);
		if (results == null) {
			results = new ArrayList<>();
		}

		users.addAll(results);
	}

	/**
	 * Does nothing without arguments. Source and type keep their earlier values. While no view
	 * exists, the new values are only stored and are read on the next onAttach.
	 */
	public void updateArguments(String text, String mode,
	                            ArrayList<BaseUser> results) {
		Bundle arguments = getArguments();

		if (arguments != null) {
			arguments.putString(ARG_TEXT, text);
			arguments.putString(ARG_MODE, mode);
			arguments.putParcelableArrayList(ARG_INIT, results);

			if (viewCreated) {
				readArguments();
				// Initial results count as a full page only when exactly 20 are passed.
				listView.setPullLoadEnable(users.size() == API_PAGE_SIZE);
				updateList(users);
				// Scrolls back to the top so the new results start at the first row.
				listView.setSelection(0);
			}

		}
	}

	@Override
	public void onRefresh() {
		loadUsers(0.2F);
	}

	@Override
	public void onLoadMore() {
		loadUsers(0.3F);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// Runs before onCreateView, so users already holds the initial results when the list is
		// built.
		readArguments();
		Logger.info("SearchUserFragment", " onAttach to activity");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so events can arrive while no view
		// exists; onEvent checks for a null adapter.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Lets updateArguments know listView and the adapter can be touched.
		viewCreated = true;
		rootView = inflater.inflate(R.layout.fragment_user_result,
				container, false);

		listView = (XListView) rootView.findViewById(R.id.listview);

		readFindTag();

		// A userType of 1 selects adapter mode 4; any other value selects 9.
		if (userType == 1) {
			adapter = new UserListAdapter(getActivity(), 4);
		} else {
			adapter = new UserListAdapter(getActivity(), 9);
		}


		listView.setAdapter(adapter);
		listView.setPullLoadEnable(users.size() == API_PAGE_SIZE);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);

		updateList(users);
		Logger.info("SearchUserFragment", " onCreate view");
		return rootView;
	}

	@Override
	public String getPageName() {
		return "SearchUserFragment";
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onDestroyView() {
		// Cleared so updateArguments stops touching the list once the view is gone.
		viewCreated = false;
		super.onDestroyView();
		rootView = null;
	}

	/**
	 * Called by EventBus for each SyncEvent; the adapter is null until the first onCreateView.
	 */
	public void onEvent(SyncEvent event) {
		if (event == null || adapter == null) {
			return;
		}
		adapter.onAttentionChanged(event);
	}
}
