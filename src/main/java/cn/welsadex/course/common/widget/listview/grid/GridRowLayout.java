/*
 * Lays out one grid row as a horizontal, transparent LinearLayout whose cells all share one fixed
 * width. The row's outer margins go on the first and last column, with innerMargin between cells.
 * It keeps the list of its cell views so an adapter can reuse, hide or append cells when the row
 * is recycled.
 */
package cn.welsadex.course.common.widget.listview.grid;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.List;

@SuppressLint("ViewConstructor")
public class GridRowLayout extends LinearLayout
{
    private List<View> views;

    public GridRowLayout(Context context)
    {
      super(context);
      init();
    }

    /** For a row layout inflated from XML (GridRowAdapter.setItemLayout). */
    public GridRowLayout(Context context, AttributeSet attrs)
    {
      super(context, attrs);
      init();
    }

    private void setupLayout()
    {
      setOrientation(HORIZONTAL);
      setBackgroundColor(Color.TRANSPARENT);
    }

    private void init()
    {
      setupLayout();
    }

    public void setViews(Context context, List<View> itemViews, int innerMargin, int itemWidth, int marginLeft, int marginRight, int numColumns)
    {
      // The caller's list is kept, not copied, so later appends change it; addItemView needs a
      // non-null list set here first.
      this.views = itemViews;
      if (itemViews != null)
        for (int i = 0; i < this.views.size(); i++)
        {
          LayoutParams layoutParams = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
          int left = 0;
          // For 3 columns with marginLeft 16, innerMargin 8 and marginRight 16, the margins are
          // (16,0), (8,0) and (8,16); with one column, the only cell gets both 16s.
          if (i == 0)
            left = marginLeft;
          int right = 0;
          if (i == numColumns - 1)
            right = marginRight;
          if (i != 0)
            left = innerMargin;
          layoutParams.setMargins(left, 0, right, 0);
          addView(this.views.get(i), layoutParams);
        }
    }

    public void addItemView(View view, int innerMargin, int itemWidth, boolean isFirst, boolean isLast, int marginLeft, int marginRight)
    {
      LayoutParams layoutParams = new LayoutParams(itemWidth, LayoutParams.WRAP_CONTENT);
      // Follows the same margin rule as setViews, but the caller supplies the first and last flags
      // because the cell's index is not known here.
      int left = isFirst ? marginLeft : innerMargin;
      int right = 0;
      if (isLast)
        right = marginRight;
      layoutParams.setMargins(left, 0, right, 0);
      addView(view, layoutParams);
      this.views.add(view);
    }

    public List<View> getViews()
    {
      return this.views;
    }
}
