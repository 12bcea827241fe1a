/*
 * Wraps a sectioned adapter so each section's items are shown as grid rows under that section's
 * header. A section's count becomes its row count, and getItemView fills one GridRowLayout with up
 * to getNumColumns() of the section's items. Headers pass straight through to the wrapped adapter,
 * and data-set observers are registered on it. Layout values are read from the
 * XPinnedHeaderGridListView on each call.
 */
package cn.welsadex.course.common.widget.listview.grid;

import android.database.DataSetObserver;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import cn.welsadex.course.R;
import cn.welsadex.course.common.widget.listview.pinnedheader.SectionedBaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class PinnedHeaderGridAdapter extends SectionedBaseAdapter {
	protected XPinnedHeaderGridListView gridView;
	protected SectionedBaseAdapter wrappedAdapter;

	public PinnedHeaderGridAdapter(XPinnedHeaderGridListView gridView,
			SectionedBaseAdapter adapter) {
		if ((gridView == null) || (adapter == null))
			throw new IllegalArgumentException("  null exception ");
		this.gridView = gridView;
		wrappedAdapter = adapter;

		gridView.setSelector(R.drawable.transprent);
		gridView.setCacheColorHint(gridView.getResources().getColor(R.color.transparent));
		// The scrolling cache is disabled only on API level 14 and below.
		if (Build.VERSION.SDK_INT <= 14)
			gridView.setScrollingCacheEnabled(false);
	}

	@Override
	public int getSectionCount() {
		return wrappedAdapter.getSectionCount();
	}

	@Override
	public int getCountForSection(int position) {
		// Rounded up per section: 5 items in 2 columns give 3 rows.
		return (int) Math.ceil((float) wrappedAdapter.getCountForSection(position)
				/ gridView.getNumColumns());
	}

	@Override
	public View getItemView(int sectionNumber, int rowNumber, View convertView,
			ViewGroup viewGroup) {
		// Clamped to the section's last item: with 5 items and 2 columns, row 2 gives start 4 and
		// end 5, clamped to 4, so totalItems is 1; an empty section gives end -1 and totalItems 0.
		int start_of_row = rowNumber * gridView.getNumColumns();
		int end_of_row = start_of_row + gridView.getNumColumns() - 1;
		if (end_of_row > wrappedAdapter.getCountForSection(sectionNumber) - 1)
			end_of_row = wrappedAdapter.getCountForSection(sectionNumber) - 1;
		int totalItems = end_of_row - start_of_row + 1;
		RowViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new RowViewHolder();
			List<View> viewList = new ArrayList<View>();
			// There is no custom row layout here; the tag goes on the GridRowLayout itself.
			holder.rowLayout = new GridRowLayout(viewGroup.getContext());
			view = holder.rowLayout;
			view.setTag(holder);
			for (int position = start_of_row; position <= end_of_row; position++)
				viewList.add(wrappedAdapter.getItemView(sectionNumber, position, null,
						viewGroup));
			holder.rowLayout.setViews(viewGroup.getContext(), viewList,
					(int) gridView.getInnerMargin(),
					(int) gridView.getItemWidth(),
					(int) gridView.getRowItemMarginLeft(),
					(int) gridView.getRowItemMarginRight(),
					gridView.getNumColumns());
		} else {
			holder = (RowViewHolder) convertView.getTag();
			// The recycled row may have been built for a longer or shorter row, in any section;
			// surplus cells stay INVISIBLE so the remaining ones keep their columns.
			final List<View> views = holder.rowLayout.getViews();
			// hide the recycled cells this row does not need
			if (views.size() > totalItems)
				for (int i = Math.max(totalItems, 0); i < views.size(); i++)
					views.get(i).setVisibility(View.INVISIBLE);
			for (int position = start_of_row; position <= end_of_row; position++) {
				int column = position - start_of_row;
				if (column < views.size()) {
					View itemView = views.get(column);
					itemView.setVisibility(View.VISIBLE);
					// The return value is dropped, so the cell updates only if the wrapped adapter
					// binds into the view passed in.
					wrappedAdapter.getItemView(sectionNumber, position, itemView, viewGroup);
				} else {
					// Missing cells are fetched fresh and appended, with edge flags taken from
					// their column.
					View itemView = wrappedAdapter.getItemView(sectionNumber, position,
							null, viewGroup);
					holder.rowLayout.addItemView(itemView,
							(int) gridView.getInnerMargin(),
							(int) gridView.getItemWidth(), column == 0,
							column == gridView.getNumColumns() - 1,
							(int) gridView.getRowItemMarginLeft(),
							(int) gridView.getRowItemMarginRight());
				}
			}
			view = convertView;
		}
		return view;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		return this.wrappedAdapter.getSectionHeaderView(section, convertView, parent);
	}

	@Override
	public Object getItem(int section, int position) {
		return null;
	}

	@Override
	public long getItemId(int section, int position) {
		return 0;
	}

	@Override
	public void notifyDataSetChanged() {
		// The wrapped adapter is notified first, and then the superclass notification runs.
		if (this.wrappedAdapter != null)
			this.wrappedAdapter.notifyDataSetChanged();
		super.notifyDataSetChanged();
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers go to the wrapped adapter, so the list hears its changes directly.
		if (this.wrappedAdapter != null)
			this.wrappedAdapter.registerDataSetObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		if (this.wrappedAdapter != null)
			this.wrappedAdapter.unregisterDataSetObserver(observer);
	}

	/**
	 * Stored as each row view's tag, which gives recycled rows their GridRowLayout.
	 */
	private class RowViewHolder {
		public GridRowLayout rowLayout;

		private RowViewHolder() {
		}

	}

}
