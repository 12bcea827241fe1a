/*
 * Adapter for the vertical list of the all-categories screen, where each item is one row of
 * categories. getView reuses convert views through a RowHolder kept in the view's tag. The holder
 * sets up a horizontal RecyclerView with spacing once per view, then on every bind it takes the
 * current position and attaches a fresh CategoryGridAdapter for that row.
 */
package cn.welsadex.course.control.discover.allcategory;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.recycler.decoration.ItemSpaceDecoration;
import cn.welsadex.course.domain.entity.category.Category;

import java.util.List;

public class CategoryRowAdapter extends BaseAdapter {
	private List<List<Category>> rows;
	private Context context;
	/**
	 * Read once from resources and given to the spacing decoration of every row.
	 */
	private int paddingLeft, paddingRight;

	public CategoryRowAdapter(Context context, List<List<Category>> rows) {
		super();
		this.context = context;
		this.rows = rows;
		Resources resources = context.getResources();
		paddingLeft = resources.getDimensionPixelSize(R.dimen.all_category_item_padding_left);
		paddingRight = resources.getDimensionPixelSize(R.dimen.all_category_item_padding_right);
	}

	/**
	 * Only swaps the list; the activity calls notifyDataSetChanged afterwards.
	 */
	public void setRows(List<List<Category>> rows) {
		this.rows = rows;
	}

	@Override
	public int getCount() {
		return rows == null ? 0 :  rows.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the row's category list.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RowHolder holder = null;
		if(convertView == null){
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_category, parent, false);
			holder = new RowHolder();
			holder.initViews(convertView);
			convertView.setTag(holder);
		}else{
			holder = (RowHolder) convertView.getTag();
		}
		// The position must be set before bind, because bind reads it to choose the row.
		holder.setPosition(position);
		holder.bind();
		return convertView;
	}

	private class RowHolder{
		private RecyclerView recyclerView;
		private CategoryGridAdapter gridAdapter;
		private int position;

		private RowHolder() {
		}

		private void bind(){
			
			// A reused view gets a new grid adapter for its current row and scrolls back to the
			// start, so it does not keep the previous row's horizontal offset.
			if(gridAdapter == null){
				// The row index is passed as groupIndex, so clicks in this grid report positions
				// in the form row * 100 + item.
				gridAdapter = new CategoryGridAdapter(context, position, rows.get(position));
				recyclerView.setAdapter(gridAdapter);
			}else{
				gridAdapter = new CategoryGridAdapter(context, position, rows.get(position));
				recyclerView.setAdapter(gridAdapter);
				recyclerView.scrollToPosition(0);
			}
		}

		private void setPosition(int position) {
			this.position = position;
		}

		private void initViews(View contentView){
			recyclerView = (RecyclerView) contentView.findViewById(R.id.recycleview);
			recyclerView.setLayoutManager(new LinearLayoutManager(contentView.getContext(), LinearLayoutManager.HORIZONTAL, false));
			// The decoration is added only when the view is first built; adding it in bind would
			// stack another spacing on every reuse.
			recyclerView.addItemDecoration(new ItemSpaceDecoration(paddingLeft, paddingRight, 0));
		}
	}

}
