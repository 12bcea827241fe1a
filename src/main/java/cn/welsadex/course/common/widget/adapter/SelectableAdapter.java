package cn.welsadex.course.common.widget.adapter;

import android.util.SparseBooleanArray;
import android.widget.BaseAdapter;

/**
 * List adapter with a selection mode in which items are picked by position. selectedItems holds
 * only the selected positions as keys.
 */
public abstract class SelectableAdapter extends BaseAdapter {

    public interface OnItemSelectListener {
        void onItemSelect(int position);
    }

    public interface OnSelectAllListener {
        void onSelectAll();
    }

    public interface OnSelectionModeListener {
        void onSelectionModeEntered();
    }

    protected SparseBooleanArray selectedItems = new SparseBooleanArray();
    protected OnSelectionModeListener selectionModeListener;
    private boolean selectionMode;
    private OnItemSelectListener itemSelectListener;
    private OnSelectAllListener selectAllListener;

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        itemSelectListener = listener;
    }

    public void setSelectAllListener(OnSelectAllListener listener) {
        selectAllListener = listener;
    }

    public void enterSelectionMode() {
        selectionMode = true;
    }

    /** Leaves selection mode and forgets the selection. */
    public void exitSelectionMode() {
        selectionMode = false;
        selectedItems.clear();
    }

    public boolean isInSelectionMode() {
        return selectionMode;
    }

    public boolean isSelected(int position) {
        return selectedItems.get(position, false);
    }

    public void selectItem(int position) {
        selectedItems.put(position, true);
        notifyItemSelect(position);
    }

    public void toggleSelection(int position) {
        if (isSelected(position)) {
            selectedItems.delete(position);
        } else {
            selectedItems.put(position, true);
        }
        notifyItemSelect(position);
    }

    public void selectAll() {
        for (int i = 0; i < getCount(); i++) {
            selectedItems.put(i, true);
        }
        if (selectAllListener != null) {
            selectAllListener.onSelectAll();
        }
    }

    public void clearSelection() {
        selectedItems.clear();
    }

    public int getSelectedCount() {
        return selectedItems.size();
    }

    private void notifyItemSelect(int position) {
        if (itemSelectListener != null) {
            itemSelectListener.onItemSelect(position);
        }
    }
}
