/*
 * Shows a full-screen picker where the user chooses up to three categories for a topic, and hands
 * the chosen list to a listener when the title's next text is tapped. Each choice is kept in three
 * places that move together: the selectedCategories list, the check state inside CategoryAdapter,
 * and one chip per category in the flow layout. The list is first drawn from cached or bundled
 * JSON and then replaced from the network. CreateCategoryDialog reports categories that the user
 * typed or searched for back through onCategoryChosen.
 */
package cn.welsadex.course.control.publish.topiccategory.addcategory;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.analytics.AnalyticsHelper;
import cn.welsadex.course.common.widget.FlowLayout;
import cn.welsadex.course.common.widget.toolbar.titlebar.LImageRTextTitle;
import cn.welsadex.course.control.api.BaseApi;
import cn.welsadex.course.control.api.CourseApi;
import cn.welsadex.course.domain.dao.category.CategoryJsonParser;
import cn.welsadex.course.domain.entity.category.Category;
import cn.welsadex.course.utils.ToastUtil;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddCategoryDialog extends Dialog implements View.OnClickListener,
        CreateCategoryDialog.OnCategoryChosenListener {

	public interface OnCategoriesSelectedListener {
		public void onCategoriesSelected(List<Category> categories);
	}

	private ListView categoryListView;
	private View createCategoryView;

	private OnCategoriesSelectedListener listener;
	private CategoryAdapter adapter;

	/**
	 * The selected categories.
	 */
	private List<Category> selectedCategories = new ArrayList<Category>();
	private FlowLayout selectedFlowLayout;

	private Context context;

	public AddCategoryDialog(Context context) {
		super(context, R.style.NormalFullScreenDialogStyle);
		this.context = context;
	}

	/**
	 * Builds a new list from clone() of each given category, so later adds and removes here do not
	 * change the caller's list. If a clone throws, or the list is null, the categories added
	 * before that point are kept and the rest are skipped.
	 */
	public AddCategoryDialog(Context context, List<Category> categories) {
		super(context, R.style.NormalFullScreenDialogStyle);
		this.context = context;
		try {
			selectedCategories = new ArrayList<Category>();
			for (int i = 0; i < categories.size(); i++) {
				selectedCategories.add((Category) categories.get(i).clone());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads an asset as text and joins the lines without line breaks, which is enough for JSON.
	 * Any read failure yields an empty string. The reader is closed in finally whether or not
	 * reading succeeded.
	 */
	private String readAssetFile(String fileName) {
		String json = "";
		BufferedReader reader = null;
		try {
			InputStreamReader is = new InputStreamReader(context.getResources().getAssets()
			        .open(fileName));
			reader = new BufferedReader(is);
			String line = null;
			while ((line = reader.readLine()) != null) {
				json += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
			json = "";
		} finally {
			if (null != reader) {
				try {
					reader.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return json;
	}

	private void initTitleBar() {
		LImageRTextTitle titleBar = (LImageRTextTitle) findViewById(R.id.titleBar);
		titleBar.getBackView().setOnClickListener(this);
		titleBar.getRightText().setOnClickListener(this);
	}

	/**
	 * Fills the list from the JSON cached by loadCategories, or from the bundled category asset
	 * when nothing is cached. It then starts a network load that replaces the list. It needs
	 * categoryListView, so onCreate calls it after the view lookups.
	 */
	private void initCategoryList() {
		SharedPreferences sp = context.getSharedPreferences("sharepreference_addcategory",
		        Context.MODE_PRIVATE);
		String json = sp.getString("categories", null);
		if (null == json || json.length() == 0) {
			json = readAssetFile("category");
		}
		try {
			adapter = new CategoryAdapter(context, CategoryJsonParser.parseCategories(new JSONObject(
			        json)), true);
			categoryListView.setAdapter(adapter);
		} catch (Exception e) {
			e.printStackTrace();
		}
		categoryListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Tapping a selected row unselects it. Tapping an unselected row adds it only
				// while fewer than 3 are chosen, so with 3 chosen a fourth tap shows the toast and
				// returns before the adapter is refreshed.
				if (adapter.isSelected(position)) {
					removeCategory(adapter.getCategories().get(position));
				} else {
					// At most 3 categories can be selected.
					if (selectedCategories.size() < 3) {
						addCategory(adapter.getCategories().get(position));
					} else {
						ToastUtil.showToast(context, String.format(
						        context.getString(R.string.exceed_max_category), 3));
						return;
					}
				}
				adapter.notifyDataSetChanged();
			}
		});
		loadCategories();
	}

	private void loadCategories() {
		// On error the failure is only logged, so the list keeps whatever initCategoryList parsed.
		CourseApi.getInstance().getCourseIndex(new BaseApi.ApiCallback() {

			@Override
			public void onSuccess(Object object, Object param) {
				handleResponse((JSONObject) object, param);
			}

			// The whole response is cached, so the next initCategoryList can parse it from the
			// root object. setCategories swaps only the list, so the checks are then rebuilt from
			// the selected titles.
			void handleResponse(JSONObject json, Object param) {
				try {
					JSONArray array = json.getJSONArray("categories");
					adapter.setCategories(CategoryJsonParser.parseCategoryList(array));
					adapter.restoreSelection(selectedCategories);
					adapter.notifyDataSetChanged();
					SharedPreferences sp = context.getSharedPreferences(
					        "sharepreference_addcategory", Context.MODE_PRIVATE);
					sp.edit().putString("categories", json.toString()).apply();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onError(Exception e, Object param) {
				e.printStackTrace();
			}
		}, "AddCategoryDialog");
	}

	/**
	 * Turns off creating a new category once 3 are selected, so onCategoryChosen cannot push the
	 * count past the limit that the list click enforces. For example, 2 selected leaves it enabled
	 * and 3 disables it.
	 */
	private void updateCreateButton() {
		if (!(selectedCategories.size() < 3)) {
			disableCreateButton();
		} else {
			enableCreateButton();
		}
	}

	/**
	 * Adds one chip for a category; tapping the chip removes that category from the list, the
	 * adapter and the chips through removeCategory.
	 */
	private void addCategoryView(final Category category) {
		final View root = LayoutInflater.from(context).inflate(R.layout.add_category_flow_item,
		        selectedFlowLayout, false);
		TextView tv = (TextView) root.findViewById(R.id.textview);
		tv.setText(category.getTitle());
		root.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				removeCategory(category);
			}
		});
		selectedFlowLayout.addView(root);
	}

	/**
	 * Check if the give category is contained in the selected category list.
	 * @param category The category to be checked.
	 * @return True if this category is contained in the selected category list,
	 *         false otherwise.
	 */
	private boolean containsCategory(Category category) {
		// Compares by title, not by object, so a created category whose title is already listed
		// and selected counts as already selected.
		boolean result = false;
		for (int i = 0; i < selectedCategories.size(); i++) {
			if (selectedCategories.get(i).getTitle().equals(category.getTitle())) {
				result = true;
				break;
			}
		}
		return result;
	}

	private void disableCreateButton() {
		createCategoryView.setEnabled(false);
		createCategoryView.findViewById(R.id.create_category_image).setEnabled(false);
		createCategoryView.findViewById(R.id.create_category_btn).setEnabled(false);
	}

	private void enableCreateButton() {
		createCategoryView.setEnabled(true);
		createCategoryView.findViewById(R.id.create_category_image).setEnabled(true);
		createCategoryView.findViewById(R.id.create_category_btn).setEnabled(true);
	}

	/**
	 * Rebuilds both the adapter's checks and all chips from selectedCategories; it is used after
	 * the whole selection is replaced.
	 */
	private void refreshSelected() {
		adapter.restoreSelection(selectedCategories);
		adapter.notifyDataSetChanged();
		selectedFlowLayout.removeAllViews();
		for (int i = 0; i < selectedCategories.size(); i++) {
			addCategoryView(selectedCategories.get(i));
		}
	}

	/**
	 * Set the listener to be called back when user selected the categories.
	 * @param listener The listener to be called back.
	 */
	public void setListener(OnCategoriesSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * Remove the given category from the selected category list.
	 * @param category
	 */
	public void removeCategory(Category category) {
		// Only the first entry with a matching title is removed. Chips are matched by their shown
		// text, and children without the text view are skipped.
		for (int i = 0; i < selectedCategories.size(); i++) {
			if (selectedCategories.get(i).getTitle().equals(category.getTitle())) {
				selectedCategories.remove(i);
				break;
			}
		}
		adapter.deselectByTitle(category.getTitle());
		adapter.notifyDataSetChanged();

		String title = category.getTitle();
		for (int i = 0; i < selectedFlowLayout.getChildCount(); i++) {
			View view = selectedFlowLayout.getChildAt(i);
			TextView tv = (TextView) view.findViewById(R.id.textview);
			if (null == tv)
				continue;
			else if (tv.getText().toString().equals(title)) {
				selectedFlowLayout.removeView(view);
				break;
			}
		}
		// Dropping below 3 selected turns the create button back on.
		updateCreateButton();
	}

	/**
	 * Set the categories which are selected from last time.
	 * @param categories The categories to be set.
	 */
	public void setCategories(List<Category> categories) {
		// A null list leaves the current selection as it is. Otherwise the selection is cleared
		// and refilled with clones, then chips and checks are redrawn. This uses the adapter and
		// the flow layout, so it expects onCreate to have run.
		if (null != categories) {
			try {
				selectedCategories.clear();
				for (int i = 0; i < categories.size(); i++) {
					Category category = (Category) categories.get(i).clone();
					selectedCategories.add(category);
				}
				refreshSelected();
				updateCreateButton();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Add the given category to the selected category list.
	 * @param category The category to be added.
	 */
	public void addCategory(Category category) {
		// There is no count check here, so callers keep the limit of 3. A category whose title is
		// already selected is ignored. When the category is not one of the listed rows,
		// selectByTitle finds nothing and only the chip shows it.
		if (!containsCategory(category)) {
			selectedCategories.add(category);
			addCategoryView(category);
			adapter.selectByTitle(category.getTitle());
			adapter.notifyDataSetChanged();
			updateCreateButton();
		}
	}

	@Override
	public void onCategoryChosen(Category category) {
		addCategory(category);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back_image:
			this.dismiss();
			break;
		case R.id.create_category_layout:
			// Each tap opens a fresh search dialog that reports back through onCategoryChosen.
			CreateCategoryDialog dialog = new CreateCategoryDialog(context);
			dialog.setListener(this);
			AnalyticsHelper.onEvent(context, "eventID_click_creatCategoryPage");
			dialog.show();
			break;
		case R.id.title_next_text:
			if (null != listener) {
				// Passes the dialog's own list, not a copy, and then dismisses whether or not a
				// listener is set.
				listener.onCategoriesSelected(selectedCategories);
			}
			dismiss();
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
		setContentView(R.layout.dialog_add_category);
		getWindow().setWindowAnimations(R.style.anim_push_left_in_right_out_style);
		initTitleBar();

		// The views must be found before initCategoryList and refreshSelected use them.
		// refreshSelected then marks the categories given to the constructor.
		createCategoryView = findViewById(R.id.create_category_layout);
		createCategoryView.setOnClickListener(this);
		categoryListView = (ListView) findViewById(R.id.listview);
		selectedFlowLayout = (FlowLayout) findViewById(R.id.add_category_flowlayout);
		initCategoryList();

		if (null != selectedCategories) {
			refreshSelected();
			updateCreateButton();
		}
	}
}
