/*
 * Feeds the discover page's horizontal topic strip with square tiles, each an icon plus a title,
 * and optionally one trailing "more" tile. When moreIconUrl is non-empty, getItemCount adds one
 * slot after the topics. bindTopic and onClick both treat that last position as the more tile,
 * which shows the more icon with a resource string and opens MoreTopicActivity; other positions
 * index topics directly. The RecyclerView overrides cast to TopicViewHolder and delegate to the
 * create, bind and recycle helpers.
 */
package cn.welsadex.course.control.discover;

import android.content.Context;
import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.welsadex.course.R;
import cn.welsadex.course.common.image.ImageLoader;
import cn.welsadex.course.control.discover.topic.MoreTopicActivity;
import cn.welsadex.course.control.discover.topic.TopicDetailActivity;
import cn.welsadex.course.control.publish.display.DisplayOptions;
import cn.welsadex.course.domain.entity.topic.Topic;

import java.util.List;

public class TopicAdapter extends RecyclerView.Adapter {

    private ImageLoader imageLoader;
    private List<Topic> topics;
    private String moreIconUrl;
    private int imageHeight;
    private int imageWidth;
    private String moreTopicText;

    /**
     * The last argument sets both sides of every tile, so the tiles are square; the discover
     * fragment passes its computed tile width here.
     */
    public TopicAdapter(Context context, List<Topic> topics, String moreIconUrl, int imageHeight) {
        this.imageLoader = ImageLoader.with(context);
        this.topics = topics;
        this.moreIconUrl = moreIconUrl;

        Resources res = context.getResources();
        this.imageHeight = imageHeight;
        this.imageWidth = imageHeight;
        this.moreTopicText = res.getString(R.string.discover_more_topic);
    }

    public class TopicViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView image;
        private TextView title;
        private int position;

        public TopicViewHolder(View itemView) {
            super(itemView);

            // Each created tile takes the square side as its width before any binding.
            itemView.getLayoutParams().width = imageWidth;

            image = (ImageView)itemView.findViewById(R.id.topic_image);
            title = (TextView)itemView.findViewById(R.id.topic_text);

            itemView.setOnClickListener(this);
        }

        void bindTopic() {
            // Example: 5 topics and a non-empty more URL give 6 items; position 5 is the more tile
            // and positions 0 to 4 are topics.
            if (!TextUtils.isEmpty(moreIconUrl) && position == getItemCount() - 1) {
                // Load icon and text
                imageLoader.displaySized(moreIconUrl, image, imageWidth, imageHeight, DisplayOptions.DEFAULT);
                title.setText(moreTopicText);
            } else {
                // Load topic
                Topic topic = topics.get(position);
                imageLoader.displaySized(topic.getIconUrl(), image, imageWidth, imageHeight, DisplayOptions.DEFAULT);
                title.setText(topic.getTitle());
            }
        }

        void setPosition(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (view == itemView) {
                if (!TextUtils.isEmpty(moreIconUrl) && position == getItemCount() - 1) {
                    // More Topic
                    MoreTopicActivity.start(view.getContext());
                } else {
                    // Reached only for positions below topics.size(), because the extra slot
                    // exists only when the more URL is non-empty.
                    Topic topic = topics.get(position);
                    TopicDetailActivity.start(view.getContext(), topic.getId(), 3, position);
                }
            }
        }

    }

    public TopicViewHolder createTopicViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater
                .from(parent.getContext())
                .inflate(R.layout.discover_item_topic, parent, false);
        return new TopicViewHolder(itemView);
    }

    public void recycleViewHolder(TopicViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the image on recycle so a reused tile does not flash the previous icon.
        holder.image.setImageDrawable(null);
    }

    public void bindViewHolder(TopicViewHolder holder, int position) {
        holder.setPosition(position);
        holder.bindTopic();
    }

    /**
     * Replaces both values without notifying; the caller notifies afterwards.
     */
    public void setTopics(List<Topic> topics, String moreIconUrl) {
        this.topics = topics;
        this.moreIconUrl = moreIconUrl;
    }

    @Override
    public int getItemCount() {
        // Null topics give 0 even with a more URL, while an empty list with a more URL gives 1,
        // the more tile alone.
        int count = 0;
        if (topics != null) {
            count = topics.size() + (TextUtils.isEmpty(moreIconUrl) ? 0 : 1);
        }
        return count;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((TopicViewHolder)holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createTopicViewHolder(parent, viewType);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        recycleViewHolder((TopicViewHolder)holder);
    }

}
