package cn.welsadex.course.common.widget.listview.pinnedheader;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of sections, each a header row followed by its items. List positions run through the
 * sections in order: header of section 0, its items, header of section 1, and so on.
 */
public abstract class SectionedBaseAdapter extends BaseAdapter {

    private static final int HEADER_VIEW_TYPE = 0;
    private static final int ITEM_VIEW_TYPE = 1;

    private final SparseIntArray sectionCache = new SparseIntArray();
    private final SparseIntArray positionInSectionCache = new SparseIntArray();
    private int count = -1;

    public abstract int getSectionCount();

    public abstract int getCountForSection(int section);

    public abstract Object getItem(int section, int position);

    public abstract long getItemId(int section, int position);

    public abstract View getItemView(int section, int position, View convertView, ViewGroup parent);

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    @Override
    public void notifyDataSetChanged() {
        clearCaches();
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        clearCaches();
        super.notifyDataSetInvalidated();
    }

    private void clearCaches() {
        sectionCache.clear();
        positionInSectionCache.clear();
        count = -1;
    }

    @Override
    public final int getCount() {
        if (count >= 0) {
            return count;
        }
        int total = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            total += getCountForSection(i) + 1;
        }
        count = total;
        return total;
    }

    @Override
    public final Object getItem(int position) {
        return getItem(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public final long getItemId(int position) {
        return getItemId(getSectionForPosition(position), getPositionInSectionForPosition(position));
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        int section = getSectionForPosition(position);
        if (isSectionHeader(position)) {
            return getSectionHeaderView(section, convertView, parent);
        }
        return getItemView(section, getPositionInSectionForPosition(position), convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        return isSectionHeader(position) ? HEADER_VIEW_TYPE : ITEM_VIEW_TYPE;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * The section a list position falls in; a position past the end counts as the last section.
     */
    public final int getSectionForPosition(int position) {
        int cached = sectionCache.get(position, -1);
        if (cached != -1) {
            return cached;
        }
        int sectionStart = 0;
        int sections = getSectionCount();
        for (int i = 0; i < sections; i++) {
            int sectionEnd = sectionStart + getCountForSection(i) + 1;
            if (position >= sectionStart && position < sectionEnd) {
                sectionCache.put(position, i);
                return i;
            }
            sectionStart = sectionEnd;
        }
        return Math.max(0, sections - 1);
    }

    /**
     * The item index within its section, or -1 for a section header.
     */
    public int getPositionInSectionForPosition(int position) {
        int cached = positionInSectionCache.get(position, Integer.MIN_VALUE);
        if (cached != Integer.MIN_VALUE) {
            return cached;
        }
        int sectionStart = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            int sectionEnd = sectionStart + getCountForSection(i) + 1;
            if (position >= sectionStart && position < sectionEnd) {
                int inSection = position - sectionStart - 1;
                positionInSectionCache.put(position, inSection);
                return inSection;
            }
            sectionStart = sectionEnd;
        }
        return 0;
    }

    public final boolean isSectionHeader(int position) {
        int sectionStart = 0;
        for (int i = 0; i < getSectionCount(); i++) {
            if (position == sectionStart) {
                return true;
            } else if (position < sectionStart) {
                return false;
            }
            sectionStart += getCountForSection(i) + 1;
        }
        return false;
    }
}
