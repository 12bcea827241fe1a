package cn.welsadex.course.control.discover.topic.expert;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.common.widget.listview.grid.GridListView;
import cn.welsadex.course.control.personal.page.PersonalPageActivity;
import cn.welsadex.course.domain.entity.course.ProviderEntity;

import java.util.List;

/**
 * The experts of an expert topic, one cell each (avatar, name, introduction); a tap opens the
 * expert's page. ExpertTopicActivity lays the cells out in rows of its grid list.
 */
public class ExpertTopicAdapter extends BaseAdapter {

    private Activity activity;
    private List<ProviderEntity> providers;
    private int avatarSize;

    public ExpertTopicAdapter(Activity activity, GridListView listView) {
        this.activity = activity;
        avatarSize = (int) (48 * activity.getResources().getDisplayMetrics().density);
    }

    public void setProviders(List<ProviderEntity> providers) {
        this.providers = providers;
    }

    @Override
    public int getCount() {
        return providers == null ? 0 : providers.size();
    }

    @Override
    public Object getItem(int position) {
        return providers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.expert_topic_item, parent, false);
        }
        final ProviderEntity provider = providers.get(position);
        ImageView avatar = (ImageView) convertView.findViewById(R.id.expert_avatar);
        ImageLoader.with(activity).displaySized(provider.getAvatarUrl(), avatar, avatarSize, avatarSize);
        ((TextView) convertView.findViewById(R.id.expert_name)).setText(provider.getName());
        ((TextView) convertView.findViewById(R.id.expert_intro)).setText(provider.getIntro());
        // the listener is set on every bind: a recycled cell moves to another expert
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PersonalPageActivity.start(activity, provider.getId());
            }
        });
        return convertView;
    }
}
