/*
 * Shared screen for a user's favorited or purchased courses, shown as a two-column pull-to-refresh
 * grid that loads 20 courses per page. Subclasses pick the list through getListType, which steers
 * loadCourses and deleteCourses to different API calls. Every load goes to one shared
 * courseListCallback, and the mode passed as the request tag tells it whether to replace or append
 * and which pull indicator to stop. The courses list, the adapter and the hits offset are shared
 * state written by these callbacks. An edit mode, toggled from the title bar's right text, lets
 * the user select courses and delete them after a confirm dialog.
 */
package cn.welsadex.course.control.me.collectionandpurchase;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.activity.LoadBaseActivity;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.widget.adapter.SelectableAdapter;
import cn.welsadex.course.common.widget.dialog.ConfirmDialog2;
import cn.welsadex.course.common.widget.listview.grid.GridListView;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;
import cn.welsadex.course.common.widget.progressBar.LoadingDialog2;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.account.AccountManager;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.CourseApi2;
import cn.welsadex.course.control.api.UserApi;
import cn.welsadex.course.control.course.CourseGridAdapter;
import cn.welsadex.course.control.events.CourseSelectEvent;
import cn.welsadex.course.domain.entity.course.Course;
import cn.welsadex.course.utils.NetworkUtil;
import cn.welsadex.course.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 我的课程列表界面, 此界面是我的收藏和我的购买功能的共用界面
 */
public abstract class MyCourseListActivity extends LoadBaseActivity implements
		XListView.OnXListViewListener {

	/**
	 * List type codes returned by getListType; each subclass returns one of them.
	 */
	protected static final int MY_COLLECTION = 1;
	protected static final int MY_PURCHASE = 2;
	/**
	 * Request modes passed as the tag of each load call and read back in the callbacks: first
	 * load, append the next page, and pull-to-refresh.
	 */
	private static final Integer MODE_INIT = 1;
	private static final Integer MODE_LOAD_MORE = MODE_INIT + 1;
	private static final Integer MODE_REFRESH = MODE_INIT + 2;
	protected LoadingDialog2 progressDialog;

	private TextView rightText;
	private TextView deleteButton;
	private View editLayout;
	private GridListView listView;
	private CourseGridAdapter adapter;
	private List<Course> courses;
	private ConfirmDialog2 deleteDialog;
	/**
	 * Offset of the next page to request; reset to 0 for first and refresh loads, and set to the
	 * adapter's item count for load-more.
	 */
	private int hits = 0;
	/**
	 * Passed to CourseGridAdapter when it is first built; subclasses set it in their onCreate.
	 */
	protected int sourceType = -1;

	/**
	 * Requests the window from hits to hits + 20 for the current list type, tagged with mode.
	 * Example: a load-more with 40 courses shown requests 40 to 60.
	 */
	private void loadCourses(Integer mode) {
		// 加载更多时从已有数量开始请求, 其余情况从头开始
		if (adapter != null && mode != MODE_REFRESH && mode != MODE_INIT) {
			hits = adapter.getCount();
		} else {
			hits = 0;
		}
		if (getListType() == MY_COLLECTION) {
			CourseApi2.getInstance().getFavorites(
					AccountManager.getInstance().getToken(),
					AccountManager.getInstance().getUserId(), hits,
					hits + 20, courseListCallback, mode);
		} else if (getListType() == MY_PURCHASE) {
			CourseApi2.getInstance().getPurchasedCourses(
					AccountManager.getInstance().getToken(),
					AccountManager.getInstance().getUserId(), hits,
					hits + 20, courseListCallback, mode);
		}
	}

	/**
	 * Result handler for all three load modes. The adapter is built here on the first successful
	 * page, so the select listeners and the list's adapter exist only after data arrives.
	 */
	private BaseApi.ApiCallback<List<Course>> courseListCallback = new BaseApi.ApiCallback<List<Course>>() {

		@Override
		public void onSuccess(List<Course> data, Object arg) {
			Integer mode = null;
			// The tag may come back as a JSON object carrying the mode and hits, or as the plain
			// Integer mode.
			if (arg instanceof JSONObject) {
				mode = ((JSONObject) arg).optInt("tag", MODE_INIT);
				hits = ((JSONObject) arg).optInt("hits", 0);
			}else{
				mode = (Integer) arg;
			}
			// A null list only stops the matching pull indicator and keeps the data already shown.
			if (data == null) {
				if (mode == MODE_LOAD_MORE) {
					listView.stopLoadMore();
				} else if (mode == MODE_REFRESH) {
					listView.stopRefresh();
				}
			} else {
				if (courses == null) {
					courses = new ArrayList<Course>();
				}
				if (adapter == null) {
					adapter = new CourseGridAdapter(MyCourseListActivity.this, sourceType);
					adapter.setOnItemSelectListener(itemSelectListener);
					adapter.setSelectAllListener(selectAllListener);
					adapter.setSelectable(true);
					listView.setAdapter(adapter);
				}
				// First and refresh loads replace the list; load-more appends to it.
				if(mode==null || mode == MODE_INIT || mode == MODE_REFRESH){
					courses.clear();
				}
				courses.addAll(data);
				hits += data.size();
				if (mode == MODE_LOAD_MORE) {
					listView.stopLoadMore();
				} else if (mode == MODE_REFRESH) {
					listView.stopRefresh();
				}
				// A full page of 20 means more may exist; a shorter page, such as 13 courses,
				// turns off pull-to-load-more.
				listView.setPullLoadEnable(data.size() == 20);
				adapter.setCourses(courses);
				adapter.notifyDataSetChanged();
				refreshContent();
			}
		}

		@Override
		public void onError(Exception ex, Object arg) {
			ex.printStackTrace();
			// The tag is read here as the Integer mode. A load-more failure shows the list's
			// failed footer, a first-load failure shows the full failed view, and a refresh
			// failure only stops the indicator.
			Integer mode = (Integer) arg;
			if (arg.equals(MODE_REFRESH)) {
				listView.stopRefresh();
			} else if (arg.equals(MODE_LOAD_MORE)) {
				listView.stopLoadMore();
			}
			if (mode.equals(MODE_LOAD_MORE)) {
				listView.showLoadMoreFailed();
			} else if (mode == MODE_INIT) {
				showFailedView();
			}
		}
	};

	/**
	 * Does nothing without network, without a current user or with no selection; the empty check
	 * also keeps the substring below from running on an empty string.
	 */
	private void deleteCourses(final List<String> selectedCourses) {
		if (!NetworkUtil.checkNetworkAndShowToast(this)
				|| AccountManager.getInstance().getCurrentUser() == null
				|| selectedCourses.size() <= 0) {
			return;
		}
		showProgress();
		// Joins ids with commas and drops the trailing one: ["a", "b"] gives "a,b," and then
		// "a,b".
		String ids = "";
		for (String id : selectedCourses) {
			ids += id + ",";
		}
		ids = ids.substring(0, ids.length() - 1);
		if (getListType() == MY_COLLECTION) {
			// Collection deletes go through UserApi.getCoursesByIds. The response counts as
			// success only when its stat field is 1, and a parse error is passed on to
			// deleteCallback.onError.
			UserApi.getInstance().getCoursesByIds(ids, new BaseApi.ApiCallback<String>() {
				@Override
				public void onSuccess(String response, Object arg) {
					try {
						JSONObject json = new JSONObject(response);
						int stat = json.optInt("stat", 0);
						deleteCallback.onSuccess(stat == 1, arg);
					} catch (Exception ex) {
						deleteCallback.onError(ex, arg);
					}
				}
				
				@Override
				public void onError(Exception ex, Object arg) {
					deleteCallback.onError(ex, arg);
				}

			 }, null);
			
		} else if (getListType() == MY_PURCHASE) {
			CourseApi2.getInstance().deletePurchase(
					AccountManager.getInstance().getToken(),
					AccountManager.getInstance().getUserId(), ids,
					deleteCallback, null);
		}
	}

	/**
	 * Result handler for both delete paths; ends with a success or failure toast.
	 */
	private BaseApi.ApiCallback<Boolean> deleteCallback = new BaseApi.ApiCallback<Boolean>() {

		@Override
		public void onSuccess(Boolean data, Object arg) {
			if (data) {
				// Local rows are removed only when the callback arg is a comma-separated id
				// string. The break after each removal stops the inner for-each as soon as the
				// list has changed.
				if (arg instanceof String) {
					for (String id : ((String) arg).split(",")) {
						for (Course course : courses) {
							if (course.getId().equals(id)) {
								courses.remove(course);
								break;
							}
						}
					}
					adapter.notifyDataSetChanged();
				}
				dismissProgress();
			}
			int resid = data ? R.string.delete_course_success : R.string.delete_course_faiure;
			ToastUtil.showToast(getApplicationContext(), resid);
		}

		@Override
		public void onError(Exception ex, Object arg) {
			ex.printStackTrace();
			int resid = R.string.delete_course_faiure;
			ToastUtil.showToast(getApplicationContext(), resid);
		}
		
	};

	/**
	 * Back closes the screen; the right text toggles edit mode and is ignored while no courses are
	 * loaded.
	 */
	private void initTitleBar() {
		LImageRTextTitle titleBar = (LImageRTextTitle) findViewById(R.id.title_bar);
		titleBar.getBackView().setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		rightText = titleBar.getRightText();
		rightText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter == null || courses == null || courses.isEmpty()) {
					return;
				}
				if (adapter.isInSelectionMode()) {
					exitEditMode();
				} else {
					enterEditMode();
					if (getListType() == MY_COLLECTION) {
						AnalyticsHelper.onEvent(MyCourseListActivity.this,
								"eventID_click_organizeButtonFromCollectListPage");
					}
				}
			}
		});
	}

	/**
	 * Sets up a two-column grid with an empty-state tip. Pull-to-refresh starts on and load-more
	 * starts off until a full page arrives.
	 */
	private void initViews() {
		initTitleBar();
		bindViews();
		setDataView(findViewById(R.id.data_view));
		editLayout = findViewById(R.id.edit_layout);
		listView = (GridListView) findViewById(R.id.listview);
		listView.setRequestColumns(2);
		listView.setRowItemMarginRight(getResources().getDimensionPixelSize(R.dimen.grid_course_adapter_margin));
		listView.setRowItemMarginLeft(getResources().getDimensionPixelSize(R.dimen.grid_course_adapter_margin));
		listView.setHorizontalSpacing(getResources().getDimensionPixelSize(R.dimen.grid_course_adapter_margin_left));
		
		View emptyView = findViewById(R.id.common_image_text_tips_layout);
		TextView tipText = (TextView) emptyView
				.findViewById(R.id.common_image_text_tips_text);
		tipText.setText(R.string.no_courses);
		listView.setEmptyView(emptyView);
		listView.setPullLoadEnable(false);
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		showLoadingView();
		
		// Select-all and delete act only while the adapter is in selection mode.
		findViewById(R.id.select_all).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter != null && adapter.isInSelectionMode()) {
					adapter.selectAll();
					adapter.notifyDataSetChanged();
				}
			}
		});
		deleteButton = (TextView) findViewById(R.id.delete);
		deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (adapter != null && adapter.isInSelectionMode()) {
					showDeleteDialog();
					AnalyticsHelper.onEvent(MyCourseListActivity.this, "eventID_click_deleteButtonFromCollectListPage");
				}
			}
		});
	}

	/**
	 * courses stays null until the first successful load, so null here means nothing has loaded
	 * yet.
	 */
	private void refreshContent() {
		if (courses == null) {
			showFailedView();
		} else {
			showDataView();
		}
	}

	/**
	 * 进入编辑模式
	 */
	private void enterEditMode() {
		// Also called from the item and select-all listeners to refresh the delete button: with 3
		// selected it shows the delete label plus " (3)" and is enabled, and with none it is
		// disabled. Pull-to-refresh stays off while editing.
		editLayout.setVisibility(View.VISIBLE);
		rightText.setText(R.string.cancel);
		if (listView != null) {
			listView.setPullRefreshEnable(false);
		}
		if (adapter != null && !adapter.isInSelectionMode()) {
			adapter.enterSelectionMode();
			adapter.notifyDataSetChanged();
		}
		if (adapter.getSelectedCount() <= 0) {
			deleteButton.setText(R.string.my_collection_delete);
			deleteButton.setEnabled(false);
		} else {
			String desc = getString(R.string.my_collection_delete) + " ("
					+ adapter.getSelectedCount() + ")";
			deleteButton.setText(desc);
			deleteButton.setEnabled(true);
		}
	}

	/**
	 * 退出编辑模式
	 */
	private void exitEditMode() {
		// Skipped until the list and courses exist. Otherwise it leaves selection mode, re-enables
		// refresh, hides the edit bar, restores the edit label and closes the deleting dialog.
		if (listView == null || courses == null) {
			return;
		}
		if (adapter.isInSelectionMode()) {
			adapter.exitSelectionMode();
			adapter.notifyDataSetChanged();
		}
		listView.setPullRefreshEnable(true);
		editLayout.setVisibility(View.GONE);
		rightText.setText(R.string.my_collection_edit);
		dismissProgress();
	}

	private void showDeleteDialog() {
		if (adapter == null || !adapter.isInSelectionMode() || adapter.getSelectedCount() <= 0) {
			return;
		}
		// The dialog is built once and reused. Confirming deletes the current selection and leaves
		// edit mode at once, before the delete result arrives.
		if (deleteDialog == null) {
			ConfirmDialog2.ConfirmDialogBuilder builder = new ConfirmDialog2.ConfirmDialogBuilder(this);
			builder.setTitle(R.string.dialog_delete_title);
			builder.setMessage(R.string.confirm_to_delete_checed_item);
			builder.setNegativeButton(R.string.dialog_cancel);
			builder.setPositiveButton(R.string.dialog_confirm);
			builder.setListener(new ConfirmDialog2.ConfirmDialogListener() {

				@Override
				public void onPositive(DialogInterface dialog) {
					List<String> selectedCourses = adapter.getSelectedIds();
					deleteCourses(selectedCourses);
					exitEditMode();
				}
			});
			deleteDialog = builder.build();
		}
		deleteDialog.show();
	}

	// when select one item
	private SelectableAdapter.OnItemSelectListener itemSelectListener = new SelectableAdapter.OnItemSelectListener() {
		@Override
		public void onItemSelect(int position) {
			// Reuses enterEditMode to update the delete button count after each tap.
			if (adapter != null && adapter.getCount() > 0
					&& adapter.isInSelectionMode()) {
				enterEditMode();
			}
		}
	};

	// when select all checkbox
	private SelectableAdapter.OnSelectAllListener selectAllListener = new SelectableAdapter.OnSelectAllListener() {
		@Override
		public void onSelectAll() {
			enterEditMode();
		}
	};

	/**
	 * 获取请求代表的列表来源类型
	 */
	protected abstract int getListType();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_base_purchase);
		// finish() only schedules closing, so the views are still built and the first load still
		// starts.
		if (!AccountManager.getInstance().isLoggedIn()) {
			finish();
		}
		initViews(); // 初始化View
		showLoadingView(); // 显示加载动画
		loadCourses(MODE_INIT);
	}

	/**
	 * For the purchase list, a newly selected course goes to the top unless it is already present,
	 * then edit mode is left.
	 */
	public void onEvent(CourseSelectEvent event) {
		if (listView != null && adapter != null
				&& getListType() == MY_PURCHASE) {
			// 把课程加到列表顶部
			if (!courses.contains(event.getCourse())) {
				courses.add(0, event.getCourse());
				adapter.notifyDataSetChanged();
				refreshContent();
				exitEditMode();
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			// 可以根据多个返回代码一起使用：
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back first leaves edit mode, clearing the selection, and the key is consumed;
				// otherwise the default handling runs.
				if (adapter != null && adapter.isInSelectionMode()) {
					adapter.clearSelection();
					exitEditMode();
					return true;
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected boolean hasFragment() {
		return false;
	}
	
	@Override
	protected void onTokenOutDateDialogCancel() {
		finish();
	}
	
	/**
	 * Both answers to the expired-token dialog close the screen.
	 */
	@Override
	protected boolean onTokenOutDateDialogConfirm() {
		finish();
		return false;
	}
	
	/**
	 * Retry from the failed view reruns the first load.
	 */
	@Override
	protected void onRetry() {
		super.onRetry();
		showLoadingView(); 
		loadCourses(MODE_INIT);
	}

	@Override
	public void onRefresh() {
		loadCourses(MODE_REFRESH);
	}

	@Override
	public void onLoadMore() {
		loadCourses(MODE_LOAD_MORE);
	}
	
	
	/**
	 * 显示loading的动画
	 */
	private void showProgress() {
		// Built once and reused for every delete.
		if (progressDialog == null) {
			progressDialog = new LoadingDialog2(this, null, R.string.deleting, true,
					false, null);
		}
		progressDialog.show();
	}
	
	private void dismissProgress() {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}
}
