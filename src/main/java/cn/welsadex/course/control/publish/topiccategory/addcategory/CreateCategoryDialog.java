/*
 * Lets the user type a new category name and pick either that text or a server suggestion, then
 * passes the pick to OnCategoryChosenListener and closes. Each edit rebuilds the results with the
 * typed text as row 0 and starts a fresh search, while pulling to load more requests the next
 * page. Each request carries a FloatIntPair of a ratio and the request id: 0.1f marks a fresh
 * search that replaces the suggestions, and 0.3f marks a load more that appends. The single
 * CategoryAdapter wraps the results list itself, so changes to results show after
 * notifyDataSetChanged.
 */
package cn.welsadex.course.control.publish.topiccategory.addcategory;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;

import cn.welsadex.course.R;
import cn.welsadex.course.common.network.FloatIntPair;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.CourseApi;
import cn.welsadex.course.domain.entity.category.Category;

import java.util.ArrayList;
import java.util.List;

public class CreateCategoryDialog extends Dialog implements View.OnClickListener {

	public interface OnCategoryChosenListener {
		public void onCategoryChosen(Category category);
	}

	private EditText searchEditText;
	private View clearButton;
	private XListView resultListView;

	private Context context;
	private CategoryAdapter adapter;

	private List<Category> results = new ArrayList<Category>();

	/**
	 * The request id, used to check if the response is up-to-date, to prevent
	 * old response from being handled.
	 */
	private int requestId = 0;

	/**
	 * Pull to refresh is turned off in onCreate, so only load more does anything here.
	 */
	private XListView.OnXListViewListener loadMoreListener = new XListView.OnXListViewListener() {

		@Override
		public void onRefresh() {
		}

		@Override
		public void onLoadMore() {
			searchCategories(searchEditText.getText().toString().trim(), 0.3f);
		}
	};

	private OnCategoryChosenListener listener;

	public void setListener(OnCategoryChosenListener listener) {
		this.listener = listener;
	}

	public CreateCategoryDialog(Context context) {
		super(context, R.style.NormalFullScreenDialogStyle);
		this.context = context;
	}

	/**
	 * The input method service is reached only through an Activity context; with any other context
	 * the keyboard is left as it is.
	 */
	private void hideKeyboard() {
		if (context instanceof Activity) {
			InputMethodManager imm = (InputMethodManager) ((Activity) context)
			        .getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
		}
	}

	/**
	 * Shows the typed text as row 0 at once, before any reply arrives; an empty or blank entry
	 * leaves the list empty. The adapter is created on first use over this same list.
	 */
	private void updateResults(String title) {
		results.clear();
		if (title.length() != 0) {
			Category category = new Category();
			category.setTitle(title);
			results.add(0, category);
		}
		if (null == adapter) {
			adapter = new CategoryAdapter(context, results, false);
			resultListView.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
	}

	/**
	 * 搜索category建议
	 */
	private void searchCategories(String keyword, float ratio) {
		// A new search starts at offset 0. Load more continues after the listed suggestions, not
		// counting the typed-text row: with that row and 10 suggestions it requests 10 to 20.
		int offset = 0;
		if (null == results || ratio == 0.1f) {
			offset = 0;
		} else {
			offset = results.isEmpty() ? 0 : results.size() - 1;
		}
		// Each search gets a higher id, so handleResults can drop replies to older searches. For
		// example, typing "a" sends id 1 and "ab" sends id 2, so a late reply for id 1 is ignored
		// because 1 < 2.
		requestId++;
		CourseApi.getInstance().searchCourses(keyword, offset, offset + 10, new BaseApi.ApiCallback() {

			@SuppressWarnings("unchecked")
			@Override
			public void onSuccess(Object object, Object param) {
				handleResults((List<Category>) object, param);
			}

			void handleResults(List<Category> results, Object param) {
				FloatIntPair pair = (FloatIntPair) param;
				if (pair.getCount() < requestId) {
					return;
				}
				// With nothing typed there is no row 0 to keep, so the reply is dropped and load
				// more is turned off.
				if (CreateCategoryDialog.this.results.isEmpty()) {
					resultListView.setPullLoadEnable(false);
					return;
				}
				// A full page of 10 means more may exist; any shorter page turns load more off.
				resultListView.setPullLoadEnable(results.size() == 10);

				Category title = CreateCategoryDialog.this.results.get(0);
				// A fresh search keeps only the typed row before appending, while a load more
				// appends after the suggestions already listed.
				if (pair.getRatio() == 0.1f) {
					CreateCategoryDialog.this.results.clear();
					CreateCategoryDialog.this.results.add(title);
				}
				// Suggestions equal to the typed text are dropped so that it is not listed twice.
				removeDuplicate(results, title);
				CreateCategoryDialog.this.results.addAll(results);
				if (pair.getRatio() == 0.3f) {
					resultListView.stopLoadMore();
				}
				if (null == adapter) {
					adapter = new CategoryAdapter(context, CreateCategoryDialog.this.results,
					        false);
					resultListView.setAdapter(adapter);
				}
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onError(Exception e, Object param) {
				e.printStackTrace();
				// As on success, the load more state is stopped only for a 0.3f request.
				if (((FloatIntPair) param).getRatio() == 0.3f) {
					resultListView.stopLoadMore();
				}
			}
		}, new FloatIntPair(ratio, requestId));
	}

	/**
	 * Remove duplicate titles in the results.
	 * @param oldResults The new results.
	 * @param previous The title for which results should be removed.
	 */
	private void removeDuplicate(List<Category> oldResults, Category previous) {
		// Walks backwards so that removing an item does not skip the one after it.
		for (int i = oldResults.size() - 1; i >= 0; i--) {
			if (oldResults.get(i).getTitle().equals(previous.getTitle())) {
				oldResults.remove(i);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cancel_btn:
			hideKeyboard();
			this.dismiss();
			break;
		case R.id.search_clear_image:
			// Clearing the text fires afterTextChanged, which hides this button, empties the
			// results and starts a search for the empty keyword.
			searchEditText.setText("");
			break;
		default:
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_ADJUST_RESIZE
		        | LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.dialog_create_category);
		getWindow().setWindowAnimations(R.style.anim_push_left_in_right_out_style);
		searchEditText = (EditText) findViewById(R.id.edittext);
		clearButton = findViewById(R.id.search_clear_image);
		resultListView = (XListView) findViewById(R.id.relative_listview);
		// Load more starts off and is turned on only when a reply returns a full page.
		resultListView.setXListViewListener(loadMoreListener);
		resultListView.setPullLoadEnable(false);
		resultListView.setPullRefreshEnable(false);
		clearButton.setOnClickListener(this);
		findViewById(R.id.cancel_btn).setOnClickListener(this);
		searchEditText.addTextChangedListener(new TextWatcher() {

			/**
			 * 1. 当编辑框中有字符时，显示清除按钮，否则隐藏 2. 进行搜索
			 */
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					clearButton.setVisibility(View.VISIBLE);
				} else {
					clearButton.setVisibility(View.GONE);
				}

				// Every edit, including a clear, resets the list and sends a new search at once,
				// with no delay between keystrokes.
				String keyword = s.toString().trim();
				updateResults(keyword);
				searchCategories(keyword, 0.1f);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		resultListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			/**
			 * 点击联想词，关闭搜索界面
			 */
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (null != adapter) {
					if (null != listener) {
						// Positions include the XListView's header rows, so those are subtracted
						// to index results; after that, index 0 is the typed text.
						listener.onCategoryChosen(results.get(position
						        - resultListView.getHeaderViewsCount()));
					}
				}
				// The dialog closes on any row tap, even when no listener is set.
				hideKeyboard();
				dismiss();
			}
		});
	}
}
