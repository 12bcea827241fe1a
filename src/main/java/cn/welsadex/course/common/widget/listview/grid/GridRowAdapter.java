/*
 * Adapts a flat ListAdapter into a list of grid rows. Each row this adapter reports stands for up
 * to getNumColumns() consecutive items of the wrapped adapter, and getView builds or refills one
 * GridRowLayout holding those items' views. Column count, cell width and margins are read from the
 * GridListView on every call, so they must be set before rows are drawn. Data-set observers are
 * registered on the wrapped adapter, so its change notifications reach the list directly.
 */
package cn.welsadex.course.common.widget.listview.grid;

import android.database.DataSetObserver;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

import cn.welsadex.course.R;

import java.util.ArrayList;
import java.util.List;

public class GridRowAdapter extends BaseAdapter
{
    private GridListView gridView;
    private ListAdapter listAdapter;
    private int rowLayoutId;
    private int rowViewId;
    /**
     * Stays false until setItemLayout is called, and no method sets it back.
     */
    private boolean useCustomLayout = false;

    public GridRowAdapter(GridListView gridListView, ListAdapter adapter)
    {
      if ((gridListView == null) || (adapter == null))
        throw new IllegalArgumentException("  null exception ");
      this.gridView = gridListView;
      this.listAdapter = adapter;

      // The transparent selector and cache hint keep the list from drawing a highlight across a
      // whole row of cells.
      gridListView.setSelector(R.drawable.transprent);
      gridListView.setCacheColorHint(gridListView.getResources().getColor(R.color.transparent));
      // The scrolling cache is turned off only on API level 14 and below; newer levels return here
      // and keep the default.
      if (Build.VERSION.SDK_INT > 14)
        return;
      gridListView.setScrollingCacheEnabled(false);
    }

    /**
     * Rows are inflated from layoutId, and their cells go into the GridRowLayout with id viewId.
     */
    public void setItemLayout(int layoutId, int viewId)
    {
      this.rowLayoutId = layoutId;
      this.rowViewId = viewId;
      this.useCustomLayout = true;
    }

    /**
     * Rounds up so a partial last row counts: 7 items in 3 columns give ceil(2.33) = 3 rows, and 0
     * items give 0 rows.
     */
    public int toRowCount(int itemCount)
    {
      return (int)Math.ceil((float) itemCount / this.gridView.getNumColumns());
    }

    @Override
    public int getCount()
    {
      return toRowCount(this.listAdapter.getCount());
    }

    @Override
    public Object getItem(int position)
    {
      // Returns the first item of the row: row 2 with 3 columns maps to item 6.
      return this.listAdapter.getItem(position * this.gridView.getNumColumns());
    }

    @Override
    public long getItemId(int position)
    {
      return this.listAdapter.getItemId(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
      // The row's item range is clamped to the last item: with 7 items and 3 columns, row 2 gives
      // start 6 and end 8, clamped to 6, so itemCount is 1.
      int start = position * this.gridView.getNumColumns();
      int end = start + this.gridView.getNumColumns() - 1;
      if (end > this.listAdapter.getCount() - 1)
        end = this.listAdapter.getCount() - 1;
      int itemCount = end - start + 1;
      View rowView;
      if (convertView == null)
      {
        RowViewHolder holder = new RowViewHolder();
        List<View> itemViews = new ArrayList<View>();
        if (!this.useCustomLayout)
        {
          GridRowLayout rowLayout = new GridRowLayout(parent.getContext());
          rowView = rowLayout;
          holder.rowLayout = rowLayout;
        }
        else
        {
          // The tag goes on the outer inflated view, but holder.rowLayout points at the inner
          // GridRowLayout, which receives the cells.
          rowView = LayoutInflater.from(parent.getContext()).inflate(this.rowLayoutId, parent, false);
          holder.rowLayout = ((GridRowLayout)rowView.findViewById(this.rowViewId));
        }
        rowView.setTag(holder);
        // A new row gets fresh cells from the wrapped adapter with a null convertView; setViews
        // keeps this same list, so later addItemView calls append to it.
        for (int i = start; i <= end; i++)
          itemViews.add(this.listAdapter.getView(i, null, parent));
        holder.rowLayout.setViews(parent.getContext(), itemViews, (int)this.gridView.getInnerMargin(), (int)this.gridView.getItemWidth(), (int)this.gridView.getRowItemMarginLeft(), (int)this.gridView.getRowItemMarginRight(), this.gridView.getNumColumns());
      }
      else
      {
        RowViewHolder holder = (RowViewHolder)convertView.getTag();
        // A recycled row was built for another row and may hold more or fewer cells than needed;
        // extra cells are made INVISIBLE rather than GONE, so they keep their width and the
        // visible cells stay in their columns.
        List<View> views = holder.rowLayout.getViews();
        // hide the recycled cells this row does not need
        if (views.size() > itemCount)
          for (int i = itemCount; i < views.size(); i++)
            views.get(i).setVisibility(View.INVISIBLE);
        for (int i = start; i <= end; i++)
        {
          int column = i - start;
          if (column < views.size())
          {
            View itemView = views.get(column);
            itemView.setVisibility(View.VISIBLE);
            // The returned view is ignored, so the cell only updates if the wrapped adapter binds
            // into the view it is given.
            this.listAdapter.getView(i, itemView, parent);
          }
          else
          {
            // Cells the recycled row lacks are created and appended; the column decides whether a
            // row-edge margin or innerMargin is used.
            View itemView = this.listAdapter.getView(i, null, parent);
            holder.rowLayout.addItemView(itemView, (int)this.gridView.getInnerMargin(), (int)this.gridView.getItemWidth(), column == 0, column == this.gridView.getNumColumns() - 1, (int)this.gridView.getRowItemMarginLeft(), (int)this.gridView.getRowItemMarginRight());
          }
        }
        rowView = convertView;
      }
      return rowView;
    }

    @Override
    public void notifyDataSetChanged()
    {
      // Forwards only when the wrapped adapter is a BaseAdapter; otherwise nothing is notified.
      if ((this.listAdapter != null) && ((this.listAdapter instanceof BaseAdapter)))
    	  ((BaseAdapter)this.listAdapter).notifyDataSetChanged();
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer)
    {
      // Observers attach to the wrapped adapter, so its notifyDataSetChanged reaches them
      // directly.
      if (this.listAdapter != null)
        this.listAdapter.registerDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer)
    {
      if (this.listAdapter != null)
        this.listAdapter.unregisterDataSetObserver(observer);
    }

    /**
     * Kept in the row view's tag so a recycled row finds its GridRowLayout without a view lookup.
     */
    private class RowViewHolder
    {
      public GridRowLayout rowLayout;

      private RowViewHolder()
      {
      }
    }
}
