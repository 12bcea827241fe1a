package cn.welsadex.course.control.download.course.ui.course;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.control.download.course.database.CourseDownloadEntity;
import cn.welsadex.course.control.publish.display.DisplayOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Cells of the old downloaded-courses grid: cover, title with the number of running lecture
 * downloads, and a check mark while courses are being selected.
 */
public class CourseAdapter extends BaseAdapter {

    public interface OnItemClickListener {
        void onItemClick(CourseDownloadEntity entity);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(CourseDownloadEntity entity);
    }

    private final Context context;
    private List<CourseDownloadEntity> entities = new ArrayList<CourseDownloadEntity>();
    private Map<String, Integer> downloadingCounts = new HashMap<String, Integer>();
    private final Set<String> checked = new HashSet<String>();
    private OnItemClickListener clickListener;
    private OnItemLongClickListener longClickListener;

    public CourseAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.clickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setEntities(List<CourseDownloadEntity> entities) {
        this.entities = entities == null ? new ArrayList<CourseDownloadEntity>() : entities;
    }

    public void setDownloadingCounts(Map<String, Integer> counts) {
        this.downloadingCounts = counts;
    }

    public void toggleChecked(CourseDownloadEntity entity) {
        if (!checked.remove(entity.getCourseId())) {
            checked.add(entity.getCourseId());
        }
    }

    public void checkAll() {
        for (CourseDownloadEntity entity : entities) {
            checked.add(entity.getCourseId());
        }
    }

    public void uncheckAll() {
        checked.clear();
    }

    public void clearChecked() {
        checked.clear();
    }

    public boolean isAllChecked() {
        return !entities.isEmpty() && getCheckedCount() == entities.size();
    }

    public int getCheckedCount() {
        int count = 0;
        for (CourseDownloadEntity entity : entities) {
            if (checked.contains(entity.getCourseId())) {
                count++;
            }
        }
        return count;
    }

    /** Course ids of the checked cells. */
    public String[] getCheckedIds() {
        List<String> ids = new ArrayList<String>();
        for (CourseDownloadEntity entity : entities) {
            if (checked.contains(entity.getCourseId())) {
                ids.add(entity.getCourseId());
            }
        }
        return ids.toArray(new String[ids.size()]);
    }

    @Override
    public int getCount() {
        return entities.size();
    }

    @Override
    public Object getItem(int position) {
        return entities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.grid_course_adapter_item, parent, false);
        }
        final CourseDownloadEntity entity = entities.get(position);
        TextView title = (TextView) convertView.findViewById(R.id.purchase_course_title);
        Integer running = downloadingCounts == null ? null : downloadingCounts.get(entity.getCourseId());
        title.setText(running == null || running <= 0 ? entity.getCourseTitle()
                : entity.getCourseTitle() + "\n" + context.getString(R.string.downloading_1) + " " + running);
        ImageView cover = (ImageView) convertView.findViewById(R.id.grid_course_adapter_item_course_cover);
        ImageLoader.with(context).display(entity.getIconUrl(), cover, DisplayOptions.DEFAULT);
        convertView.findViewById(R.id.grid_course_adapter_item_select_mark)
                .setVisibility(checked.contains(entity.getCourseId()) ? View.VISIBLE : View.INVISIBLE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onItemClick(entity);
                }
            }
        });
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (longClickListener != null) {
                    longClickListener.onItemLongClick(entity);
                }
                return true;
            }
        });
        return convertView;
    }
}
