/*
 * Backs a category list whose rows show a title and, when enabled, a check mark. Selection is kept
 * twice. checkedStates maps row positions to a checked flag and drives the drawn mark, while
 * selectedCategories holds the selected Category objects and answers isSelected by list contains.
 * The select, deselect and restore methods update both records together.
 */
package cn.welsadex.course.control.publish.topiccategory.addcategory;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.domain.entity.category.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CategoryAdapter extends BaseAdapter {

	private List<Category> categories;
	private List<Category> selectedCategories;
	/** The checked state of every category. */
	private HashMap<Integer, Boolean> checkedStates;
	private boolean showCheckBox = false;
	private Context context;

	public CategoryAdapter(Context context, List<Category> categories, boolean showCheckBox) {
		this.context = context;
		this.categories = categories;
		initCheckedStates();
		this.showCheckBox = showCheckBox;
	}

	/**
	 * Resets every row to unchecked and empties the selected objects. When categories is null,
	 * nothing is created and checkedStates may stay null, which getView allows.
	 */
	private void initCheckedStates() {
		if (null != categories) {
			checkedStates = new HashMap<Integer, Boolean>();
			for (int i = 0; i < categories.size(); i++) {
				checkedStates.put(i, false);
			}
			selectedCategories = new ArrayList<Category>();
		}
	}

	public List<Category> getCategories() {
		return categories;
	}

	public void deselectByTitle(String title) {
		if (null != categories) {
			for (int i = 0; i < categories.size(); i++) {
				if (categories.get(i).getTitle().equals(title)) {
					deselectPosition(i);
					break;
				}
			}
		}
	}

	/**
	 * Swaps the rows without touching checkedStates or selectedCategories, so those still describe
	 * the old list until restoreSelection is called, as AddCategoryDialog does.
	 */
	public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	public boolean isSelected(int position) {
		return selectedCategories.contains(categories.get(position));
	}

	public void selectPosition(int position) {
		checkedStates.put(position, true);
		if (!selectedCategories.contains(categories.get(position))) {
			selectedCategories.add(categories.get(position));
		}
	}

	public void selectByTitle(String title) {
		if (null != categories) {
			for (int i = 0; i < categories.size(); i++) {
				if (categories.get(i).getTitle().equals(title)) {
					selectPosition(i);
					break;
				}
			}
		}
	}

	/**
	 * Rebuilds the selection by matching titles against the current rows. With rows A, B, C and a
	 * given list of [C], only position 2 is checked. A title given twice adds that row twice to
	 * selectedCategories.
	 */
	public void restoreSelection(List<Category> categories) {
		if (null != categories) {
			initCheckedStates();
			for (int i = 0; i < this.categories.size(); i++) {
				for (int j = 0; j < categories.size(); j++) {
					if (this.categories.get(i).getTitle().equals(categories.get(j).getTitle())) {
						selectedCategories.add(this.categories.get(i));
						checkedStates.put(i, true);
					}
				}
			}
		}
	}

	public void deselectPosition(int position) {
		checkedStates.put(position, false);
		selectedCategories.remove(categories.get(position));
	}

	@Override
	public int getCount() {
		return null == categories ? 0 : categories.size();
	}

	@Override
	public Object getItem(int position) {
		return categories.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View reuse, ViewGroup parent) {
		// Recycled rows carry their ViewHolder as the tag, so the child lookups happen only when a
		// row is first inflated.
		ViewHolder vh = null;
		if (null != reuse) {
			vh = (ViewHolder) reuse.getTag();
		} else {
			vh = new ViewHolder();
			reuse = LayoutInflater.from(context).inflate(R.layout.add_category_list_item, parent,
			        false);
			vh.nameView = (TextView) reuse.findViewById(R.id.category_name);
			vh.checkView = (ImageView) reuse.findViewById(R.id.category_check);
			reuse.setTag(vh);
		}
		vh.nameView.setText(categories.get(position).getTitle());

		if (showCheckBox) {
			vh.checkView.setVisibility(View.VISIBLE);
		} else {
			vh.checkView.setVisibility(View.GONE);
		}

		// A position missing from the map, as after setCategories with a longer list, is drawn
		// unchecked.
		if (checkedStates != null && checkedStates.get(position) != null
		        && checkedStates.get(position) == true) {
			vh.checkView.setBackgroundResource(R.drawable.preveiw_checkbox_selected);
		} else {
			vh.checkView.setBackgroundResource(R.drawable.publish_add_topic_category_cheked_unselected);
		}
		return reuse;
	}

	private static class ViewHolder {

		public TextView nameView;
		public ImageView checkView;

	}
}
