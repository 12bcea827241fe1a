/*
 * Feeds one row's horizontal RecyclerView, showing each category's icon at a fixed square size
 * together with its title. onBindViewHolder stores the adapter position in the holder, and both
 * bind and onClick read the category at that position. A tap opens CategoryDetailActivity with the
 * category id and a save position built from the row index and the item position.
 */
package cn.welsadex.course.control.discover.allcategory;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.control.discover.category.CategoryDetailActivity;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.domain.entity.category.Category;

import java.util.List;

public class CategoryGridAdapter extends RecyclerView.Adapter<CategoryGridAdapter.CategoryGridHolder>{

	private int iconSize;
	private ImageLoader imageLoader;
	private List<Category> categories;

	/**
	 * Index of the row this grid belongs to, used only to build the save position in onClick.
	 */
	private int groupIndex;

	public CategoryGridAdapter(Context context, int groupIndex, List<Category> categories) {
		imageLoader = ImageLoader.with(context);
		this.groupIndex = groupIndex;
		this.categories = categories;
		Resources resources = context.getResources();
		// The same pixel size is passed as both width and height, giving square icons.
		iconSize = resources.getDimensionPixelSize(R.dimen.all_category_item_grid_image_size);
	}

	@Override
	public CategoryGridHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View contentView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_all_category_grid, parent, false);
		return new CategoryGridHolder(contentView);
	}

	@Override
	public void onViewRecycled(CategoryGridHolder holder) {
		super.onViewRecycled(holder);
		// Clears the old icon so a recycled cell does not show another category's image while the
		// new one loads.
		holder.imageView.setImageDrawable(null);
	}

	@Override
	public void onBindViewHolder(CategoryGridHolder holder, int position) {
		holder.setPosition(position);
		holder.bind();
	}

    /**
     * Does not notify the RecyclerView; the caller has to refresh it after replacing the list.
     */
    public void setCategories(List<Category> categories) {
		this.categories = categories;
	}

	@Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

	public class CategoryGridHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
		private ImageView imageView;
		private TextView titleView;
		private View container;

		private int position;

		public CategoryGridHolder(View itemView) {
			super(itemView);
			container = itemView.findViewById(R.id.all_category_grid_layout);
			imageView = (ImageView) itemView.findViewById(R.id.all_category_grid_image);
			titleView = (TextView) itemView.findViewById(R.id.all_category_grid_text);
			container.setOnClickListener(this);
		}

		private void bind(){
			Category category = categories.get(position);
			imageLoader.displaySized(category.getIconUrl(), imageView, iconSize, iconSize, DisplayOptions.DEFAULT);
			titleView.setText(category.getTitle());
		}

		private void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			if(v == container){
				Category category = categories.get(position);
				// Row index times 100 plus the item position: row 2, item 5 gives 205. The values
				// stay distinct only while each row holds fewer than 100 categories.
				int savePosition = groupIndex * 100 + position;
				CategoryDetailActivity.start(v.getContext(), category.getId(), 4, savePosition);
			}
		}
	}

}
