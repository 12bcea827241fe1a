/*
 * Search screen. It first shows a list of search history and hot keywords. Submitting a keyword
 * records it in history, calls SearchApi.searchAll, and shows the result in a two-page ViewPager:
 * courses on page 0, users on page 1. The page fragments are kept in fields, filled either by the
 * pager adapter or by onFragmentAttached, and fed new results through updateArguments. Clearing
 * the text while results are visible returns to the history list. The "op_source" value passed to
 * start is sent with each search and given to the fragments.
 */
package cn.welsadex.course.control.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.SwipeBackBaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.fragment.FragmentHost;
import cn.welsadex.course.common.widget.indicator.ScrollableIndicator;
import cn.welsadex.course.control.api.BaseApi.ApiCallback;
import cn.welsadex.course.control.api.SearchApi;
import cn.welsadex.course.control.eventbus.JobManagerHolder;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ToastUtil;
import cn.welsadex.course.utils.statistics.KeyboardUtils;

import java.util.ArrayList;

public class SearchActivity extends SwipeBackBaseActivity implements FragmentHost {

	private ListView resultList;
	private SearchHistoryAdapter resultAdapter;
	private TitleSearchView titleView;
	private ScrollableIndicator indicator;
	private ViewPager viewPager;
	private SearchPagerAdapter pagerAdapter;

	/**
	 * Set by getItem or onFragmentAttached, whichever comes first. updateFragments skips a
	 * fragment whose field is still null.
	 */
	private SearchCourseFragment contentFragment = null;
	private SearchUserFragment resultFragment = null;
	
	/**
	 * Stays -1 when the starting intent has no "op_source" extra.
	 */
	private int sourceType = -1;

	public static void start(Context context, int type) {
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("op_source", type);
		context.startActivity(intent);
	}
	
	private void readSourceType() {
		Intent intent = getIntent();
		sourceType = intent.getIntExtra("op_source", -1);
	}

	/**
	 * Receives the stored history from the QUERY job started in onCreate.
	 */
	private SearchHistoryTask.QueryCallback queryCallback = new SearchHistoryTask.QueryCallback() {

		@Override
		public void onResult(ArrayList<String> result) {
			resultAdapter.setHistory(result);
			resultAdapter.notifyDataSetChanged();
		}

	};

	/**
	 * A failed hot-keyword load is only printed. The list then shows history alone.
	 */
	private ApiCallback<ArrayList<String>> apiCallback = new ApiCallback<ArrayList<String>>() {
		public void handleResult(ArrayList<String> data, Object requester) {
			resultAdapter.setHotKeywords(data);
			resultAdapter.notifyDataSetChanged();
		}

		@Override
		public void onSuccess(ArrayList<String> data, Object requester) {
			handleResult(data, requester);
		}

		@Override
		public void onError(Exception e, Object requester) {
			e.printStackTrace();
		}
	};

	/**
	 * Order matters: hide the keyboard, stop the spinner, push the data into the fragments, jump
	 * to the courses page, then swap the history list for the pager.
	 */
	private void showResults(String keyword, String type, SearchResult result) {
		KeyboardUtils.hideSoftInput(this, titleView.getmSearchEditText());
		titleView.hideLoading();
		pagerAdapter.updateFragments(keyword, type, result);
		viewPager.setCurrentItem(0);

		showResultPage();
	}

	private void bindTitleView() {
		titleView = (TitleSearchView) findViewById(R.id.title_layout);

		titleView.getmBackImage().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				KeyboardUtils.hideSoftInput(SearchActivity.this, titleView.getmSearchEditText());
				finish();
			}
		});
		titleView.getmSearchImage().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The text is trimmed, so "  java " searches "java". Blank text shows a toast
				// instead.
				String content = titleView.getmSearchEditText().getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					searchListener.onKeywordClick(content, "normal");
				} else {
					ToastUtil.showLongToast(SearchActivity.this, R.string.search_not_empty);
				}
			}
		});
		titleView.getmSearchEditText().setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				String content = titleView.getmSearchEditText().getText().toString().trim();
				if (!TextUtils.isEmpty(content)) {
					searchListener.onKeywordClick(content, "normal");
				} else {
					ToastUtil.showLongToast(SearchActivity.this, R.string.search_not_empty);
				}
				// Returns true for every editor action, even when the text is empty and only the
				// toast is shown.
				return true;
			}
		});
		titleView.getmSearchEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only a fully cleared box with results showing switches back to the history list.
				// No new search is started.
				if (s.length() <= 0) {
					if (viewPager.getVisibility() == View.VISIBLE) {
						showSuggestions();
					}
				}
			}
		});
	}

	@Override
	protected String getStatisticTag() {
		return "SearchActivity";
	}

	@Override
	protected boolean hasFragment() {
		return true;
	}

	/**
	 * Shared by history and hot-keyword taps, the search icon and the keyboard action. The keyword
	 * is added to stored history through a job and to the in-memory list before the network check,
	 * so it is recorded even when no search is sent.
	 */
	private SearchHistoryAdapter.OnKeywordClickListener searchListener = new SearchHistoryAdapter.OnKeywordClickListener() {

		@Override
		public void onKeywordClick(String keyword, String type) {
			SearchHistoryTask task = new SearchHistoryTask(SearchActivity.this, SearchHistoryTask.Operation.ADD, keyword, null, null);
			JobManagerHolder.getInstance().addJob(task);
			resultAdapter.addHistory(keyword);
			resultAdapter.notifyDataSetChanged();
			// Putting the keyword in the box fires afterTextChanged. The text is non-empty there,
			// so the view does not switch. The cursor is then moved to the end.
			titleView.getmSearchEditText().setText(keyword);
			titleView.getmSearchEditText().setSelection(keyword.length());

			// When this check returns false, no search is sent and no spinner is shown.
			if (NetworkUtil.checkNetworkAndShowToast(SearchActivity.this, R.string.search_failded_by_net)) {
				KeyboardUtils.hideSoftInput(SearchActivity.this, titleView.getmSearchEditText());

				titleView.showLoading();
				SearchApi.getInstance().searchAll(keyword, type, sourceType, 0, 20, new ApiCallback<SearchResult>() {

					public void handleResult(SearchResult data, Object requester) {
						// A null response goes down the error path, which hides the spinner and
						// shows the failure toast.
						if (data == null) {
							onError(new Exception(" response is null "), requester);
							return;
						}
						showResults(keyword, type, data);
					}

					@Override
					public void onSuccess(SearchResult data, Object requester) {
						handleResult(data, requester);
					}

					@Override
					public void onError(Exception e, Object requester) {
						e.printStackTrace();
						titleView.hideLoading();
						ToastUtil.showLongToast(SearchActivity.this, R.string.search_failed);
					}
				}, keyword);
			}
		}
	};

	@Override
	public void startActivity(Intent intent) {
		KeyboardUtils.hideSoftInput(this, titleView.getmSearchEditText());
		super.startActivity(intent);
	}

	/**
	 * Keeps the latest query, type and result, so a fragment that getItem creates later starts
	 * with them.
	 */
	private class SearchPagerAdapter extends FragmentPagerAdapter {

		private String query = null;
		private String searchType = "normal";
		private SearchResult searchResult = null;

		public SearchPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		/**
		 * Fragments that already exist get the new values directly. A null result passes null
		 * lists.
		 */
		private void updateFragments(String query, String searchType, SearchResult result) {
			this.query = query;
			this.searchType = searchType;
			this.searchResult = result;

			if (contentFragment != null) {
				contentFragment.updateArguments(this.query, this.searchType,
						this.searchResult == null ? null : (ArrayList) this.searchResult.getCourses());
			}
			if (resultFragment != null) {
				resultFragment.updateArguments(this.query, this.searchType,
						this.searchResult == null ? null : (ArrayList) this.searchResult.getUsers());
			}
		}

		/**
		 * FragmentPagerAdapter calls this only when a page's fragment is not already in the
		 * FragmentManager. The cached field is reused if present. Position 0 is courses, and any
		 * other position is users.
		 */
		@Override
		public Fragment getItem(int position) {

			switch (position) {
				case 0:
					if (contentFragment == null) {
						contentFragment = SearchCourseFragment.newInstance(query, searchType, sourceType, searchResult == null ? null
								: (ArrayList) searchResult.getCourses());
					}
					return contentFragment;
				default:
					if (resultFragment == null) {
						resultFragment = SearchUserFragment.newInstance(query, searchType, sourceType, searchResult == null ? null
								: (ArrayList) searchResult.getUsers(), 0);
					}
					return resultFragment;
			}
		}

		@Override
		public int getCount() {
			// The page count is fixed at two, matching the two cases in getItem and getPageTitle.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			if (position == 0) {
				return getString(R.string.content);
			} else {
				return getString(R.string.user);
			}
		}

	}

	/**
	 * History list visible, result pager and its indicator hidden.
	 */
	private void showSuggestions() {
		resultList.setVisibility(View.VISIBLE);
		viewPager.setVisibility(View.GONE);
		indicator.setVisibility(View.GONE);
	}

	/**
	 * Logs an analytics event each time results are shown, including on repeat searches.
	 */
	private void showResultPage() {
		resultList.setVisibility(View.GONE);
		viewPager.setVisibility(View.VISIBLE);
		indicator.setVisibility(View.VISIBLE);
		AnalyticsHelper.onEvent(this, "eventID_click_searchListFromFindPage");
	}

	/**
	 * Fragments the FragmentManager restores after recreation do not pass through getItem.
	 * Recording them here keeps updateFragments pointed at the live instances.
	 */
	@Override
	public void onFragmentAttached(Fragment fragment) {
		if (fragment instanceof SearchCourseFragment) {
			contentFragment = (SearchCourseFragment) fragment;
		} else if (fragment instanceof SearchUserFragment) {
			resultFragment = (SearchUserFragment) fragment;
		}
	}

	/**
	 * readSourceType runs first, so searches and the fragments see the right source type. The
	 * views and adapters are built before showSuggestions. History and hot keywords then load
	 * asynchronously and refresh the same adapter.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		readSourceType();
		
		bindTitleView();

		resultList = (ListView) findViewById(R.id.listview);
		resultAdapter = new SearchHistoryAdapter(this, searchListener);
		resultList.setAdapter(resultAdapter);
		indicator = (ScrollableIndicator) findViewById(R.id.indicator);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pagerAdapter = new SearchPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		indicator.setViewPager(viewPager);

		showSuggestions();

		SearchHistoryTask task = new SearchHistoryTask(SearchActivity.this, SearchHistoryTask.Operation.QUERY, null, queryCallback, null);
		JobManagerHolder.getInstance().addJob(task);
		SearchApi.getInstance().loadHotKeywords(apiCallback, "SearchActivity");

		// TitleSearchView starts the box as non-focusable. Enabling focus here lets it take focus
		// as soon as the screen opens.
		titleView.getmSearchEditText().setFocusable(true);
		titleView.getmSearchEditText().setFocusableInTouchMode(true);
		titleView.getmSearchEditText().requestFocus();
	}
}
