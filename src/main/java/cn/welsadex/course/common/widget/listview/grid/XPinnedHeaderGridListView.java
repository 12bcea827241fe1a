/*
 * Shows sectioned items as grid rows in a pinned-header list. Columns are either fixed or derived
 * from the available width and a requested item width; they are computed in a one-shot
 * global-layout listener once the view has width, and then the adapter is reset so rows are
 * rebuilt. Across configuration changes and saved state, the first visible section and its item
 * offset are recorded. After the columns are recomputed, they are turned back into a list position
 * unless the user has scrolled in between. Scroll events go through ScrollListenerForwarder, which
 * shares needsRestore and scrollListener with this class.
 */
package cn.welsadex.course.common.widget.listview.grid;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewTreeObserver;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import cn.welsadex.course.common.widget.listview.pinnedheader.PinnedHeaderListView;
import cn.welsadex.course.common.widget.listview.pinnedheader.SectionedBaseAdapter;
import cn.welsadex.course.common.widget.listview.pulltorefresh.XListView;

public class XPinnedHeaderGridListView extends PinnedHeaderListView {
	private static final String TAG = "XPinnedHeaderGridLV";

	/**
	 * A value of 1 uses requestedColumns, and 0 fits as many requestedItemWidth cells as the width
	 * allows; other values leave numColumns unchanged.
	 */
	private int columnType;
	private float innerMargin;
	private float itemWidth;
	private int requestedColumns;
	private float requestedItemWidth;
	/**
	 * Stays 0 until the first layout with space runs calculateColumns, and is at least 1 after
	 * that.
	 */
	private int numColumns;
	/**
	 * The column count when the offset was recorded; it only gates restoreScrollPosition.
	 */
	private int lastNumColumns;
	boolean needsRestore;
	AbsListView.OnScrollListener scrollListener;
	/**
	 * Holds the section index from getSectionForPosition; scrollOffset holds that row's index in
	 * the section times the column count then in use, or a negative value.
	 */
	private int scrollRow;
	private SectionedBaseAdapter gridAdapter;
	private float rowItemMarginLeft;
	private float rowItemMarginRight;
	private int scrollOffset;

	public XPinnedHeaderGridListView(Context context) {
		super(context);
		init();
	}

	public XPinnedHeaderGridListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * Scroll events reach the stored listener through the forwarder, which also drops a pending
	 * restore once the user scrolls; columns are computed after the first layout.
	 */
	private void init() {
		ScrollListenerForwarder forwarder = new ScrollListenerForwarder();
		forwarder.owner = this;
		// The forwarder takes the superclass listener slot; setOnScrollListener below only stores
		// the caller's listener.
		super.setOnScrollListener(forwarder);
		calculateColumnsOnLayout();
	}

	private void restoreScrollPosition(int preCols, int actualNumColumns) {
		// Nothing is restored without positive column counts, an adapter, and a usable section and
		// offset.
		if ((preCols <= 0) || (actualNumColumns <= 0) || (scrollRow < 0)
				|| ((scrollRow == 0) && (scrollOffset < 0))
				|| (this.gridAdapter == null))
			return;
		// every section before the saved one takes its rows plus one header row
		int position = 0;
		int sectionNumber = 0;
		while (sectionNumber < this.scrollRow) {
			position = position + this.gridAdapter.getCountForSection(sectionNumber) + 1;
			sectionNumber++;
		}
		// Skips the saved section's own header row.
		position++;
		// the saved offset counts items, so convert it to rows of the new column count
		if (this.scrollOffset >= 0)
			position += this.scrollOffset / actualNumColumns;
		// Example: saved in section 2 at row 3 with 2 columns gives offset 6; with 3 columns and
		// sections 0 and 1 of 4 and 2 rows, position is 5 + 3 + 1 + 6/3 = 11, and list header
		// views are then added.
		setListViewPosition(position + getHeaderViewsCount());
	}

	private void resetAdapter() {
		Log.i(TAG, " reset Adapter");
		// Setting the adapter again makes the list rebuild its rows under the new column count.
		super.setAdapter(this.gridAdapter);
	}

	private void calculateColumns() {
		Log.i(TAG, " caculateColumns availableSpace is " + getAvailableSpace());
		if (getAvailableSpace() > 0) {
			if (this.columnType == 1)
				this.numColumns = this.requestedColumns;
			else if (this.columnType == 0)
				this.numColumns = ((int) ((getAvailableSpace() + this.innerMargin) / (this.requestedItemWidth + this.innerMargin)));
			// Keeps at least one column, for example when the space is narrower than one requested
			// item.
			if (this.numColumns <= 0) {
				this.numColumns = 1;
			}
			resetAdapter();
			notifyGridDataChanged();
			// Cells share the space left after n - 1 gaps: (1000 - 3 * 10) / 4 = 242.5, which the
			// adapters cast to 242.
			this.itemWidth = ((getAvailableSpace() - (this.numColumns - 1)
					* this.innerMargin) / this.numColumns);
			Log.i(TAG, " caculateColumns mItemWidth " + this.itemWidth + " numcolumns is " + this.numColumns);
		}
	}

	private void setListViewPosition(int position) {
		// A top offset of minus the top padding puts the row's top at the view's outer edge rather
		// than below the padding.
		setSelectionFromTop(position, -1 * getPaddingTop());
	}

	public void calculateColumnsOnLayout() {
		ViewTreeObserver vto = getViewTreeObserver();
		if (vto == null) {
			Log.i(TAG, "vto null");
			return;
		}
		Log.i(TAG, "vto not null");
		// The listener stays registered through layouts with no width; after the first layout with
		// space it recomputes columns, removes itself, and restores the position only if no scroll
		// has cleared needsRestore.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				int space = getAvailableSpace();
				Log.i(TAG, "space: " + space);
				if (space > 0) {
					calculateColumns();
					getViewTreeObserver().removeGlobalOnLayoutListener(this);
					if (needsRestore)
						restoreScrollPosition(lastNumColumns, numColumns);
				}
			}
		});
	}

	/**
	 * Notifies the adapter directly or, when getAdapter returns a HeaderViewListAdapter, the
	 * BaseAdapter it wraps; other adapters are left alone.
	 */
	public void notifyGridDataChanged() {
		ListAdapter currentAdapter = getAdapter();
		if (currentAdapter == null) {
			return;
		}
		if ((currentAdapter instanceof PinnedHeaderGridAdapter)) {
			((PinnedHeaderGridAdapter) currentAdapter).notifyDataSetChanged();
		} else if ((currentAdapter instanceof HeaderViewListAdapter)) {
			ListAdapter wrappedAdapter = ((HeaderViewListAdapter) currentAdapter).getWrappedAdapter();
			if ((wrappedAdapter instanceof BaseAdapter))
				((BaseAdapter) wrappedAdapter).notifyDataSetChanged();
		}
	}

	/**
	 * The width left for cells is the view width minus padding and both row-edge margins; it is 0
	 * or less before the first layout.
	 */
	public int getAvailableSpace() {
		return (int) (getWidth() - getPaddingLeft() - getPaddingRight()
				- this.rowItemMarginLeft - this.rowItemMarginRight);
	}

	public float getInnerMargin() {
		return this.innerMargin;
	}

	public float getItemWidth() {
		return this.itemWidth;
	}

	public int getNumColumns() {
		return this.numColumns;
	}

	public float getRowItemMarginLeft() {
		return this.rowItemMarginLeft;
	}

	public float getRowItemMarginRight() {
		return this.rowItemMarginRight;
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.i(TAG, "onConfigurationChanged setAdapter preNumColumns "
				+ this.numColumns + " firstItem " + getFirstVisiblePosition());
		this.needsRestore = true;
		this.lastNumColumns = this.numColumns;
		if (this.gridAdapter != null) {
			int headerCount = getHeaderViewsCount();
			// The first visible adapter position, excluding header views and clamped at 0.
			int firstPosition = Math.max(0, getFirstVisiblePosition()
					- headerCount);
			this.scrollRow = this.gridAdapter.getSectionForPosition(firstPosition);
			this.scrollOffset = this.gridAdapter.getPositionInSectionForPosition(firstPosition);
			// The row index becomes an item offset so it can be divided by the new column count on
			// restore: row 3 at 2 columns stores 6.
			if (this.scrollOffset >= 0)
				this.scrollOffset *= this.lastNumColumns;
		} else {
			// With no adapter, these values make restoreScrollPosition return without scrolling.
			this.scrollRow = 0;
			this.scrollOffset = -1;
		}
		resetAdapter();
		calculateColumnsOnLayout();
	}

	@Override
	public void onRestoreInstanceState(Parcelable state) {
		Log.i(TAG, " onRestoreInstanceState");
		// State not produced by onSaveInstanceState here goes to the superclass unchanged.
		if (!(state instanceof SavedState)) {
			super.onRestoreInstanceState(state);
			return;
		}
		SavedState savedState = (SavedState) state;
		this.needsRestore = true;
		this.scrollRow = savedState.scrollRow;
		this.scrollOffset = savedState.scrollOffset;
		this.lastNumColumns = savedState.numColumns;
		// The recorded position is applied only when a layout listener from
		// calculateColumnsOnLayout next computes columns.
		super.onRestoreInstanceState(savedState.superState);
	}

	@Override
	public Parcelable onSaveInstanceState() {
		Log.i(TAG, " onSaveInstanceState");
		// Relies on the superclass returning an XListView.XListViewSavedState, since SavedState
		// rejects null.
		XListView.XListViewSavedState superState = (XListView.XListViewSavedState) super.onSaveInstanceState();
		SavedState savedState = new SavedState(superState);
		savedState.numColumns = this.numColumns;

		if (this.gridAdapter != null) {
			int headerCount = getHeaderViewsCount();
			int firstPosition = Math.max(0, getFirstVisiblePosition()
					- headerCount);
			savedState.scrollRow = this.gridAdapter.getSectionForPosition(firstPosition);
			savedState.scrollOffset = this.gridAdapter.getPositionInSectionForPosition(firstPosition);
			if (savedState.scrollOffset >= 0)
				savedState.scrollOffset *= savedState.numColumns;
		} else {
			savedState.scrollRow = 0;
			savedState.scrollOffset = -1;
		}
		return savedState;
	}

	/**
	 * An adapter that is already a PinnedHeaderGridAdapter is used as it is, so it is not wrapped
	 * twice.
	 */
	public void setAdapter(SectionedBaseAdapter adapter) {
		if (!(adapter instanceof PinnedHeaderGridAdapter))
			this.gridAdapter = new PinnedHeaderGridAdapter(this, adapter);
		else
			this.gridAdapter = adapter;
		super.setAdapter(this.gridAdapter);
	}

	public void setColumnType(int columnType) {
		this.columnType = columnType;
	}

	public void setHorizontalSpacing(float spacing) {
		this.innerMargin = spacing;
	}

	public void setItemWidth(float itemWidth) {
		this.requestedItemWidth = itemWidth;
	}

	@Override
	public void setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
		// Stored rather than passed up, so the forwarder keeps the superclass slot and still
		// clears needsRestore.
		this.scrollListener = onScrollListener;
	}

	/**
	 * A positive count fixes the columns, 0 switches to width-based columns and requests a layout,
	 * and a negative value is ignored; either setting takes effect the next time calculateColumns
	 * runs.
	 */
	public void setRequestColumns(int columns) {
		if (columns > 0) {
			this.requestedColumns = columns;
			this.columnType = 1;
		} else if (columns == 0) {
			this.requestedColumns = 1;
			this.columnType = 0;
			requestLayout();
		}
	}

	public void setRowItemMarginLeft(float rowItemMarginLeft) {
		this.rowItemMarginLeft = rowItemMarginLeft;
	}

	public void setRowItemMarginRight(float rowItemMarginRight) {
		this.rowItemMarginRight = rowItemMarginRight;
	}

	private static class SavedState implements Parcelable {

		/**
		 * A raw Creator whose Object-typed methods delegate to the typed helpers.
		 */
		public static final Parcelable.Creator<SavedState> CREATOR = new Creator() {
			public SavedState readFromParcel(Parcel in) {
				return new SavedState(in);
			}

			public SavedState[] newSavedStateArray(int size) {
				return new SavedState[size];
			}

			@Override
			public Object createFromParcel(Parcel in) {
				return readFromParcel(in);
			}

			@Override
			public Object[] newArray(int size) {
				return newSavedStateArray(size);
			}
		};

		private XListView.XListViewSavedState superState;
		/**
		 * Defaults to 1 until onSaveInstanceState copies in the current count.
		 */
		private int numColumns = 1;
		private int scrollRow;
		private int scrollOffset;

		/**
		 * Reads the fields in the order writeToParcel writes them: super state, then numColumns,
		 * scrollRow and scrollOffset; the two orders must stay matched.
		 */
		private SavedState(Parcel in) {
			superState = new XListView.XListViewSavedState(in);
			this.numColumns = in.readInt();
			this.scrollRow = in.readInt();
			this.scrollOffset = in.readInt();
		}

		public SavedState(XListView.XListViewSavedState xListViewSavedState) {
			if (xListViewSavedState == null) {
				throw new IllegalArgumentException(
						"xListViewSavedState must not be null");
			}
			superState = xListViewSavedState;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			superState.writeToParcel(dest, flags);
			dest.writeInt(this.numColumns);
			dest.writeInt(this.scrollRow);
			dest.writeInt(this.scrollOffset);
		}

	}
}
