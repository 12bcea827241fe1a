package cn.welsadex.course.control.guide.register;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.domain.entity.category.Category;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Interest categories of the preference page. Tapping an item selects or unselects it; the
 * selected ids keep the order in which they were picked.
 */
public class InterestGridAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    private List<Category> categories = new ArrayList<Category>();
    private final Set<String> selectedIds = new LinkedHashSet<String>();

    public InterestGridAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public void setCategories(List<Category> categories) {
        this.categories = categories != null ? categories : new ArrayList<Category>();
    }

    public void setSelectedIds(String[] ids) {
        selectedIds.clear();
        for (String id : ids) {
            if (!TextUtils.isEmpty(id)) {
                selectedIds.add(id);
            }
        }
    }

    public int getSelectedCount() {
        return selectedIds.size();
    }

    public String[] getSelectedIds() {
        return selectedIds.toArray(new String[selectedIds.size()]);
    }

    /**
     * The selected ids joined by commas, as the server takes them.
     */
    public String getSelectedIdString() {
        return TextUtils.join(",", selectedIds);
    }

    @Override
    public int getCount() {
        return categories.size();
    }

    @Override
    public Category getItem(int position) {
        return categories.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_interest_grid, parent, false);
        }
        final Category category = getItem(position);
        TextView titleView = (TextView) convertView.findViewById(R.id.interest_title);
        titleView.setText(category.getTitle());
        convertView.setSelected(selectedIds.contains(category.getId()));
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!selectedIds.remove(category.getId())) {
                    selectedIds.add(category.getId());
                }
                v.setSelected(selectedIds.contains(category.getId()));
            }
        });
        return convertView;
    }
}
