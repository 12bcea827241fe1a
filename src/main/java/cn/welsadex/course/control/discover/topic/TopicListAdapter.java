/*
 * Adapter for the topic rows of MoreTopicActivity, which hands it a list it keeps filling and then
 * calls notifyDataSetChanged. getView inflates a row once and reuses its ItemHolder through the
 * view tag. The holder binds cover, title, digest and formatted decay heat, and a click opens
 * TopicDetailActivity for that row with source 4 and the row position.
 */
package cn.welsadex.course.control.discover.topic;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.domain.entity.topic.Topic;
import cn.welsadex.course.utils.FileSizeUtil;

import java.util.List;

public class TopicListAdapter extends BaseAdapter {

	/**
	 * Held by reference, so the owner's additions appear after a notify.
	 */
	List<Topic> topics;

	private int iconSize;

	private Context context;

	TopicListAdapter(Context context) {
		this.context = context;
		iconSize = this.context.getResources().getDimensionPixelSize(R.dimen.more_topic_item_icon_width);
	}

	public void setTopics(List<Topic> topics) {
		this.topics = topics;
	}

	@Override
    public int getCount() {
		// A null list counts as empty.
		return topics == null ? 0 : topics.size();
	}

	@Override
	public Object getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position also serves as the id.
		return position;
	}

	private final class ItemHolder implements View.OnClickListener {
		/**
		 * Rewritten on every bind because rows are recycled, so a click opens the topic shown now
		 * rather than the one first bound.
		 */
		private int position;

		public ImageView coverView;

		public TextView titleView;

		public TextView descriptionView;

		public TextView participateView;

		public ItemHolder(View view) {
			coverView = (ImageView) view.findViewById(R.id.more_topic_cover);
			titleView = (TextView) view.findViewById(R.id.more_topic_title);
			descriptionView = (TextView) view.findViewById(R.id.more_topic_description);
			participateView = (TextView) view.findViewById(R.id.more_topic_participate);
			view.setOnClickListener(this);
		}

		public void bind(int position) {
			this.position = position;
			final Topic topic = topics.get(position);
			if (topic != null) {
				// The icon is requested 100 px larger than the item icon dimension on each side.
				ImageLoader.with(coverView.getContext()).displaySized(topic.getIconUrl(), coverView, iconSize + 100, iconSize + 100);
				titleView.setText(topic.getTitle());
				descriptionView.setText(topic.getDigest());
				participateView.setText(FileSizeUtil.formatCount(context, topic.getDecayHeat()));
			}
		}

		@Override
		public void onClick(View v) {
			TopicDetailActivity.start(context, topics.get(position), 4, position);
		}
	}

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		ItemHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.more_topic_item, parent, false);
			holder = new ItemHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ItemHolder) convertView.getTag();
		}
		holder.bind(position);
		return convertView;
	}
}
