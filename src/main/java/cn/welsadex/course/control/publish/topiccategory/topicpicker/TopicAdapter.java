/*
 * Feeds a list of topics to a list view and shows each title wrapped in # signs in a reused row
 * layout. The backing list can be swapped with setTopics, after which the caller must call
 * notifyDataSetChanged itself.
 */
package cn.welsadex.course.control.publish.topiccategory.topicpicker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.domain.entity.topic.Topic;

import java.util.List;

public class TopicAdapter extends BaseAdapter {
    private Context context;
    private List<Topic> topics;

    public TopicAdapter(Context context, List<Topic> topics) {
        this.context = context;
        this.topics = topics;
    }

    public List<Topic> getTopics() {
        return topics;
    }

    public void setTopics(List<Topic> topics) {
        this.topics = topics;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the adapter can be built before any data arrives.
        return topics == null ? 0 : topics.size();

    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A row is inflated only when none is recycled, and its text view is cached in the tag.
        // Recycled rows reuse that holder instead of searching the view tree again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.add_category_list_item, parent, false);
            holder.categoryName = (TextView) convertView.findViewById(R.id.category_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.categoryName.setText("#" + topics.get(position).getTitle() + "#");
        return convertView;
    }

    private static class ViewHolder {
        public TextView categoryName;

    }
}
